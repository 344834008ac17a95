/*
 * Mutable holder for an SQL string and its parameter map; each getter returns the exact reference
 * its setter stored, and returns null until that setter is called.
 */
package org.sytevio.commons.hibernate;

import java.util.Map;

/**
 * SQL语句及其参数实体
 * 
 */
public class SqlElementImpl implements ISqlElement {

    private String sql;

    private Map<String, Object> paramsMap;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

}
