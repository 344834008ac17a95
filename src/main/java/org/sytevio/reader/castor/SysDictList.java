/*
 * Pairs a dictionary table name with its list of SysDictValue entries; the setters store the given
 * list reference and the getters return that same reference.
 */
package org.sytevio.reader.castor;

import java.util.List;

/**
 * 数据字典列表实体
 * 
 */
public class SysDictList {

    private List<SysDictValue> sysDictValueList;
    private String sysDictTable;

    public List<SysDictValue> getSysDictValueList() {
        return sysDictValueList;
    }

    public void setSysDictValueList(List<SysDictValue> sysDictValueList) {
        this.sysDictValueList = sysDictValueList;
    }

    public String getSysDictTable() {
        return sysDictTable;
    }

    public void setSysDictTable(String sysDictTable) {
        this.sysDictTable = sysDictTable;
    }

}
