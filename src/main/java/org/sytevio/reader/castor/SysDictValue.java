/*
 * Pairs a column name with a list of code and value strings; the list is stored and returned as
 * given, with no parsing or checks.
 */
package org.sytevio.reader.castor;

import java.util.List;

/**
 * 数据字典值实体
 * 
 */
public class SysDictValue {

    private String dictColumnName;

    private List<String> dictCodeAndValue;

    public String getDictColumnName() {
        return dictColumnName;
    }

    public void setDictColumnName(String dictColumnName) {
        this.dictColumnName = dictColumnName;
    }

    public List<String> getDictCodeAndValue() {
        return dictCodeAndValue;
    }

    public void setDictCodeAndValue(List<String> dictCodeAndValue) {
        this.dictCodeAndValue = dictCodeAndValue;
    }

}
