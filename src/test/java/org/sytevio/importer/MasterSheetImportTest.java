/*
 * Imports a user sheet twice with master.xml: the first run inserts u1 and u2, and the second
 * updates u1, inserts u3 and leaves u2 unchanged.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 任务1: 主Sheet导入, 不存在的行插入, 已存在的行按primarykeyValue更新
 * 
 */
public class MasterSheetImportTest extends ImportTestSupport {

    /**
     * Also used by WebImportTest; the created column is checked against the current time.
     */
    static final String[] USER_TABLE = { "drop table if exists t_user",
            "create table t_user(id int auto_increment primary key, login varchar(20), age int, score double,"
                    + " birthday datetime, pwd varchar(32), status varchar(10), created datetime)" };

    static final String[] USER_TITLE = { "账号", "年龄", "分数", "生日", "密码" };

    @Test
    public void insertsNewRowsThenUpdatesMatchingRows() throws Exception {
        execute(USER_TABLE);
        assertTrue(importer.importExcel(xls("用户", new String[][] { USER_TITLE,
                { "u1", "20", "1.5", "2000-01-02", "secret" }, { "u2", "30", "2.25", "1990-05-06", "pw" } }), "master.xml"));
        assertEquals("导入完成。", importer.getImportProcess());
        assertEquals(1, importer.getMasterSheetList().size());
        assertEquals(2, importer.getMasterSheetList().get(0).getRowList().size());
        // pwd holds a 32-character hex value rather than the password as typed, and every inserted
        // row gets the status new.
        assertEquals("1,u1,20,1.5,2000-01-02 00:00:00,5ebe2294ecd0e0f08eab7690d2a6ee69,new|2,u2,30,2.25,1990-05-06 00:00:00,"
                + "8fe4c11451281c094a6578e6ddbf5eed,new", rows("select id, login, age, score, birthday, pwd, status from t_user order by id"));
        // Both rows have created set to a time within the last hour, so the import sets it even
        // though the sheet has no such column.
        assertEquals("2", rows("select count(*) from t_user where created > now() - interval 1 hour"));

        assertTrue(importer.importExcel(xls("用户", new String[][] { USER_TITLE,
                { "u1", "21", "3", "2001-02-03", "changed" }, { "u3", "40", "4", "1980-01-01", "x" } }), "master.xml"));
        // u1 keeps id 1 with the new age, score and birthday, u2 keeps its first-run values, and
        // u3 gets id 3.
        assertEquals("1,u1,21,3,2001-02-03 00:00:00|2,u2,30,2.25,1990-05-06 00:00:00|3,u3,40,4,1980-01-01 00:00:00",
                rows("select id, login, age, score, birthday from t_user order by id"));
    }

}
