/*
 * Bean for a whole import configuration: it holds a list of Sheet entries, a list of SQL strings
 * and a SysDictList, and each setter stores the given reference without copying it, so callers
 * share the same lists.
 */
package org.sytevio.reader.castor;

import java.util.List;

/**
 * 导入配置实体
 * 
 */
public class ImportXml {

    private List<Sheet> sheetList;
    private List<String> sqlList;
    private SysDictList sysDictList;

    public List<Sheet> getSheetList() {
        return sheetList;
    }

    public void setSheetList(List<Sheet> sheetList) {
        this.sheetList = sheetList;
    }

    public List<String> getSqlList() {
        return sqlList;
    }

    public void setSqlList(List<String> sqlList) {
        this.sqlList = sqlList;
    }

    public SysDictList getSysDictList() {
        return sysDictList;
    }

    public void setSysDictList(SysDictList sysDictList) {
        this.sysDictList = sysDictList;
    }

}
