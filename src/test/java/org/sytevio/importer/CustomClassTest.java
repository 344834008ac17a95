/*
 * Tests the validator and function classes named in custom.xml, which are defined here as nested
 * static classes. BlacklistValidate checks t_blacklist through an injected JdbcTemplate, and
 * JoinFunction upper-cases a value and appends any parameter values. One test checks the
 * transformed row written to t_account; the other checks the status text built from each failing
 * class's getValidResult.
 */
package org.sytevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.sytevio.reader.function.ICustomFunction;
import org.sytevio.reader.validate.ICustomValidate;

/**
 * 任务5: 配置中按类名创建的自定义校验类和自定义函数类
 * 
 */
public class CustomClassTest extends ImportTestSupport {

    private static final String[] TITLE = { "账号", "姓", "名", "备注" };

    /**
     * 账号不能在t_blacklist表中
     */
    public static class BlacklistValidate implements ICustomValidate {
        /**
         * This must be set through setJdbcTemplate before validate is called, because validate
         * dereferences it.
         */
        private JdbcTemplate jdbcTemplate;

        public boolean validate(String value) {
            return validate(value, null);
        }

        public boolean validate(String value, List<String> paramsList) {
            // A login passes only when it has zero rows in t_blacklist, and paramsList is ignored;
            // createTables inserts root, so the value root fails.
            return jdbcTemplate.queryForInt("select count(*) from t_blacklist where login = ?", new Object[] { value }) == 0;
        }

        public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        public void setHttpServletRequest(HttpServletRequest request) {
        }

        public String getValidResult() {
            return "在黑名单中;";
        }
    }

    /**
     * 值转大写后接上其他字段的值, 无值时为none, bad无效
     */
    public static class JoinFunction implements ICustomFunction {
        public String calc(String value) {
            return calc(value, null);
        }

        public String calc(String value, List<String> paramsList) {
            // Returning null marks the value as invalid; the test shows this reported with the
            // text from getValidResult.
            if ("bad".equals(value)) {
                return null;
            }
            // value must not be null, because toUpperCase is called on it; for example, abc
            // becomes ABC.
            StringBuilder result = new StringBuilder(value.toUpperCase());
            if (paramsList != null) {
                for (String param : paramsList) {
                    result.append(param);
                }
            }
            // An empty value with no parameters leaves the builder empty, so the result is none;
            // this is how an empty cell ends up as none.
            return result.length() > 0 ? result.toString() : "none";
        }

        public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        }

        public void setHttpServletRequest(HttpServletRequest request) {
        }

        public String getValidResult() {
            return "值无效;";
        }
    }

    @Before
    public void createTables() {
        execute("drop table if exists t_account, t_blacklist",
                "create table t_account(id int auto_increment primary key, login varchar(20), full_name varchar(20), note varchar(20),"
                        + " source varchar(20))",
                "create table t_blacklist(login varchar(20))", "insert into t_blacklist values('root')");
    }

    @Test
    public void functionsChangeCellsFillVirtualColumnsApplyOnWriteAndGiveDefaults() throws Exception {
        assertTrue(importer.importExcel(xls("账户", new String[][] { TITLE, { "abc", "张", "三", "hello" } }), "custom.xml"));
        // Expected results: login abc is upper-cased to ABC, full_name is 张三, note hello becomes
        // HELLO followed by 张, and source falls back to none.
        assertEquals("ABC,张三,HELLO张,none", rows("select login, full_name, note, source from t_account"));
    }

    @Test
    public void reportsTheValidResultOfAFailedValidatorOrFunction() throws Exception {
        assertFalse(importer.importExcel(xls("账户", new String[][] { TITLE, { "root", "张", "三", "" }, { "bad", "李", "四", "" } }),
                "custom.xml"));
        // Messages appear in row order, and the first data row is 第2行 because the title counts as
        // row 1.
        assertEquals("账户中第2行【账号】校验失败：在黑名单中;<br>账户中第3行【账号】校验失败：值无效;<br>", importer.getImportStatus());
    }

}
