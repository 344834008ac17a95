/*
 * Bean for one sheet: it holds the sheet and table names, the master and foreign-key linkage
 * settings, the Field list, the per-sheet SQL strings and the rows read for the sheet. Each setter
 * stores the reference it receives without copying, so the lists are shared with the caller.
 */
package org.sytevio.reader.castor;

import java.util.List;

/**
 * Sheet页配置实体
 * 
 */
public class Sheet {

    private String name;
    private String tableName;
    private String primarykeyValue;
    /**
     * Because master is a primitive boolean, a sheet counts as non-master unless it is set to
     * true.
     */
    private boolean master;
    private String primaryTable;
    private String foreignKey;
    private List<Field> fieldList;
    private List<String> sqlList;
    /**
     * In MasterSheetImportTest, a sheet with a title row and two data rows ends up with two
     * entries here, so the title row is not part of this list.
     */
    private List<String[]> rowList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPrimarykeyValue() {
        return primarykeyValue;
    }

    public void setPrimarykeyValue(String primarykeyValue) {
        this.primarykeyValue = primarykeyValue;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public String getPrimaryTable() {
        return primaryTable;
    }

    public void setPrimaryTable(String primaryTable) {
        this.primaryTable = primaryTable;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }

    public List<Field> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
    }

    public List<String> getSqlList() {
        return sqlList;
    }

    public void setSqlList(List<String> sqlList) {
        this.sqlList = sqlList;
    }

    public List<String[]> getRowList() {
        return rowList;
    }

    public void setRowList(List<String[]> rowList) {
        this.rowList = rowList;
    }

}
