/*
 * Runs validate.xml over an 员工 sheet, checked against t_staff and the dictionary table t_dict. One
 * test checks the full failure report and that no rows are written; one checks the errors for a
 * missing sheet and a missing title; one checks a passing import in which dictionary and
 * formatting rules rewrite cells.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * 任务4: 校验规则与校验报告, 校验失败时不写入任何记录
 * 
 */
public class ValidationTest extends ImportTestSupport {

    private static final String[] TITLE = { "工号", "姓名", "级别", "部门", "入职", "年龄", "工资" };

    @Before
    public void createTables() {
        // In t_dict only 10 (销售) and 20 (研发) have type dept, and 中级 has type other, which is why
        // the report rejects 中级 as a level.
        execute("drop table if exists t_staff, t_dict",
                "create table t_staff(id int auto_increment primary key, code varchar(20), name varchar(20), level int, dept int,"
                        + " hired datetime, age int, salary double)",
                "create table t_dict(dict_id int, dict_name varchar(20), dict_code varchar(20), dict_type varchar(20))",
                "insert into t_dict values(10, '销售', 'S', 'dept'), (20, '研发', 'R', 'dept'), (3, '中级', 'M', 'other')");
    }

    @Test
    public void reportsEveryFailedCellAndWritesNothing() throws Exception {
        assertFalse(importer.importExcel(xls("员工", new String[][] { TITLE,
                { "", "张三", "初级", "研发", "2001/02/03", "30", "100" },
                { "E1", "张三丰好", "中级", "研发", "2001-02-03", "70", "x" },
                { "E1", "李四", "1", "无此部门", "1999/12/31", "abc", "-1" } }), "validate.xml"));
        // The report is grouped by column and, within a column, by row; the min and max messages
        // have no trailing semicolon, and row numbers count the title as row 1.
        assertEquals("员工中第2行【工号】校验失败：不能为空;<br>"
                + "员工中第4行【工号】校验失败：在文件中已经存在;<br>"
                + "员工中第3行【姓名】校验失败：长度不能超过6字节;<br>"
                + "员工中第3行【级别】校验失败：应为字典值;<br>"
                + "员工中第4行【部门】校验失败：应为字典值;<br>"
                + "员工中第3行【入职】校验失败：不是日期格式;<br>"
                + "员工中第4行【入职】校验失败：不能早于2000-01-01<br>"
                + "员工中第3行【年龄】校验失败：不能大于60<br>"
                + "员工中第4行【年龄】校验失败：应为整型;<br>"
                + "员工中第3行【工资】校验失败：应为小数;<br>"
                + "员工中第4行【工资】校验失败：不能小于0<br>", importer.getImportStatus());
        assertEquals("0", rows("select count(*) from t_staff"));
    }

    @Test
    public void rejectsAWorkbookWithoutItsMasterSheetOrARequiredTitle() throws Exception {
        // Without the 员工 sheet, the import fails before any column or row is checked.
        assertFalse(importer.importExcel(xls("其他", new String[][] { TITLE }), "validate.xml"));
        assertEquals("Sheet页【员工】不存在", importer.getImportStatus());
        // The title row here has no 年龄 column, and that alone fails the import.
        assertFalse(importer.importExcel(xls("员工", new String[][] { { "工号", "姓名", "级别", "部门", "入职", "工资" } }), "validate.xml"));
        assertEquals("员工中缺少年龄字段", importer.getImportStatus());
    }

    @Test
    public void findsDictValuesInTheConfigOrTheDictTableByNameOrIdAndNormalisesCells() throws Exception {
        assertTrue(importer.importExcel(xls("员工", new String[][] { TITLE,
                { "E1", "张 三", "高级", "研发", "2001/02/03", "30", "5000.5" },
                { "E2", "李四", "1", "10", "2010/10/10", "60", "0" } }), "validate.xml"));
        // 张 三 is stored as 张三, 高级 is stored as 2 although t_dict has no such row, 研发 becomes 20,
        // the dept value 10 is accepted as is, and dates written with slashes are stored as
        // datetimes.
        assertEquals("E1,张三,2,20,2001-02-03 00:00:00,30,5000.5|E2,李四,1,10,2010-10-10 00:00:00,60,0",
                rows("select code, name, level, dept, hired, age, salary from t_staff order by id"));
    }

}
