/*
 * Checks the status and progress strings from status.xml for the same two-sheet workbook, first
 * with t_note missing and then with it created.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/**
 * 任务7: 导入成功与数据库出错回滚时的导入状态和执行过程
 * 
 */
public class ImportStatusTest extends ImportTestSupport {

    private static InputStream workbook() throws Exception {
        return xls("客户", new String[][] { { "编号" }, { "c1" } }, "备注", new String[][] { { "编号", "内容" }, { "c1", "vip" } });
    }

    @Test
    public void reportsTheDatabaseErrorAfterRollbackAndSuccessAfterCommit() throws Exception {
        execute("drop table if exists t_client, t_note", "create table t_client(id int auto_increment primary key, code varchar(20))");
        // t_note does not exist, so the import fails while it handles the 备注 sheet; the count of 0
        // shows that the client row was not kept.
        assertFalse(importer.importExcel(workbook(), "status.xml"));
        assertTrue(importer.getImportStatus(), importer.getImportStatus().matches("导入失败：.*t_note.*"));
        // The progress text stays at the last step reached before the error.
        assertEquals("正在处理备注，删除原记录...", importer.getImportProcess());
        assertEquals("0", rows("select count(*) from t_client"));

        execute("create table t_note(id int, note varchar(20))");
        assertTrue(importer.importExcel(workbook(), "status.xml"));
        assertEquals("导入成功", importer.getImportStatus());
        // The join on id shows that each note row takes the id of its client.
        assertEquals("c1,vip", rows("select code, note from t_client join t_note using (id)"));
    }

}
