/*
 * Base class for the import tests: it provides a shared MariaDB data source, a JdbcTemplate for
 * setup and checks, and an importer per test instance. Under JUnit 4, setUpImporter runs before a
 * subclass's own @Before methods and sets the config root to src/test/resources/config; xls builds
 * workbooks in memory, and rows flattens query results into strings for assertEquals.
 */
package org.sytevio.importer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.sytevio.importer.impl.ExcelImportSupportImpl;

/**
 * 导入测试基类: MariaDB数据源(setup.sql建立的excel_import库)、xls构造与查询工具
 * 
 */
public abstract class ImportTestSupport {

    protected static final DataSource DATA_SOURCE = new DriverManagerDataSource(
            "jdbc:mariadb://localhost:3306/excel_import?user=excel&password=excel");

    protected final JdbcTemplate jdbc = new JdbcTemplate(DATA_SOURCE);

    protected final ExcelImportSupportImpl importer = new ExcelImportSupportImpl();

    @Before
    public void setUpImporter() {
        importer.setDataSource(DATA_SOURCE);
        // The path is relative to the working directory, so the tests find their configs only when
        // run from the project root.
        importer.setImportXmlRootPath(new File("src/test/resources/config").getAbsolutePath());
    }

    protected void execute(String... sqls) {
        for (String sql : sqls) {
            jdbc.execute(sql);
        }
    }

    /**
     * 构造xls文件: 参数依次为sheet名和该sheet的行(第一行为标题)
     */
    protected static InputStream xls(Object... sheetsAndRows) throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        // The arguments must alternate between a String sheet name and its String[][] rows; an odd
        // argument count fails at index s + 1, and a wrong type fails the cast.
        for (int s = 0; s < sheetsAndRows.length; s += 2) {
            HSSFSheet sheet = wb.createSheet((String) sheetsAndRows[s]);
            String[][] rows = (String[][]) sheetsAndRows[s + 1];
            for (int r = 0; r < rows.length; r++) {
                HSSFRow row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // Every cell is written as a string, so numbers and dates reach the importer
                    // as text cells.
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * 查询结果: 列以","分隔, 行以"|"分隔
     */
    protected String rows(String sql) {
        final StringBuilder out = new StringBuilder();
        jdbc.query(sql, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                // For two rows (1, m1) and (2, m2) this gives 1,m1|2,m2; an SQL NULL comes back
                // from getString as null and is appended as the text null, as in D1,null.
                out.append(out.length() > 0 ? "|" : "");
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    out.append(c > 1 ? "," : "").append(rs.getString(c));
                }
            }
        });
        return out.toString();
    }

}
