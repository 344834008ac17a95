package org.sytevio.importer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.sytevio.reader.castor.Sheet;

/**
 * Contract for one Excel import run; the status, process and sheet getters describe the most
 * recent importExcel call, so results are only meaningful after it returns.
 */
public interface IExcelImportSupport {
	
	/**
	 * 执行excel文件的导入操作
	 * @param ins excel文件流
	 * @param filename excel文件
	 * @return 任务是否执行成功
	 * @throws IOException 读取文件发生异常时抛出异常
	 */
	public boolean importExcel(InputStream ins,String filename)throws IOException;
	
	/**
	 * 执行excel文件的导入操作
	 * @param request 当前请求
	 * @param ins excel文件流
	 * @param filename excel文件
	 * @return 任务是否执行成功
	 * @throws IOException 读取文件发生异常时抛出异常
	 */
	public boolean importExcel(HttpServletRequest request, InputStream ins, String filename)throws IOException;
	
	/**
	 * 获取本次导入任务状态
	 * @return 导入失败时返回错误信息，成功时返回导入成功信息
	 */
	public String getImportStatus();
	/**
	 * 获取本次导入任务执行过程
	 */
	public String getImportProcess();

	/**
	 * 获取本次导入任务内容
	 * @return 程序执行完成后返回导入内容，可用于报表导出等
	 */
	public List<Sheet> getMasterSheetList();
	
	/**
	 * 获取本次导入任务的所有sheet页内容
	 * @return 程序执行完成后返回导入内容，可用于报表导出等
	 */
	public List<Sheet> getSheetList();
}
