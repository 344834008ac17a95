/*
 * Imports rows from an Excel workbook into database tables according to an XML configuration
 * unmarshalled with Castor. importExcel first loads the configuration, then checks each configured
 * sheet: it maps header titles to column indexes, validates and normalises the cells in place, and
 * records lookup keys. Inside one JDBC transaction it then writes master sheets, updating rows
 * found by their unique fields or inserting new ones, and collects their primary keys. Detail
 * sheets then attach their rows to those keys, global SQL runs, and everything commits or rolls
 * back. Progress and result text sit in shared fields read through getters.
 */
package org.sytevio.importer.impl;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.acegisecurity.providers.encoding.Md5PasswordEncoder;
import org.apache.commons.collections.map.ListOrderedMap;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.sytevio.commons.hibernate.ISqlElement;
import org.sytevio.commons.hibernate.JdbcManagerSupport;
import org.sytevio.commons.hibernate.SqlElementImpl;
import org.sytevio.commons.utils.StringUtil;
import org.sytevio.importer.IExcelImportSupport;
import org.sytevio.reader.ExcelReader;
import org.sytevio.reader.castor.Field;
import org.sytevio.reader.castor.ImportXml;
import org.sytevio.reader.castor.Sheet;
import org.sytevio.reader.castor.SysDictList;
import org.sytevio.reader.castor.SysDictValue;
import org.sytevio.reader.function.ICustomFunction;
import org.sytevio.reader.validate.ICustomValidate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.xml.sax.InputSource;

/**
 * Gets its JdbcTemplate and DataSource from JdbcManagerSupport. Per-import state lives in the
 * public fields below, and each importExcel call replaces it. Column indexes written into the
 * configured Field objects during validation are read later by every SQL-building step.
 */
public class ExcelImportSupportImpl extends JdbcManagerSupport implements IExcelImportSupport
{

    /**
     * Directory prefix for configuration files. When it is empty, maintenanceImport resolves the
     * file through the web application context reached from req.
     */
    public String importXmlRootPath;

    /**
     * Master sheets that were found in the workbook, in configuration order. All of them are
     * written before any detail sheet, so a later master can look up keys collected from an
     * earlier one.
     */
    public List<Sheet> masterSheetList = null;

    /**
     * Non-master sheets that were found in the workbook. Their rows are attached to keys collected
     * from a master table.
     */
    public List<Sheet> sheetList = null;

    /**
     * Maps a table name to a map whose keys are required-column values and whose values are
     * unique-column values. Both strings are built by joining each value with a trailing "_". It
     * lets a master sheet with a primary table translate its own key into that table's key.
     */
    public Map<String, Map<String, String>> requireTableMap = null;

    /**
     * Dictionary settings from the configuration, or null when none are given. Its value list also
     * serves as a cache that getNameToCode appends to.
     */
    public SysDictList sdList;

    /**
     * Global statements from the configuration. They run as plain Statements after all sheets and
     * before the commit.
     */
    public List<String> sqlList;

    /**
     * User-facing messages that build up during one import. Validation messages end with "<br>",
     * so callers can show the text as HTML.
     */
    public StringBuffer importStatus = new StringBuffer();

    /**
     * Latest progress message. Each stage of importExcel and validateRowContent overwrites it.
     */
    private String importProcess = "";

    /**
     * Request from the latest importExcel call, or null when the two-argument overload was used.
     * Custom validators and functions receive it, and maintenanceImport uses it when no root path
     * is set.
     */
    public HttpServletRequest req;

    /**
     * Canonical yyyy-MM-dd format. Validated DATE cells are rewritten into it, date range limits
     * are parsed with it, and putStateValue parses Timestamp values with it.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Passes a null request. Because of that, importXmlRootPath must be set, since the other
     * configuration lookup reads the session from req.
     */
    public boolean importExcel(InputStream input, String xmlFile) throws IOException
    {
        return importExcel(null, input, xmlFile);
    }

    /**
     * Returns true only after a commit. It returns false when the configuration cannot be loaded,
     * a master sheet is missing, a title or content check fails, no master sheet exists, or any
     * exception occurs during the write phase, which is rolled back. The reason is appended to
     * importStatus in each case.
     */
    public boolean importExcel(HttpServletRequest req, InputStream input, String xmlFile) throws IOException
    {
        this.req = req;
        SimpleDateFormat fullsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(fullsdf.format(new Date()) + "->开始导入");
        // Clears the messages left by any previous import, so getImportStatus reports only this
        // run.
        importStatus = new StringBuffer();
		importProcess = "正在解析配置文件...";
        // maintenanceImport prints any error and returns null, so a null here covers both a
        // missing file and a malformed file.
        ImportXml importXml = this.maintenanceImport(xmlFile);
        if(importXml == null)
        {
            importStatus.append("配置文件解析失败");
            return false;
        }
        ExcelReader reader = new ExcelReader(input);
        masterSheetList = new ArrayList<Sheet>();
        sheetList = new ArrayList<Sheet>();
        sdList = importXml.getSysDictList();
        sqlList = importXml.getSqlList();
        List<SysDictValue> sysDictList = null;
        // Falls back to the table name "sys_dict" when the configuration has no dictionary list;
        // the value list then stays null.
        String sysDictTable = "sys_dict";
        if(sdList != null)
        {
            sysDictList = sdList.getSysDictValueList();
            sysDictTable = sdList.getSysDictTable();
        }
        requireTableMap = new HashMap<String, Map<String, String>>();
        for(Sheet sheet : importXml.getSheetList())
        {
            String sheetName = sheet.getName();
            importProcess = "正在校验" + sheetName + "...";
            // A result of -1 means the workbook has no sheet with this name. A missing master
            // sheet stops the import. A missing detail sheet only adds a message and is skipped.
            int sheetNum = reader.getSheetNumByName(sheetName);
            if(sheetNum == -1)
            {
                importStatus.append("Sheet页【" + sheetName + "】不存在");
                if(sheet.isMaster())
                {
                    return false;
                }
                else
                        continue;
            }
            if(sheet.isMaster())
            {
                masterSheetList.add(sheet);
            }
            else
                sheetList.add(sheet);

            // Row 0 must hold the titles; data is read from row 1 onward. That is why validation
            // messages report the row number as index plus two.
            String[] rowTitle = reader.readExcelLine(sheetNum, 0);
            importProcess = "正在校验" + sheetName + "中的标题行...";
            // validateRowTitle writes the column index into each required Field. This must happen
            // before validateRowContent and before anything indexes rows by field column.
            if(!this.validateRowTitle(sheet, rowTitle))
            {
                return false;
            }
            List<String[]> rowList = reader.getRowList(sheetNum, 1);
            importProcess = "正在校验" + sheetName + "文件内容...";
            // validateRowContent rewrites cells in place: it trims text, replaces dictionary names
            // with codes, reformats dates, applies function results and appends virtual columns.
            // The list stored on the sheet next therefore holds the normalised values that the SQL
            // phase binds.
            if(!this.validateRowContent(req, sheet, sysDictList, sysDictTable, rowList))
            {
                return false;
            }
            sheet.setRowList(rowList);
            Map<String, String> requireMap = new HashMap<String, String>();
            List<Integer> queryColumnList = new ArrayList<Integer>();
            List<Integer> requireColumnList = new ArrayList<Integer>();
            // Each unique field adds its column to the query key, and the columns named in its
            // requireValidateColumns to the require key. Both lists follow field order, so the
            // keys built below have a stable layout.
            for(Field field : sheet.getFieldList())
            {
                if(field.isUnique())
                {
                    queryColumnList.add(field.getColumn());
                    List<Integer> thisList = this.getRequireColumnList(field, sheet.getFieldList());
                    if(thisList != null)
                        requireColumnList.addAll(thisList);
                }
            }
            // Example: unique columns 0 and 2 holding "A" and "B" give primaryName "A_B_".
            // Required column 1 holding "X" gives requireName "X_", and the pair "X_" to "A_B_" is
            // stored. With no required columns, requireName stays empty and the row adds nothing.
            // A repeated require key keeps only the last row's pair.
            for(Object[] row : rowList)
            {
                String primaryName = "";
                String requireName = "";
                for(Integer col : requireColumnList)
                {
                    requireName += row[col] + "_";
                }
                for(Integer col : queryColumnList)
                {
                    primaryName += row[col] + "_";
                }
                if(StringUtil.isNotEmpty(requireName) && StringUtil.isNotEmpty(primaryName))
                    requireMap.put(requireName, primaryName);
            }
            // Only tables with at least one pair are registered, so lookups on other tables return
            // null and the raw key is used instead.
            if(requireMap.size() > 0)
                requireTableMap.put(sheet.getTableName(), requireMap);
        }
        importProcess = "校验完成...";
        // masterSheetList was assigned just above, so in practice this tests that at least one
        // master sheet was found.
        if(masterSheetList == null || masterSheetList.size() == 0)
        {
            importStatus.append("必须至少指定一个主Sheet");
            return false;
        }

        // Declared outside the try block so the finally block can close whatever is still open on
        // any exit path.
        Connection con = null;
        PreparedStatement state = null, deleteState = null, insertState = null, updateState = null, queryState = null;
        List<Map<String, Object>> sqlStateList = new ArrayList<Map<String, Object>>();
        ResultSet result = null;
        // Maps a table name to a map from unique-key strings (values joined with "_") to primary
        // key values. Each master sheet fills it once its batches have run. Later masters with a
        // primary table and all detail sheets read it.
        Map<String, Map<String, String>> masterPrimaryKeyMap = new HashMap<String, Map<String, String>>();
        try
        {
            con = getJdbcTemplate().getDataSource().getConnection();
            // Auto-commit is off, so every batch from every sheet and the global SQL commit
            // together or roll back together in the catch block.
            con.setAutoCommit(false);
            for(Sheet masterSheet : masterSheetList)
            {
                String condSql = "";
                List<Object[]> queryMap = new ArrayList<Object[]>();
                List<String> queryFieldList = new ArrayList<String>();
                int i = 0, j = 0, count = 0, updateRows = 0, insertRows = 0, sqlRows = 0;
                importProcess = "正在处理主表【" + masterSheet.getName() + "】->" + masterSheet.getTableName() + "...";
                // Selects the primary key column plus every unique field. queryMap records each
                // unique field's type, parameter position and cell column.
                String sql = "select " + masterSheet.getPrimarykeyValue();
                for(Field f : masterSheet.getFieldList())
                {
                    if(f.isUnique())
                    {
                        sql += "," + f.getFieldName();
                        queryFieldList.add(f.getFieldName());
                        queryMap.add(new Object[]
                        { f.getType(), ++j, f.getColumn(), null, null });
                    }
                }
                // The condition starts with (1=0) so that every row can append "or(...)" the same
                // way. Example: two rows with a String unique field code give "where
                // ((1=0)or(code=?)or(code=?))". With no rows, the query matches nothing.
                sql += " from " + masterSheet.getTableName() + " where ((1=0)";
                List<Object> queryParams = new ArrayList<Object>();
                for(String[] row : masterSheet.getRowList())
                {
                    sql += "or(";
                    condSql = "";
                    for(Field f : masterSheet.getFieldList())
                    {
                        if(f.isUnique())
                        {
                            if(StringUtil.isNotEmpty(condSql))
                                condSql += " and ";
                            condSql += f.getFieldName() + "=";
                            // Only String and Integer unique fields bind a parameter. An Integer
                            // cell that is not numeric throws NumberFormatException here, which
                            // the outer catch turns into a rollback.
                            if("String".equalsIgnoreCase(f.getType()))
                            {
                                condSql += "?";
                                queryParams.add(row[f.getColumn()]);
                            }
                            else if("Integer".equalsIgnoreCase(f.getType()))
                            {
                                condSql += "?";
                                queryParams.add(new Integer(row[f.getColumn()]));
                            }
                        }
                    }
                    sql += condSql;
                    sql += ")";
                }
                sql += ")";

                queryState = con.prepareStatement(sql);
                // Parameters are collected in the same order the placeholders were appended, row
                // by row and field by field, so position p maps to placeholder p+1.
                for(int p = 0; p < queryParams.size(); p++)
                {
                    Object param = queryParams.get(p);
                    if(param instanceof Integer)
                        queryState.setInt(p + 1, (Integer) param);
                    else
                        queryState.setString(p + 1, (String) param);
                }

                List<Object[]> updateMap = new ArrayList<Object[]>();
                // Builds the UPDATE statement. Fields without a database field name and foreignKey
                // fields are left out. A non-required field is written as a literal: a default
                // ending in "()" is inlined as a SQL call, for example "updated=now()", and any
                // other default is quoted, for example "flag='1'". A required field gets a
                // placeholder and a binding descriptor.
                sql = "update " + masterSheet.getTableName() + " set ";
                i = 0;
                j = 0;
                for(Field f : masterSheet.getFieldList())
                {
                    if(StringUtil.isEmpty(f.getFieldName()) || f.getType().equals("foreignKey"))
                        continue;
                    if(i > 0)
                        sql += ",";
                    if(!f.isRequired())
                    {
                        if(f.getDefaultValue().endsWith("()"))
                            sql += f.getFieldName() + "=" + f.getDefaultValue();
                        else
                            sql += f.getFieldName() + "='" + f.getDefaultValue() + "'";
                    }
                    else
                    {
                        sql += f.getFieldName() + "=?";
                        updateMap.add(new Object[]
                        { f.getType(), ++j, f.getColumn(), null, null });
                        // When the field does not overwrite its cell, its custom function is
                        // attached so putStateValue computes the stored value at bind time. Fields
                        // marked changeOriginalValue already had their cell replaced by the
                        // function result during validation.
                        if(!f.isChangeOriginalValue())
                        {
                            Object o[] = updateMap.get(updateMap.size() - 1);
                            o[3] = this.getCFByClassName(f.getCustomFunctionClass());
                            o[4] = getRequireColumnList(f, masterSheet.getFieldList());
                        }
                    }
                    i++;
                }
                // The last placeholder is the row's primary key. The "primaryKey" type makes
                // putStateValue bind primaryId instead of a cell; the column 0 in the descriptor
                // only feeds a value that is not used.
                sql += " where " + masterSheet.getPrimarykeyValue() + "=?";
                updateMap.add(new Object[]
                { "primaryKey", ++j, 0, null, null });

                updateState = con.prepareStatement(sql);

                List<Object[]> insertMap = new ArrayList<Object[]>();
                // The INSERT column list takes every field with a database field name, including
                // foreignKey fields. Unlike the update, a foreignKey field always gets a
                // placeholder even when it is not required, so putStateValue can bind the master
                // id to it.
                sql = "insert into " + masterSheet.getTableName() + "(";
                i = 0;
                for(Field f : masterSheet.getFieldList())
                {
                    if(StringUtil.isEmpty(f.getFieldName()))
                        continue;
                    if(i > 0)
                        sql += ",";

                    sql += f.getFieldName();
                    i++;
                }
                sql += ")values(";
                i = 0;
                j = 0;
                for(Field f : masterSheet.getFieldList())
                {
                    if(StringUtil.isEmpty(f.getFieldName()))
                        continue;
                    if(i > 0)
                        sql += ",";
                    if(!f.isRequired() && !f.getType().equals("foreignKey"))
                    {
                        if(f.getDefaultValue().endsWith("()"))
                            sql += f.getDefaultValue();
                        else
                            sql += "'" + f.getDefaultValue() + "'";
                    }
                    else
                    {
                        sql += "?";
                        insertMap.add(new Object[]
                        { f.getType(), ++j, f.getColumn(), null, null });
                        if(!f.isChangeOriginalValue())
                        {
                            Object o[] = insertMap.get(insertMap.size() - 1);
                            o[3] = this.getCFByClassName(f.getCustomFunctionClass());
                            o[4] = getRequireColumnList(f, masterSheet.getFieldList());
                        }
                    }
                    i++;
                }
                sql += ")";
                // Generated keys are requested, but the primary keys of inserted rows are
                // collected by re-running the selection query after the batches have executed.
                insertState = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

                // processSql turns each per-sheet statement's [name] markers into placeholders.
                // Each prepared statement is kept with its parameter map so both can be filled
                // once for every row written.
                if(masterSheet.getSqlList() != null && masterSheet.getSqlList().size() > 0)
                {
                    List<String> sqlList = masterSheet.getSqlList();
                    for(String sqls : sqlList)
                    {
                        if(StringUtil.isNotEmpty(sqls))
                        {
                            ISqlElement sqlElement = this.processSql(sqls);
                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put("ps", con.prepareStatement(sqlElement.getSql()));
                            m.put("se", sqlElement);
                            sqlStateList.add(m);
                        }
                    }
                }
                // Maps each existing row's unique key (database values joined with "_") to its
                // primary key. A row is recognised as existing only when its cell text matches
                // this string exactly.
                Map<String, String> primaryIdMap = new HashMap<String, String>();
                result = queryState.executeQuery();
                while(result.next())
                {
                    String primaryName = "";
                    String primaryValue = result.getString(masterSheet.getPrimarykeyValue());

                    for(String fieldName : queryFieldList)
                    {
                        primaryName += result.getString(fieldName) + "_";
                    }
                    primaryIdMap.put(primaryName, primaryValue);
                }
                for(String[] row : masterSheet.getRowList())
                {
                    boolean insert = true;
                    String primaryName = "";
                    String primaryValue = "";
                    String foreignId = "";
                    // Builds the key from the row's cells in the same field order as the selection
                    // query, so it lines up with the keys read from the result set.
                    for(Object[] s : queryMap)
                    {
                        primaryName += row[(Integer) s[2]] + "_";
                    }

                    if(primaryIdMap.containsKey(primaryName))
                    {
                        insert = false;
                        primaryValue = primaryIdMap.get(primaryName);
                    }
                    else
                    // 当记录不存在时，查询主表的外键，将主表的外键插入到本表的外键上
                    if(StringUtil.isNotEmpty(masterSheet.getPrimaryTable()))
                    {
                        // This lookup needs the primary table's master sheet to come earlier in
                        // masterSheetList, because masterPrimaryKeyMap only holds tables already
                        // processed. If the primary table registered a require map containing this
                        // row's key, the key is first translated. Example: key "X_" with the pair
                        // "X_" to "A_B_" is looked up as "A_B_".
                        Map<String, String> masterMap = masterPrimaryKeyMap.get(masterSheet.getPrimaryTable());
                        Map<String, String> requireMap = requireTableMap.get(masterSheet.getPrimaryTable());
                        String name = primaryName;
                        if(requireMap != null && requireMap.containsKey(name))
                            name = requireMap.get(name);
                        foreignId = masterMap.get(name);
                    }
                    // The key is recorded even for a new row, with an empty primary key. A later
                    // row in the same sheet with the same key therefore goes to the update batch
                    // with that empty key. The re-query after the batches replaces these empty
                    // values.
                    primaryIdMap.put(primaryName, primaryValue);
                    if(insert)
                    {
                        this.putStateValue(insertMap, insertState, row, primaryValue, foreignId);
                        insertState.addBatch();
                        insertRows++;
                    }
                    else
                    {
                        this.putStateValue(updateMap, updateState, row, primaryValue, null);
                        updateState.addBatch();
                        updateRows++;
                    }
                    // Fills each per-sheet statement from this row. The map key is the 1-based
                    // parameter position as a string. The stored name is matched against
                    // Field.getName, the Excel title, and the cell is always bound as a String.
                    if(sqlStateList.size() > 0)
                    {
                        for(Map<String, Object> m : sqlStateList)
                        {
                            ISqlElement se = (ISqlElement) m.get("se");
                            PreparedStatement ps = (PreparedStatement) m.get("ps");
                            for(String k : se.getParamsMap().keySet())
                            {
                                String fieldName = (String) se.getParamsMap().get(k);
                                for(Field f : masterSheet.getFieldList())
                                {
                                    if(fieldName.equals(f.getName()))
                                    {
                                        ps.setString(Integer.parseInt(k), row[f.getColumn()]);
                                        break;
                                    }
                                }
                            }
                            ps.addBatch();
                            sqlRows++;
                            m.put("ps", ps);
                        }
                    }
                    // Batches are executed and cleared every 1000 rows to keep their size bounded.
                    // Each counter is reset only for the statements actually flushed.
                    count++;
                    if(count % 1000 == 0)
                    {
                        if(insertRows > 0)
                        {
                            insertState.executeBatch();
                            insertState.clearBatch();
                            insertRows = 0;
                        }
                        if(updateRows > 0)
                        {
                            updateState.executeBatch();
                            updateState.clearBatch();
                            updateRows = 0;
                        }
                        if(sqlRows > 0)
                        {
                            for(Map<String, Object> m : sqlStateList)
                            {
                                PreparedStatement ps = (PreparedStatement) m.get("ps");
                                ps.executeBatch();
                                ps.clearBatch();
                            }
                            sqlRows = 0;
                        }
                        importProcess = "正在处理主表【" + masterSheet.getName() + "】->" + masterSheet.getTableName() + "，已处理" + count + "条记录。";
                    }

                }
                // Flushes the final partial batches. No clearBatch is needed because these
                // statements are closed before the next sheet.
                if(insertRows > 0)
                    insertState.executeBatch();
                if(updateRows > 0)
                    updateState.executeBatch();
                if(sqlRows > 0)
                {
                    for(Map<String, Object> m : sqlStateList)
                    {
                        PreparedStatement ps = (PreparedStatement) m.get("ps");
                        ps.executeBatch();
                        ps.clearBatch();
                    }
                    sqlRows = 0;
                }
                importProcess = "主表【" + masterSheet.getName() + "】->" + masterSheet.getTableName() + "处理完成，共" + count + "条记录。";
                // Runs the same query again within the transaction, so rows inserted above now
                // appear. Their real primary keys overwrite the empty placeholders added during
                // the row loop.
                result = queryState.executeQuery();
                while(result.next())
                {
                    String primaryName = "";
                    String primaryValue = result.getString(masterSheet.getPrimarykeyValue());

                    for(String fieldName : queryFieldList)
                    {
                        primaryName += result.getString(fieldName) + "_";
                    }
                    primaryIdMap.put(primaryName, primaryValue);
                }
                // Published under this sheet's table name. Detail sheets share this same map
                // object, so keys they look up are added to it.
                masterPrimaryKeyMap.put(masterSheet.getTableName(), primaryIdMap);
                System.out.println(importProcess);
                queryState.close();
                updateState.close();
                insertState.close();
                for(Map<String, Object> m : sqlStateList)
                    ((PreparedStatement) m.get("ps")).close();
                // Setting the closed statements to null keeps the finally block from closing them
                // a second time.
                queryState = null;
                queryMap = null;
                updateState = insertState = null;
                insertMap = updateMap = null;
                // Starts a fresh list so the next sheet neither re-runs nor re-closes the
                // statements just closed.
                sqlStateList = new ArrayList<Map<String, Object>>();
            }
            // 主表处理完成
            for(Sheet sheet : sheetList)
            {
                List<Object[]> queryMap;
                List<Object[]> insertMap;
                String fieldSql, condSql, sql;
                int countRows = 0, totalRows = 0, sqlRows = 0;
                insertMap = new ArrayList<Object[]>();
                // The master table's key map is shared by reference, so lookups cached below also
                // land in masterPrimaryKeyMap. When the table had no master sheet, an empty local
                // map is used and each key is fetched from the database.
                Map<String, String> primaryIdMap = masterPrimaryKeyMap.get(sheet.getPrimaryTable());
                if(primaryIdMap == null)
                    primaryIdMap = new HashMap<String, String>();

                // The select list starts with the foreign key column and adds each field's
                // primaryKey column; the conditions are joined with "and". Example: foreignKey
                // "user_id" and one field with primaryKey "code" give "select user_id,code from
                // users where  code=? ".
                fieldSql = sheet.getForeignKey();
                condSql = "";
                int i = 0, j = 0;
                queryMap = new ArrayList<Object[]>();
                for(Field f : sheet.getFieldList())
                {
                    if(f.getPrimaryKey() != null)
                    {
                        if(StringUtil.isNotEmpty(condSql))
                            condSql += " and ";
                        if(StringUtil.isNotEmpty(fieldSql))
                            fieldSql += ",";
                        condSql += " " + f.getPrimaryKey() + "=? ";
                        fieldSql += f.getPrimaryKey();
                        queryMap.add(new Object[]
                        { f.getType(), ++i, f.getColumn(), null, null });
                    }
                }
                sql = "select " + fieldSql + " from " + sheet.getPrimaryTable() + " where " + condSql;

                queryState = con.prepareStatement(sql);
                // Resolves each row's master id, querying only for keys not already in the map.
                // Keys are the cells of the primaryKey fields joined with "_", the same layout as
                // the master's unique keys. When no primaryKey field exists, condSql is empty and
                // nothing is queried.
                for(String[] row : sheet.getRowList())
                {
                    String primaryName = "";
                    String primaryValue = "";

                    if(StringUtil.isNotEmpty(condSql))
                    {
                        queryState.clearParameters();
                        for(Object[] s : queryMap)
                        {
                            if("String".equalsIgnoreCase((String) s[0]))
                                queryState.setString((Integer) s[1], row[(Integer) s[2]]);
                            else if("Integer".equalsIgnoreCase((String) s[0]))
                                queryState.setInt((Integer) s[1], new Integer(row[(Integer) s[2]]));
                            primaryName += row[(Integer) s[2]] + "_";
                        }
                        if(!primaryIdMap.containsKey(primaryName))
                        {
                            result = queryState.executeQuery();
                            // Only the first match is used. When nothing matches, the key stays
                            // absent and the row is skipped later without any message.
                            if(result.next())
                            {
                                primaryValue = result.getString(sheet.getForeignKey());
                                primaryIdMap.put(primaryName, primaryValue);
                            }
                        }
                    }
                }
                // When the detail sheet targets its own primary table, its rows update the
                // matching records in place instead of replacing them. The last placeholder is the
                // "foreignKey" descriptor, which binds the looked-up id.
                if(sheet.getTableName().equalsIgnoreCase(sheet.getPrimaryTable()))
                {
                    sql = "update " + sheet.getTableName() + " set ";
                    i = 0;
                    j = 0;
                    for(Field f : sheet.getFieldList())
                    {
                        if(StringUtil.isEmpty(f.getFieldName()))
                            continue;
                        // A comma is added only before fields that will produce an assignment. A
                        // non-required field without a default is skipped completely, and its
                        // default is inlined as written, without the quoting used for master
                        // updates.
                        if(i > 0 && (f.isRequired() || StringUtil.isNotEmpty(f.getDefaultValue())))
                            sql += ",";
                        if(!f.isRequired())
                        {
                            if(StringUtil.isEmpty(f.getDefaultValue()))
                            {
                                continue;
                            }
                            sql += f.getFieldName() + "=" + f.getDefaultValue();
                        }
                        else
                        {
                            sql += f.getFieldName() + "=?";
                            insertMap.add(new Object[]
                            { f.getType(), ++j, f.getColumn(), null, null });
                            if(!f.isChangeOriginalValue())
                            {
                                Object o[] = insertMap.get(insertMap.size() - 1);
                                o[3] = this.getCFByClassName(f.getCustomFunctionClass());
                                o[4] = getRequireColumnList(f, sheet.getFieldList());
                            }
                        }
                        i++;
                    }
                    sql += " where " + sheet.getForeignKey() + "=?";
                    insertMap.add(new Object[]
                    { "foreignKey", ++j, 0, null, null });

                    state = con.prepareStatement(sql);
                }
                else
                {
                    // Otherwise the sheet replaces its rows. It first deletes, in batches of 1000,
                    // every row whose foreign key equals any value in the key map. That covers
                    // every key the map holds, including masters with no rows in this sheet.
                    importProcess = "正在处理" + sheet.getName() + "，删除原记录...";
                    sql = "delete from " + sheet.getTableName() + " where " + sheet.getForeignKey() + " = ?";
                    deleteState = con.prepareStatement(sql);

                    countRows = totalRows = 0;
                    for(String pValue : primaryIdMap.values())
                    {
                        deleteState.setString(1, pValue);
                        deleteState.addBatch();
                        countRows++;
                        if(countRows % 1000 == 0)
                        {
                            deleteState.executeBatch();
                            deleteState.clearBatch();
                            countRows = 0;
                        }
                    }
                    if(countRows > 0)
                        deleteState.executeBatch();
                    // The insert uses the same column rule as the master insert. Non-required,
                    // non-foreignKey defaults are inlined raw, with no quoting and no "()" test;
                    // every other field gets a placeholder and descriptor.
                    sql = "insert into " + sheet.getTableName() + "(";
                    i = 0;
                    for(Field f : sheet.getFieldList())
                    {
                        if(StringUtil.isEmpty(f.getFieldName()))
                            continue;
                        if(i > 0)
                            sql += ",";
                        sql += f.getFieldName();
                        i++;
                    }
                    sql += ")values(";
                    i = 0;
                    j = 0;
                    for(Field f : sheet.getFieldList())
                    {
                        if(StringUtil.isEmpty(f.getFieldName()))
                            continue;
                        if(i > 0)
                            sql += ",";
                        i++;
                        if(!f.isRequired() && !"foreignKey".equalsIgnoreCase(f.getType()))
                        {
                            sql += f.getDefaultValue();
                        }
                        else
                        {
                            sql += "?";
                            insertMap.add(new Object[]
                            { f.getType(), ++j, f.getColumn(), null, null });
                            if(!f.isChangeOriginalValue())
                            {
                                Object o[] = insertMap.get(insertMap.size() - 1);
                                o[3] = this.getCFByClassName(f.getCustomFunctionClass());
                                o[4] = getRequireColumnList(f, sheet.getFieldList());
                            }
                        }
                    }
                    sql += ")";
                    state = con.prepareStatement(sql);
                }

                // Same per-sheet statement handling as for master sheets, on the fresh list left
                // by the previous sheet.
                if(sheet.getSqlList() != null && sheet.getSqlList().size() > 0)
                {
                    List<String> sqlList = sheet.getSqlList();
                    for(String sqls : sqlList)
                    {
                        if(StringUtil.isNotEmpty(sqls))
                        {
                            ISqlElement sqlElement = this.processSql(sqls);
                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put("ps", con.prepareStatement(sqlElement.getSql()));
                            m.put("se", sqlElement);
                            sqlStateList.add(m);
                        }
                    }
                }
                countRows = 0;

                importProcess = "正在处理" + sheet.getName() + "，开始导入...";
                // Rows whose key has no master id are skipped: they are not counted and no message
                // is recorded.
                for(String[] row : sheet.getRowList())
                {
                    String primaryName = "";
                    String primaryValue = "";
                    for(Field f : sheet.getFieldList())
                    {
                        if(StringUtil.isNotEmpty(f.getPrimaryKey()))
                        {
                            primaryName += row[f.getColumn()] + "_";
                        }
                    }
                    primaryValue = primaryIdMap.get(primaryName);
                    if(StringUtil.isEmpty(primaryValue))
                        continue;

                    // Detail rows bind the master id as the foreign key and never bind a primary
                    // key.
                    this.putStateValue(insertMap, state, row, null, primaryValue);

                    state.addBatch();
                    countRows++;

                    if(sqlStateList.size() > 0)
                    {
                        for(Map<String, Object> m : sqlStateList)
                        {
                            ISqlElement se = (ISqlElement) m.get("se");
                            PreparedStatement ps = (PreparedStatement) m.get("ps");
                            for(String k : se.getParamsMap().keySet())
                            {
                                String fieldName = (String) se.getParamsMap().get(k);
                                for(Field f : sheet.getFieldList())
                                {
                                    if(fieldName.equals(f.getName()))
                                    {
                                        ps.setString(Integer.parseInt(k), row[f.getColumn()]);
                                        break;
                                    }
                                }
                            }
                            ps.addBatch();
                            sqlRows++;
                            m.put("ps", ps);
                        }
                    }
                    // countRows is incremented before this test and reset after each flush, so
                    // batches run every 1000 rows, while totalRows keeps the running count for
                    // progress.
                    if(countRows % 1000 == 0)
                    {
                        state.executeBatch();
                        state.clearBatch();
                        if(sqlRows > 0)
                        {
                            for(Map<String, Object> m : sqlStateList)
                            {
                                PreparedStatement ps = (PreparedStatement) m.get("ps");
                                ps.executeBatch();
                                ps.clearBatch();
                            }
                            sqlRows = 0;
                        }
                        totalRows += countRows;
                        countRows = 0;
                        importProcess = "正在处理" + sheet.getName() + "，已导入" + totalRows + "条记录...";
                    }
                }
                // Flushes the final partial batch and adds its rows to the reported total.
                if(countRows > 0)
                {
                    state.executeBatch();
                    state.clearBatch();
                    totalRows += countRows;
                    if(sqlRows > 0)
                    {
                        for(Map<String, Object> m : sqlStateList)
                        {
                            PreparedStatement ps = (PreparedStatement) m.get("ps");
                            ps.executeBatch();
                            ps.clearBatch();
                        }
                        sqlRows = 0;
                    }
                }
                importProcess = sheet.getName() + "处理完成，共导入" + totalRows + "条记录。";
                System.out.println(importProcess);
                for(Map<String, Object> m : sqlStateList)
                    ((PreparedStatement) m.get("ps")).close();
                sqlStateList = new ArrayList<Map<String, Object>>();
            }
            // This is the global list from the configuration field, not a sheet's list. It runs
            // once after all sheets, inside the same transaction.
            if(sqlList != null && sqlList.size() > 0)
            {
                for(String sqls : sqlList)
                {
                    if(StringUtil.isNotEmpty(sqls))
                    {
                        Statement ps = con.createStatement();
                        ps.execute(sqls);
                        ps.close();
                    }
                }
            }
            // The commit happens only after every sheet and global statement has succeeded; any
            // earlier exception skips it and leads to the rollback.
            con.commit();
            System.out.println("导入完成");
            importProcess = "导入完成。";
            importStatus.append("导入成功");
        }
        catch(Exception e)
        {
            // Any SQL, parse or number error during the write phase ends here. The message is
            // appended, then the transaction is rolled back, and false is returned after the
            // finally block runs.
            e.printStackTrace();
            importStatus.append("导入失败：" + e.getMessage());
            try
            {
                if(con != null)
                    con.rollback();
                return false;
            }
            catch(SQLException e1)
            {
                return false;
            }
        }
        finally
        {

            // Errors while closing are ignored, so a close failure cannot turn a committed import
            // into a failure.
            try
            {
                if(result != null)
                    result.close();
                if(state != null)
                    state.close();
                if(deleteState != null)
                    deleteState.close();
                if(insertState != null)
                    insertState.close();
                if(queryState != null)
                    queryState.close();
                if(con != null)
                {
                    con.close();
                }
            }
            catch(Exception e)
            {
            }
        }
        System.out.println(fullsdf.format(new Date()) + "->导入完成");
        // Reached only on the success path, after the commit.
        return true;
    }

    /**
     * Binds one row into a prepared statement by walking the descriptor list. Each descriptor
     * holds the type, the parameter position, the cell column, an optional custom function and an
     * optional list of required columns. The cell value is passed through the function, when
     * present, together with the values of the required columns, and is then bound according to
     * the type. A type not handled below binds nothing.
     */
    private void putStateValue(List<Object[]> inputMap, PreparedStatement statement, String[] row, String primaryId, String foreignId) throws NumberFormatException,
            SQLException, ParseException
    {
        for(Object[] s : inputMap)
        {
            String type = (String) s[0];
            int i = (Integer) s[1];
            Integer column = null;
            if(s[2] != null)
            {
                column = (Integer) s[2];
            }

            ICustomFunction cf = null;
            List<Integer> requireColumnList;
            List<String> requireValueList = new ArrayList<String>();
            if(s[3] != null)
            {
                cf = (ICustomFunction) s[3];
            }
            if(s[4] != null)
            {
                requireColumnList = (List<Integer>) s[4];
                for(Integer col : requireColumnList)
                {
                    // Required values are read from the current row at bind time, so they reflect
                    // the normalisation done during validation.
                    requireValueList.add(row[col]);
                }
            }

            String value = "";
            if(column != null)
                value = row[column];

            if(cf != null)
            {
                // A null result from calc is bound as an empty string for String, or as NULL for
                // Integer and Double, because those checks test isNotEmpty.
                value = cf.calc(value, requireValueList);
            }
            // This is a separate if, not part of the chain below. "foreignKey" matches none of the
            // later names, so only foreignId is bound for it.
            if("foreignKey".equalsIgnoreCase(type))
            {
                statement.setString(i, foreignId);
            }
            if("primaryKey".equalsIgnoreCase(type))
            {
                statement.setString(i, primaryId);
            }
            else if("String".equalsIgnoreCase(type))
            {
                if(StringUtil.isNotEmpty(value))
                    statement.setString(i, value);
                else
                    statement.setString(i, "");

            }
            else if("Integer".equalsIgnoreCase(type))
            {
                // An Integer cell that does not parse, for example "1.5", is printed and bound as
                // NULL instead of failing the import.
                try
                {
                    if(StringUtil.isNotEmpty(value))
                        statement.setInt(i, new Integer(value));
                    else
                        statement.setNull(i, java.sql.Types.INTEGER);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    statement.setNull(i, java.sql.Types.INTEGER);
                }
            }
            else if("Double".equalsIgnoreCase(type))
            {
                try
                {
                    if(StringUtil.isNotEmpty(value))
                        statement.setDouble(i, new Double(value));
                    else
                        statement.setNull(i, java.sql.Types.DOUBLE);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    statement.setNull(i, java.sql.Types.DOUBLE);
                }
            }
            else if("Timestamp".equalsIgnoreCase(type))
            {
                // Parses with the yyyy-MM-dd format. A value in another format throws
                // ParseException, which the caller turns into a rollback; DATE validation rewrites
                // cells into this format beforehand.
                if(StringUtil.isNotEmpty(value))
                {
                    statement.setTimestamp(i, new Timestamp(sdf.parse(value).getTime()));
                }
                else
                    statement.setNull(i, java.sql.Types.TIMESTAMP);
            }
            else if("MD5".equalsIgnoreCase(type))
            {
                // An empty cell is hashed as well, so it never binds an empty string.
                statement.setString(i, md5(value));
            }

        }
    }

    /**
     * Hashes with the Acegi MD5 encoder and a null salt. If encoding throws, the input is returned
     * unchanged.
     */
    private String md5(String primalPass)
    {
        String ret = primalPass;
        try
        {
            Md5PasswordEncoder md5 = new Md5PasswordEncoder();
            ret = md5.encodePassword(primalPass, null);
        }
        catch(Exception e)
        {

        }
        return ret;
    }

    /**
     * Loads the Castor mapping from /mapping_import.xml on the classpath. It then unmarshals the
     * configuration, ignoring unknown elements and attributes and skipping validation. Without a
     * root path, the file is resolved as "/"+xmlUrl in the web application context, which requires
     * req and a resource backed by a file. Any failure is printed and null is returned.
     */
    public ImportXml maintenanceImport(String xmlUrl)
    {
        Mapping mapping = new Mapping();
        ImportXml result = null;
        try
        {
            mapping.loadMapping(this.getClass().getResource("/mapping_import.xml"));
            Unmarshaller unmar = new Unmarshaller(mapping);
            unmar.setIgnoreExtraElements(true);
            unmar.setIgnoreExtraAttributes(true);
            unmar.setValidation(false);
            if(StringUtil.isEmpty(importXmlRootPath))
            {
                ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(req.getSession().getServletContext());
                Resource resource = ctx.getResource("/" + xmlUrl);
                String ret = resource.getFile().getAbsolutePath();
                result = (ImportXml) unmar.unmarshal(new InputSource(new FileReader(ret)));
            }
            else
                result = (ImportXml) unmar.unmarshal(new InputSource(new FileReader(importXmlRootPath + "/" + xmlUrl)));

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only required, non-virtual fields that have a name are looked up. The first title that
     * matches ignoring case sets the column index. Example: titles ["Name","Code"] and field name
     * "code" give column 1. A missing title fails at once. Non-required fields keep whatever
     * column they already had.
     */
    public boolean validateRowTitle(Sheet sheet, String[] rowTitle)
    {
        if(rowTitle == null || rowTitle.length == 0)
        {
            importStatus.append(sheet.getName() + "第一行应为标题");
            return false;
        }
        for(Field field : sheet.getFieldList())
        {
            if(!field.isRequired())
                continue;
            if(field.isVirtualColumn())
            {
                // -1 marks a virtual column with no cell yet; validateRowContent appends one to
                // every row and replaces the index.
                field.setColumn(-1);
                continue;
            }
            if(StringUtil.isEmpty(field.getName()))
                continue;

            boolean isExist = false;
            for(int j = 0; j < rowTitle.length; j++)
            {
                if(StringUtil.equalsIgnoreCase(field.getName(), rowTitle[j]))
                {
                    isExist = true;
                    field.setColumn(j);
                    break;
                }
            }
            if(!isExist)
            {
                importStatus.append(sheet.getName() + "中缺少" + field.getName() + "字段");
                return false;
            }
        }
        return true;
    }

    /**
     * Checks column by column: each field in turn goes over every row. Every error is collected
     * rather than stopping at the first, so one run reports all bad cells. Cells are rewritten in
     * place. Because of this order, a FUNCTION rule that reads another field's column sees that
     * column as normalised by fields earlier in the list.
     */
    public boolean validateRowContent(HttpServletRequest req, Sheet sheet, List<SysDictValue> sysDictList, String sysDictTable, List<String[]> rowList)
    {
        boolean validateflag = true;
        for(Field field : sheet.getFieldList())
        {
            String validate = field.getValidate();
            List<String> rowOnly = new ArrayList<String>();
            String[] validates = null;
            if(StringUtil.isNotEmpty(validate))
            {
                // The rule string is split on "||", so "NOBLANK||ROWONLY" applies two rules in
                // that order to every cell of the field.
                validates = validate.split("\\|\\|");
            }
            ICustomValidate cv = null;
            ICustomFunction cf = null;
            List<Integer> requireColumnList = null;
            SimpleDateFormat fieldsdf = null;
            if(StringUtil.isNotEmpty(field.getCustomValidateClass()))
            {
                try
                {
                    // If the class cannot be created, the whole field is skipped, with one message
                    // and a failed result.
                    cv = this.getCVByClassName(field.getCustomValidateClass());
                }
                catch(Exception e)
                {
                    importStatus.append(sheet.getName() + "中【" + field.getName() + "】校验失败：自定义校验类异常<br>");
                    validateflag = false;
                    continue;
                }
            }
            if(StringUtil.isNotEmpty(field.getCustomFunctionClass()))
            {
                try
                {
                    cf = this.getCFByClassName(field.getCustomFunctionClass());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    importStatus.append(sheet.getName() + "中【" + field.getName() + "】校验失败：自定义函数类异常<br>");
                    validateflag = false;
                    continue;
                }
            }
            requireColumnList = this.getRequireColumnList(field, sheet.getFieldList());
            // Non-required fields are not read from cells. foreignKey fields and fields with a
            // default need nothing here. Otherwise the custom function's calc("", null) supplies
            // the default, which later SQL inlines. A null result, or no function at all, is
            // reported as an error.
            if(!field.isRequired())
            {
                if("foreignKey".equalsIgnoreCase(field.getType()) || StringUtil.isNotEmpty(field.getDefaultValue()))
                {
                    continue;
                }
                if(cf != null)
                {
                    String value = cf.calc("", null);
                    if(value == null)
                    {
                        importStatus.append(sheet.getName() + "中【" + field.getName() + "】校验失败：自定义函数类异常：" + cf.getValidResult() + "<br>");
                        validateflag = false;
                        continue;
                    }
                    else
                    {
                        field.setDefaultValue(value);
                        continue;
                    }
                }
                else
                {
                    importStatus.append(sheet.getName() + "中【" + field.getName() + "】校验失败：自定义函数类异常<br>");
                    validateflag = false;
                    continue;
                }
            }

            // The field's own pattern is used to parse its cells; without a pattern, the shared
            // yyyy-MM-dd format is used.
            if(StringUtil.isNotEmpty(field.getPattern()))
                fieldsdf = new SimpleDateFormat(field.getPattern());
            else
                fieldsdf = sdf;

            importProcess = "正在校验" + sheet.getName() + "文件" + field.getName() + "...";
            if(field.isVirtualColumn())
            {
                // Appends an empty cell to every row and points the field at it. Example: rows of
                // length 5 become length 6 and the column becomes 5. Each virtual field adds one
                // more column.
                int lastColumn = 0;
                for(int i = 0; i < rowList.size(); i++)
                {
                    String[] row = rowList.get(i);
                    String[] newrow = new String[row.length + 1];
                    System.arraycopy(row, 0, newrow, 0, row.length);
                    newrow[row.length] = "";
                    lastColumn = row.length;
                    rowList.set(i, newrow);
                }
                field.setColumn(lastColumn);
            }
            for(int i = 0; i < rowList.size(); i++)
            {
                Object[] row = rowList.get(i);
                String status = "";
                // A null cell counts as empty. The trimmed text is written back, so later rules
                // and the SQL phase see no surrounding spaces.
                String cell = (String) row[field.getColumn()];
                if(cell == null)
                    cell = "";
                cell = cell.trim();
                row[field.getColumn()] = cell;
                if(validates != null)
                {
                    for(String v : validates)
                    {
                        if("NOSPACE".equalsIgnoreCase(v))
                        {
                            // Only the stored cell loses its inner spaces; rules later in the list
                            // still test the trimmed local value, which keeps them.
                            row[field.getColumn()] = cell.replaceAll(" ", "");
                        }
                        else if("NOBLANK".equalsIgnoreCase(v))
                        {
                            if(StringUtil.isEmpty(cell))
                                status += "不能为空;";
                        }
                        else if("ROWONLY".equalsIgnoreCase(v))
                        {
                            // Compares trimmed values within this field only. Two blank cells also
                            // count as a duplicate.
                            if(rowOnly.contains(cell))
                                status += "在文件中已经存在;";
                            rowOnly.add(cell);
                        }
                        else if("DICT".equalsIgnoreCase(v))
                        {
                            if(StringUtil.isNotEmpty(cell))
                            {
                                String code = getNameToCode(sysDictList, sysDictTable, field, cell);
                                if(code == null)
                                    status += "应为字典值;";
                                // The matching code replaces the cell, or null when nothing
                                // matched. That null then counts as empty for the length check and
                                // for later binding.
                                row[field.getColumn()] = code;
                            }
                        }
                        else if("DATE".equalsIgnoreCase(v))
                        {
                            if(StringUtil.isNotEmpty(cell))
                            {
                                try
                                {
                                    Date d = fieldsdf.parse(cell);
                                    // Formatting the parsed date back and comparing it with the
                                    // text rejects lenient parses. For example, with a zero-padded
                                    // pattern, a cell with an unpadded month parses but formats
                                    // differently, so it is reported.
                                    if(!fieldsdf.format(d).equals(cell))
                                        status += "日期格式不正确;";
                                    else
                                    {
                                        if(StringUtil.isNotEmpty(field.getMinValue()))
                                        {
                                            // Limits are always parsed with yyyy-MM-dd, whatever
                                            // the field's own pattern is.
                                            if(d.before(sdf.parse(field.getMinValue())))
                                            {
                                                status += "不能早于" + field.getMinValue();
                                            }
                                        }
                                        if(StringUtil.isNotEmpty(field.getMaxValue()))
                                        {
                                            if(d.after(sdf.parse(field.getMaxValue())))
                                            {
                                                status += "不能晚于" + field.getMaxValue();
                                            }
                                        }
                                    }
                                    // The cell is rewritten to yyyy-MM-dd whenever parsing
                                    // succeeds, even if the format or range checks above added an
                                    // error.
                                    row[field.getColumn()] = sdf.format(d);
                                }
                                catch(Exception e)
                                {
                                    status += "不是日期格式;";
                                }
                            }
                        }
                        else if("INTEGER".equalsIgnoreCase(v))
                        {
                            if(StringUtil.isNotEmpty(cell))
                            {
                                try
                                {
                                    int value = Integer.parseInt(cell);
                                    if(StringUtil.isNotEmpty(field.getMinValue()))
                                    {
                                        // Limits are parsed on each row; a limit that is not
                                        // numeric falls into the catch and is reported as the cell
                                        // not being an integer.
                                        if(value < Integer.parseInt(field.getMinValue()))
                                        {
                                            status += "不能小于" + field.getMinValue();
                                        }
                                    }
                                    if(StringUtil.isNotEmpty(field.getMaxValue()))
                                    {
                                        if(value > Integer.parseInt(field.getMaxValue()))
                                        {
                                            status += "不能大于" + field.getMaxValue();
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    status += "应为整型;";
                                }
                            }
                        }
                        else if("DOUBLE".equalsIgnoreCase(v))
                        {
                            if(StringUtil.isNotEmpty(cell))
                            {
                                try
                                {
                                    double value = Double.parseDouble(cell);
                                    if(StringUtil.isNotEmpty(field.getMinValue()))
                                    {
                                        if(value < Double.parseDouble(field.getMinValue()))
                                        {
                                            status += "不能小于" + field.getMinValue();
                                        }
                                    }
                                    if(StringUtil.isNotEmpty(field.getMaxValue()))
                                    {
                                        if(value > Double.parseDouble(field.getMaxValue()))
                                        {
                                            status += "不能大于" + field.getMaxValue();
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    status += "应为小数;";
                                }
                            }
                        }
                        else if("FUNCTION".equalsIgnoreCase(v))
                        {
                            // Gathers the current values of the required columns for the custom
                            // validator and function; the list stays empty when the field names
                            // none.
                            List<String> requireValueList = new ArrayList<String>();
                            if(requireColumnList != null)
                            {
                                for(Integer column : requireColumnList)
                                {
                                    requireValueList.add((String) row[column]);
                                }
                            }
                            if(cv != null)
                            {
                                if(!cv.validate(cell, requireValueList))
                                {
                                    status += cv.getValidResult();
                                }
                            }
                            // The function runs for non-empty cells, or for every cell when it may
                            // rewrite the value. A null result means invalid and adds the
                            // function's message. The result replaces the cell only for
                            // changeOriginalValue fields; for the others, putStateValue calls the
                            // function again at bind time.
                            if(cf != null && (StringUtil.isNotEmpty(cell) || field.isChangeOriginalValue()))
                            {
                                try
                                {
                                    String value = cf.calc(cell, requireValueList);
                                    if(value == null)
                                    {
                                        status += cf.getValidResult();
                                    }
                                    else
                                    {
                                        if(field.isChangeOriginalValue())
                                            row[field.getColumn()] = value;
                                    }
                                }
                                catch(Exception e)
                                {
                                    status += "获取值失败，请检查数据是否有效";
                                }
                            }
                        }
                    }
                }
                if(field.getMaxLength() != null && field.getMaxLength() > 0)
                {
                    String rowContent = (String) row[field.getColumn()];
                    // Counts bytes by replacing each character above 0xFF with two characters.
                    // Example: "ab中" becomes "abaa", which is 4 bytes. The check runs on the value
                    // as rewritten by the rules above.
                    if(StringUtil.isNotEmpty(rowContent) && rowContent.replaceAll("[^\\x00-\\xff]", "aa").length() > field.getMaxLength())
                    {
                        status += "长度不能超过" + field.getMaxLength() + "字节;";
                    }
                }
                if(StringUtil.isNotEmpty(status))
                {
                    // Adding 2 to the index skips the title row and makes the row number 1-based,
                    // matching the row number shown in Excel.
                    importStatus.append(sheet.getName() + "中第" + (i + 2) + "行【" + field.getName() + "】校验失败：" + status + "<br>");
                    validateflag = false;
                }
                // Progress is updated every 1000 rows, starting with row 0.
                if(i % 1000 == 0)
                    importProcess = "正在校验" + sheet.getName() + "文件【" + field.getName() + "】，已校验" + i + "行记录...";
            }
            cv = null;
            cf = null;
        }
        return validateflag;
    }

    /**
     * Numbers each [name] marker in order of appearance and replaces it with a placeholder.
     * Example: "update t set a=[Name] where b=[Code]" gives the map {"1":"Name","2":"Code"} and
     * "update t set a=? where b=?". The lazy group keeps adjacent markers apart, and "[]" is not
     * replaced because the name must have at least one character.
     */
    private ISqlElement processSql(String sql)
    {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        Pattern p = Pattern.compile("(\\[(.+?)\\])");
        Matcher m = p.matcher(sql);
        int i = 1;
        while(m.find())
        {
            String name = m.group(2);
            paramsMap.put(i + "", name);
            i++;
        }
        sql = sql.replaceAll("\\[(.+?)\\]", "?");
        SqlElementImpl s = new SqlElementImpl();
        s.setParamsMap(paramsMap);
        s.setSql(sql);
        return s;
    }

    /**
     * Returns the dictionary code for a cell, or null. Configured entries for this field are
     * scanned first; each entry is "code,name", and the cell may match either part. Example: with
     * the entry "1,Male", both "Male" and "1" return "1". When no match is found there, the
     * database query below decides.
     */
    private String getNameToCode(List<SysDictValue> dictList, String sysDictTable, Field field, String cell)
    {
        String fieldName = field.getName();
        String dictType = field.getDictType();
        boolean find = false;
        if(dictList == null)
            dictList = new ArrayList<SysDictValue>();
        for(SysDictValue sdv : dictList)
        {
            if(sdv.getDictColumnName().equalsIgnoreCase(fieldName))
            {
                find = true;
                List<String> codeValues = sdv.getDictCodeAndValue();
                if(codeValues != null && codeValues.size() > 0)
                {
                    for(int i = 0; i < codeValues.size(); i++)
                    {
                        String codeValue = codeValues.get(i);
                        if(StringUtil.isNotEmpty(codeValue))
                        {
                            String[] code = codeValue.split(",");
                            if(code != null)
                            {
                                if(StringUtil.isNotEmpty(code[1]) && code[1].trim().equals(cell))
                                    return code[0].trim();
                                if(StringUtil.isNotEmpty(code[0]) && code[0].trim().equals(cell))
                                    return code[0].trim();

                            }
                        }
                    }
                }
            }
        }
        // When the field has no configured entry, all of its dictType values are loaded into
        // dictList so later calls find an entry. This call still resolves through the query below.
        // When the configuration had no list, dictList is a fresh local list and the loaded values
        // are not kept.
        if(!find)
        {
            String dictSql = "select dict_id,dict_name from " + sysDictTable + " where dict_type='" + dictType + "'";
            List<ListOrderedMap> sysDictList = getJdbcTemplate().queryForList(dictSql);
            if(sysDictList != null)
            {
                SysDictValue sdv = new SysDictValue();
                sdv.setDictColumnName(fieldName);
                List<String> sdvList = new ArrayList<String>();
                for(ListOrderedMap objs : sysDictList)
                {
                    String dcv = objs.get("dict_id") + "," + objs.get("dict_name");
                    sdvList.add(dcv);
                }
                sdv.setDictCodeAndValue(sdvList);
                dictList.add(sdv);
            }
        }
        // the cell value is bound as a parameter, not concatenated
        String sql = "select dict_id from " + sysDictTable + " where dict_type='" + dictType + "' and " + "(dict_name=?";
        try
        {
            int id = Integer.parseInt(cell);
            // A cell that parses as an integer may also match dict_id or dict_code; otherwise only
            // dict_name is compared.
            sql += " or dict_id='" + id + "' or dict_code='" + id + "'";
        }
        catch(Exception e)
        {

        }
        sql += ")";
        try
        {
            // Spring's queryForObject throws when zero rows or more than one row match, so both
            // cases, like an empty id, return null.
            String dictId = (String) getJdbcTemplate().queryForObject(sql, new Object[] { cell }, String.class);
            if(!StringUtil.isNotEmpty(dictId))
                return null;
            return dictId;
        }
        catch(Exception e)
        {
            return null;
        }

    }

    /**
     * Creates a new validator through the no-argument constructor and gives it the JdbcTemplate
     * and the current request. An empty name yields null; reflection errors propagate to the
     * caller, which reports them.
     */
    private ICustomValidate getCVByClassName(String customValidateClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        ICustomValidate cv = null;
        if(StringUtil.isNotEmpty(customValidateClass))
        {
            cv = (ICustomValidate) Class.forName(customValidateClass).newInstance();
            cv.setJdbcTemplate(getJdbcTemplate());
            cv.setHttpServletRequest(req);
        }
        return cv;
    }

    /**
     * Same as the validator factory but for functions. Each call creates a separate instance, so
     * validation and binding never share one.
     */
    private ICustomFunction getCFByClassName(String customFunctionClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        ICustomFunction cf = null;
        if(StringUtil.isNotEmpty(customFunctionClass))
        {
            cf = (ICustomFunction) Class.forName(customFunctionClass).newInstance();
            cf.setJdbcTemplate(getJdbcTemplate());
            cf.setHttpServletRequest(req);
        }
        return cf;
    }

    /**
     * Turns the comma-separated titles in requireValidateColumns into column indexes, using the
     * first field whose name matches. Unknown titles are left out, and null is returned when the
     * attribute is empty. The indexes are only meaningful once validation has set the field
     * columns.
     */
    private List<Integer> getRequireColumnList(Field field, List<Field> fieldList)
    {
        List<Integer> requireColumnList = null;
        if(StringUtil.isNotEmpty(field.getRequireValidateColumns()))
        {
            String[] columns = field.getRequireValidateColumns().split(",");
            requireColumnList = new ArrayList<Integer>();
            for(String col : columns)
            {
                if(StringUtil.isNotEmpty(col))
                {
                    for(Field f : fieldList)
                    {
                        if(StringUtil.isNotEmpty(f.getName()) && col.equals(f.getName()))
                        {
                            requireColumnList.add(f.getColumn());
                            break;
                        }
                    }
                }
            }
        }
        return requireColumnList;
    }

    public String getImportXmlRootPath()
    {
        return importXmlRootPath;
    }

    public void setImportXmlRootPath(String xmlRootPath)
    {
        this.importXmlRootPath = xmlRootPath;
    }

    /**
     * Returns every message collected since the latest importExcel call began, including "<br>"
     * separators.
     */
    public String getImportStatus()
    {
        return importStatus.toString();
    }

    public String getImportProcess()
    {
        return this.importProcess;
    }

    /**
     * Holds the lists from the most recent import and is null before the first one.
     */
    public List<Sheet> getSheetList()
    {
        return sheetList;
    }

    public List<Sheet> getMasterSheetList()
    {
        return masterSheetList;
    }

}
