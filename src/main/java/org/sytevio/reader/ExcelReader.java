/*
 * Wraps a legacy .xls workbook read from a stream and turns its cells into strings, one cell, one
 * row or a range of rows at a time. Row reads go through readExcelLine, which sizes each row by
 * the header row and fills it cell by cell through readStringExcelCell; getRowList and
 * getRowExcelList repeat that over row ranges. Bounds come from getRowCount, which gives the last
 * zero-based row index, so loops include it. The sheet and row fields are overwritten by every
 * read, and the deprecated overloads fall back to sheet 0 through the sheetNum field.
 */
package org.sytevio.reader;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 读取Excel工具类
 * 
 */
public class ExcelReader {
    public ExcelReader(InputStream input) throws IOException {
        // Parses the whole stream into an HSSF workbook up front, so later reads need no stream;
        // input that is not an .xls document fails here with an exception.
        wb = new HSSFWorkbook(new POIFSFileSystem(input));
    }

    /**
     * 通过sheetname获得当前sheet的序号
     * 
     * @param sheetName
     * @return
     */
    public int getSheetNumByName(String sheetName) {
        if (wb == null) {
            System.out.println("=============>WorkBook为空");
            return -1;
        }

        // POI returns -1 when no sheet has this name, so callers get -1 both for a missing name
        // and for a missing workbook.
        return wb.getSheetIndex(sheetName);
    }

    /**
     * 获取当前WorkBook中Sheet数量
     * 
     * @return
     */
    public int getSheetCount() {
        // A null workbook throws rather than returning -1.
        return wb.getNumberOfSheets();
    }
    
    /**
     * 获取当前Sheet的行数(注意:当前默认sheetNum为默认值)
     * 
     * @return
     */
    @Deprecated
    public int getRowCount() {
        // Nothing in the class assigns sheetNum, so this always measures sheet 0.
        return getRowCount(sheetNum);
    }

    /**
     * 获取当前Sheet的行数
     * 
     * @return
     */
    public int getRowCount(int sheetNum) {
        if (wb == null) {
            System.out.println("=============>WorkBook为空");
            return -1;
        }

        // The range check avoids the exception getSheetAt throws for a bad index and turns it into
        // the -1 result below.
        HSSFSheet sheet = sheetNum >= 0 && sheetNum < wb.getNumberOfSheets() ? wb.getSheetAt(sheetNum) : null;
        if (sheet == null) {
            System.out.println("=============>Sheet不存在");
            return -1;
        }

        // getLastRowNum is zero-based: rows 0 to 4 give 4, while an empty sheet and a sheet
        // holding only row 0 both give 0, which is why getRowList checks row 0 separately.
        return sheet.getLastRowNum();
    }
    
    /**
     * 读取Excel的某一行字符串类型的内容(注意:当前默认sheetNum为默认值)
     * 
     * @param rowNum
     * @return
     */
    @Deprecated
    public String[] readExcelLine(int rowNum) {
        return readExcelLine(sheetNum, rowNum);
    }

    /**
     * 读取Excel的某一行字符串类型的内容
     * 
     * @param rowNum
     * @return
     */
    public String[] readExcelLine(int sheetNum, int rowNum) {
        // Valid rows are 0 to getRowCount inclusive; a missing sheet gives -1, so every rowNum
        // fails the upper check and null is returned.
        if (sheetNum < 0  || rowNum < 0 || rowNum > getRowCount(sheetNum))
            return null;

        String[] strExcelLine = null;
        try {
            sheet = wb.getSheetAt(sheetNum);
            row = sheet.getRow(rowNum);
            if (row == null) {
                System.out.println("=============>行为空或不存在");
                return null;
            }

            // The width comes from header row 0's defined cells, not from the row being read: a
            // header with 6 defined cells gives 6 strings per row and later cells are dropped. If
            // row 0 is absent, the exception is caught below and null is returned.
            int cellCount = sheet.getRow(0).getPhysicalNumberOfCells();

            strExcelLine = new String[cellCount];

            for (int i = 0; i < cellCount; i++) {
                // The three-argument readStringExcelCell looks up the sheet and row again for each
                // cell.
                strExcelLine[i] = readStringExcelCell(sheetNum, rowNum, i);
            }
        } catch (Exception e) {
            logger.error("系统：" + "excelReader:" + e.getMessage() + ";" + e.fillInStackTrace());
        }

        // Null when the row is missing, the arguments are out of range, or an exception occurred
        // before the array was created.
        return strExcelLine;
    }
    
    /**
     * 读取Excel中当前Sheet(注意:当前默认sheetNum为默认值)读取某一行中的某列，参数为列(注意:当前默认sheetNum为默认值)
     * 
     * @param cellNum
     * @return
     */
    @Deprecated
    public String readStringExcelCell(int cellNum) {
        // Uses the rowNum field, which is never assigned, so this reads row 0 of sheet 0.
        return readStringExcelCell(rowNum, cellNum);
    }

    /**
     * 读取Excel中当前Sheet(注意:当前默认sheetNum为默认值)读取某一行中的某列，参数为行列(注意:当前默认sheetNum为默认值)
     * 
     * @param rowNum
     * @param cellNum
     * @return
     */
    @Deprecated
    public String readStringExcelCell(int rowNum, int cellNum) {
        return readStringExcelCell(sheetNum, rowNum, cellNum);
    }

    /**
     * 读取Excel中当前Sheet读取某一行中的某列，参数为行列
     * 
     * @param rowNum
     * @param cellNum
     * @return
     */
    public String readStringExcelCell(int sheetNum, int rowNum, int cellNum) {
        // Out-of-range arguments give an empty string, but a missing row within range gives null
        // below, so callers must handle both.
        if (sheetNum < 0 || rowNum < 0 || rowNum > getRowCount(sheetNum) || cellNum < 0)
            return "";

        String strExcelCell = "";
        try {
            sheet = wb.getSheetAt(sheetNum);
            row = sheet.getRow(rowNum);

            if (row == null) {
                System.out.println("=============>行为空或不存在");
                return null;
            }
            
            HSSFCell cell = row.getCell(cellNum);
            if (cell != null) {
            	// Dates are detected by the cell style's data-format index, not by the cell type;
            	// a cell with one of the listed indices is formatted as yyyy-MM-dd through
            	// getDateValue whatever its content type.
            	int cellType = cell.getCellStyle().getDataFormat();
            	//判断是否是date类型
            	if(cellType==14||cellType== 178||cellType==180
            			||cellType==181||cellType==182){
            		strExcelCell = getDateValue(cell);
            	}else{
            	switch (cell.getCellType()) {
                case HSSFCell.CELL_TYPE_NUMERIC: 
                	// Drops trailing zeros and keeps at most ten decimals: 42.0 gives "42",
                	// 3.14159 stays "3.14159", and 0.1234567890123 rounds to "0.123456789".
                	strExcelCell = new DecimalFormat("0.##########").format(cell.getNumericCellValue());
                    break;
                case HSSFCell.CELL_TYPE_STRING: {
                    strExcelCell = cell.getRichStringCellValue().toString();
                    break;
                }
                case HSSFCell.CELL_TYPE_FORMULA: {
                    // Yields the formula text, such as "SUM(A1:A3)", not its computed result.
                    strExcelCell = String.valueOf(cell.getCellFormula());
                    break;
                }
                case HSSFCell.CELL_TYPE_BLANK: {
                    // A blank cell's rich text is empty, so this yields "".
                    strExcelCell = String.valueOf(cell.getRichStringCellValue().toString());
                    break;
                }
                case HSSFCell.CELL_TYPE_BOOLEAN: {
                    strExcelCell = String.valueOf(cell.getBooleanCellValue());
                    break;
                }
                case HSSFCell.CELL_TYPE_ERROR: {
                    // Yields the numeric error code as a decimal string, not the error's display
                    // text.
                    strExcelCell = String.valueOf(cell.getErrorCellValue());
                    break;
                }
                default: {
                    strExcelCell = "";
                }
            }
            	}
            }
        } catch (Exception e) {
            // Any exception is logged and the value built so far, initially "", is returned.
            logger.error("系统:" + "excelReader:" + e.getMessage() + ";" + e.fillInStackTrace());
        }

        return strExcelCell;
    }

    /**
     * Converts a cell the caller already holds, with no sheet or row lookup and no date detection;
     * numbers use Double.toString instead of the DecimalFormat above, and boolean, blank and error
     * cells give "".
     */
    public String readStringExcelCell(HSSFCell cell) {
        String strExcelCell = "";
        try {
            switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_NUMERIC: {

                strExcelCell = String.valueOf(cell.getNumericCellValue());
                // 去掉整数末尾的".0"
                if (isNotEmpty(strExcelCell)) {
                    // Only a fractional part that is exactly "0" is cut: 12.0 gives "12", 12.5
                    // stays, and 1.0E10 stays because the text after its last dot is "0E10".
                    int pointLen = strExcelCell.lastIndexOf(".");
                    if (pointLen != -1) {
                        String pointStr = strExcelCell.substring(pointLen + 1, strExcelCell.length());
                        if ("0".equals(pointStr)) {
                            strExcelCell = strExcelCell.substring(0, pointLen);
                        }
                    }
                }
                break;
            }
            case HSSFCell.CELL_TYPE_STRING: {
                strExcelCell = cell.getStringCellValue();
                break;
            }
            case HSSFCell.CELL_TYPE_FORMULA: {
                strExcelCell = cell.getCellFormula();
                break;
            }
            default: {
                strExcelCell = "";
            }
            }
        }

        catch (Exception e) {
            logger.error("获取excel表格值错误：" + e.getMessage() + ";" + e.fillInStackTrace());
            // A null cell throws on getCellType and ends here, so the caller gets "" instead of an
            // exception.
            return "";
        }
        return strExcelCell;
    }

    /**
     * 获取List类型行数据
     * @param sheetNum
     * @param forEachNum
     * @return
     */
    public List<String[]> getRowList(int sheetNum, int forEachNum) {
        List<String[]> list = new ArrayList<String[]>();
        String[] rows;
        int count = getRowCount(sheetNum);
        // A count of 0 can mean an empty sheet or a sheet holding only row 0, so row 0 is checked;
        // a count of -1 for a missing sheet skips the loop.
        if (count > 0 || (count == 0 && wb.getSheetAt(sheetNum).getRow(0) != null)) {
            // forEachNum is the first row index, for example 1 to skip a header; missing rows add
            // null entries, so count 4 with forEachNum 1 gives 4 entries for rows 1 to 4.
            for (int i = forEachNum; i <= count; i++) {
                rows = readExcelLine(sheetNum, i);
                list.add(rows);
            }
        } else {
            return list;
        }

        return list;
    }
    
    /**
     * 获取List类型行数据
     * @param sheetNum
     * @param forEachNum
     * @return
     */
    public List<String[]> getRowExcelList(int sheetNum, int forEachNum, int toEachNum) {
        List<String[]> list = new ArrayList<String[]>();
        String[] rows;
        
        // Both ends are inclusive, and unlike getRowList, missing or unreadable rows are skipped
        // instead of being stored as null, so rows 1 to 10 with row 5 missing give 9 arrays.
        for (int i = forEachNum; i <= toEachNum; i++) {
            rows = readExcelLine(sheetNum, i);
            if(rows != null){
	            list.add(rows);
            }
        }
        
        return list;
    }

    /**
     * 判断是否字符串为非空
     * 
     * @param str
     * @return
     */
    public boolean isNotEmpty(String str) {
        // Whitespace-only text counts as empty: "  " gives false.
        if (str == null || str.trim().length() <= 0)
            return false;
        else
            return true;
    }

    private static String getDateValue(HSSFCell cell) {
		try {
			Date d = cell.getDateCellValue();
			synchronized (DEFAULT_DATE_FORMAT) {
				return DEFAULT_DATE_FORMAT.format(d);
			}
		} catch (Exception e) {
			// A date-formatted cell holding text makes getDateCellValue throw, so the raw text is
			// returned; if that also throws, the caller's catch leaves its result at "".
			return cell.getStringCellValue();
		}
	}
    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every reader, so
     * getDateValue formats under its lock.
     */
    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Set only by the constructor; every read method looks up sheets from it.
     */
    private HSSFWorkbook wb = null;
    /**
     * These hold the sheet and row last looked up; each read overwrites them, so they carry no
     * meaning between calls.
     */
    private HSSFSheet sheet = null;
    private HSSFRow row = null;
    /**
     * These are read only by the deprecated overloads as their default sheet and row, and nothing
     * in the class changes them from 0.
     */
    private int sheetNum = 0;
    private int rowNum = 0;

    /**
     * 日志实例对象
     */
    private static final Log logger = LogFactory.getLog(ExcelReader.class);
}
