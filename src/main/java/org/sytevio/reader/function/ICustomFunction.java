package org.sytevio.reader.function;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 自定义函数类,用于Excel导入时转码
 *
 */
public interface ICustomFunction {

    /**
     * 转码方法
     * 
     * @param value
     * @return
     */
    public String calc(String value);
    /**
     * 转码方法,用于函数参数传入场景
     * 
     * @param value 主键值
     * @param paramsList 其他查询字段
     * @return
     */
    
    public String calc(String value,List<String> paramsList);
    /**
     * 设置JdbcTemplate对象
     * @param jdbcTemplate
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate);
    
    /**
     * 设置HttpServletRequest对象
     * @param request
     */
    public void setHttpServletRequest(HttpServletRequest request);
    
    /**
     * 获取自定义校验返回值
     * @return String
     */
    public String getValidResult();
}
