/*
 * Tests child-sheet import with child.xml and master_key.xml against three tables that are rebuilt
 * before each test. The workbook helper builds four sheets that share the department codes D1 and
 * D2, and the assertions check member, department and detail rows after one or two imports on the
 * same importer.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * 任务3: 子Sheet按主表关联删除旧记录后插入, 与主表同表时更新主表, 主Sheet经requireValidateColumns取外键
 * 
 */
public class ChildSheetImportTest extends ImportTestSupport {

    @Before
    public void createTables() {
        // The tables are dropped and recreated so that each test starts empty and the
        // auto-increment ids restart at 1; the expected dept_id values 1 for D1 and 2 for D2
        // depend on this.
        execute("drop table if exists t_dept, t_dept_info, t_member",
                "create table t_dept(dept_id int auto_increment primary key, code varchar(20), name varchar(20), address varchar(20))",
                "create table t_dept_info(info_id int auto_increment primary key, dept_name varchar(20), phone varchar(20), dept_id int)",
                "create table t_member(dept_id int, name varchar(20))");
    }

    /**
     * Only the member sheet changes between tests; the department, detail and address sheets are
     * always the same.
     */
    private static InputStream workbook(String[][] members) throws Exception {
        return xls("部门", new String[][] { { "编码", "名称" }, { "D1", "销售" }, { "D2", "研发" } },
                "部门详情", new String[][] { { "部门名称", "电话" }, { "研发", "222" }, { "销售", "111" }, { "研发", "333" } },
                "成员", members, "地址", new String[][] { { "部门", "地址" }, { "D2", "二楼" } });
    }

    @Test
    public void childRowsReplaceTheOldRowsOfTheirMasters() throws Exception {
        assertTrue(importer.importExcel(workbook(new String[][] { { "部门", "姓名" }, { "D1", "m1" }, { "D2", "m2" }, { "D2", "m3" } }),
                "child.xml"));
        assertEquals("1,m1|2,m2|2,m3", rows("select dept_id, name from t_member order by name"));
        assertEquals(2, importer.getSheetList().size());

        // Both departments are imported again, so the old members of D1 and D2 are removed and
        // only m4 is inserted; m2 and m3 are not kept because the new member sheet has no D2 rows.
        assertTrue(importer.importExcel(workbook(new String[][] { { "部门", "姓名" }, { "D1", "m4" } }), "child.xml"));
        assertEquals("1,m4", rows("select dept_id, name from t_member"));
    }

    @Test
    public void childOfItsMasterTableUpdatesItAndSecondMasterTakesItsKeyThroughRequireColumns() throws Exception {
        assertTrue(importer.importExcel(workbook(new String[][] { { "部门", "姓名" } }), "child.xml"));
        // The address sheet sets the address on the existing D2 row instead of adding a
        // department, so D1 keeps a null address.
        assertEquals("D1,null|D2,二楼", rows("select code, address from t_dept order by dept_id"));
        // The three detail rows give two records, and 研发 keeps 222; dept_id follows the department
        // name, so 研发 maps to 2 and 销售 to 1.
        assertEquals("研发,222,2|销售,111,1", rows("select dept_name, phone, dept_id from t_dept_info order by info_id"));
    }

    @Test
    public void secondMasterTakesItsKeyByItsUniqueFieldsWhereTheFirstHasNoRequireColumns() throws Exception {
        // Under master_key.xml, the detail row D2 receives dept_id 2 and stores the code D2 in
        // dept_name.
        assertTrue(importer.importExcel(xls("部门", new String[][] { { "编码" }, { "D1" }, { "D2" } },
                "部门详情", new String[][] { { "编码" }, { "D2" } }), "master_key.xml"));
        assertEquals("D2,2", rows("select dept_name, dept_id from t_dept_info"));
    }

}
