package org.sytevio.commons.hibernate;

import java.util.Map;

/**
 * SQL语句及其参数
 *
 */
public interface ISqlElement {

    /**
     * 获取带?占位符的SQL语句
     * @return String
     */
    public String getSql();

    /**
     * 获取参数,键为参数位置(从1开始),值为字段名
     * @return Map
     */
    public Map<String, Object> getParamsMap();
}
