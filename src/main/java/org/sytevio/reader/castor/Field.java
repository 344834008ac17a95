/*
 * Plain bean describing one configured field: every property has a getter and setter that store or
 * return the value as given, with no checks, defaults or conversion. Nothing in this class links
 * the properties together or needs calls in any order, so every rule they stand for is applied by
 * the code that reads them.
 */
package org.sytevio.reader.castor;

/**
 * 字段配置实体
 * 
 */
public class Field {

    private String name;
    private String fieldName;
    private String type;
    /**
     * The four flags required, unique, changeOriginalValue and virtualColumn are primitive
     * booleans, so a flag that is never set reads as false.
     */
    private boolean required;
    private boolean unique;
    private String defaultValue;
    private String validate;
    /**
     * Because column is a primitive int, an unset column reads as 0 and cannot be told apart from
     * a column set to 0 on purpose.
     */
    private int column;
    /**
     * maxLength is an Integer rather than an int, so it stays null until set and null is distinct
     * from a limit of 0.
     */
    private Integer maxLength;
    /**
     * minValue and maxValue are kept as strings, so whether they are compared as numbers, dates or
     * text is decided by whatever code reads them.
     */
    private String minValue;
    private String maxValue;
    private String pattern;
    private String dictType;
    private String primaryKey;
    /**
     * Both class settings are plain strings, and nothing here loads or checks a class from them.
     */
    private String customValidateClass;
    private String customFunctionClass;
    private boolean changeOriginalValue;
    private boolean virtualColumn;
    /**
     * This is a single string rather than a list, so any splitting into several column names
     * happens in the code that reads it.
     */
    private String requireValidateColumns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getCustomValidateClass() {
        return customValidateClass;
    }

    public void setCustomValidateClass(String customValidateClass) {
        this.customValidateClass = customValidateClass;
    }

    public String getCustomFunctionClass() {
        return customFunctionClass;
    }

    public void setCustomFunctionClass(String customFunctionClass) {
        this.customFunctionClass = customFunctionClass;
    }

    public boolean isChangeOriginalValue() {
        return changeOriginalValue;
    }

    public void setChangeOriginalValue(boolean changeOriginalValue) {
        this.changeOriginalValue = changeOriginalValue;
    }

    public boolean isVirtualColumn() {
        return virtualColumn;
    }

    public void setVirtualColumn(boolean virtualColumn) {
        this.virtualColumn = virtualColumn;
    }

    public String getRequireValidateColumns() {
        return requireValidateColumns;
    }

    public void setRequireValidateColumns(String requireValidateColumns) {
        this.requireValidateColumns = requireValidateColumns;
    }

}
