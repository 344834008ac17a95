/*
 * Command-line runner that takes a JDBC URL, an Excel file and a config file, then imports the
 * Excel file and prints the result, the progress and the status.
 */
package org.sytevio.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.sytevio.importer.impl.ExcelImportSupportImpl;

/**
 * 导入示例: ImportExample jdbcUrl excel文件 配置文件
 * 
 */
public class ImportExample {

    public static void main(String[] args) throws Exception {
        ExcelImportSupportImpl importer = new ExcelImportSupportImpl();
        importer.setDataSource(new DriverManagerDataSource(args[0]));
        // The config path is made absolute so that getParent gives a directory even for a bare
        // file name; that directory becomes the root path, and only the file name is passed to
        // importExcel.
        File config = new File(args[2]).getAbsoluteFile();
        importer.setImportXmlRootPath(config.getParent());
        InputStream input = new FileInputStream(args[1]);
        try {
            System.out.println(importer.importExcel(input, config.getName()));
        } finally {
            input.close();
        }
        System.out.println(importer.getImportProcess());
        System.out.println(importer.getImportStatus());
    }

}
