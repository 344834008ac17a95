/*
 * Imports customer, order and phone sheets with sql.xml and checks the log rows that the
 * configured SQL statements write.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 任务2: sheet的sql按行执行并绑定[字段名], 顶层sql在所有sheet之后执行一次
 * 
 */
public class SheetSqlTest extends ImportTestSupport {

    @Test
    public void runsEachSheetStatementOncePerRowOfItsSheetThenTheImportStatements() throws Exception {
        execute("drop table if exists t_customer, t_order, t_phone, t_log",
                "create table t_customer(customer_id int auto_increment primary key, code varchar(20))",
                "create table t_order(customer_id int, item varchar(20))",
                "create table t_phone(customer_id int, phone varchar(20))",
                "create table t_log(id int auto_increment primary key, msg varchar(20), who varchar(20))");
        assertTrue(importer.importExcel(xls("客户", new String[][] { { "编号" }, { "c1" }, { "c2" } },
                "订单", new String[][] { { "编号", "物品" }, { "c1", "pen" }, { "c2", "ink" } },
                "电话", new String[][] { { "编号", "电话" }, { "c1", "111" }, { "c1", "222" }, { "c2", "333" } }), "sql.xml"));
        // Expected log: one customer entry per customer row, one entry per order row, and then a
        // single orders,2 entry; the three phone rows add no log rows.
        assertEquals("customer,c1|customer,c2|pen,c1|ink,c2|orders,2", rows("select msg, who from t_log order by id"));
    }

}
