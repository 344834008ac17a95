/*
 * Builds an xls file in memory with a title row, a data row of mixed cell types, a missing row 2
 * and a sparse row 3, then reads it back through ExcelReader.
 */
package org.sytevio.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * 任务8: 通过ExcelReader读取xls
 * 
 */
public class ExcelReaderTest {

    @Test
    public void readsSheetsRowsAndCellsAsStrings() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("数据");
        wb.createSheet("其他");
        HSSFRow title = sheet.createRow(0);
        String[] titles = { "名称", "数量", "日期", "公式", "布尔" };
        for (int c = 0; c < titles.length; c++) {
            title.createCell(c).setCellValue(titles[c]);
        }
        HSSFRow row = sheet.createRow(1);
        row.createCell(0).setCellValue("a");
        row.createCell(1).setCellValue(3.0);
        HSSFCellStyle dateStyle = wb.createCellStyle();
        dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
        row.createCell(2).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"));
        row.getCell(2).setCellStyle(dateStyle);
        row.createCell(3).setCellFormula("B2*2");
        row.createCell(4).setCellValue(true);
        sheet.createRow(3).createCell(1).setCellValue(1.25);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        ExcelReader reader = new ExcelReader(new ByteArrayInputStream(out.toByteArray()));
        // Sheet indexes start at 0, and an unknown sheet name gives -1.
        assertEquals(1, reader.getSheetNumByName("其他"));
        assertEquals(-1, reader.getSheetNumByName("无"));
        assertEquals(2, reader.getSheetCount());
        assertEquals(3, reader.getRowCount(0));
        // The number 3.0 is read as 3, the date cell as yyyy-MM-dd, the formula cell as its
        // formula text rather than its result, and the boolean as true.
        String[] first = { "a", "3", "2020-01-02", "B2*2", "true" };
        assertArrayEquals(first, reader.readExcelLine(0, 1));
        assertEquals("1.25", reader.readStringExcelCell(0, 3, 1));
        assertEquals("3", reader.readStringExcelCell(row.getCell(1)));

        List<String[]> all = reader.getRowList(0, 1);
        assertEquals(3, all.size());
        // getRowList from row 1 gives three entries, with null for the missing row 2.
        assertNull(all.get(1));
        // getRowExcelList skips rows that do not exist, so it returns two arrays, and in row 3
        // only column 1 holds a value.
        List<String[]> present = reader.getRowExcelList(0, 1, 6);
        assertEquals(2, present.size());
        assertArrayEquals(first, present.get(0));
        assertEquals("1.25", present.get(1)[1]);
    }

}
