package org.sytevio.reader.validate;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 自定义校验类,用于Excel导入时校验
 *
 */
public interface ICustomValidate {

    /**
     * 自定校验方法
     * 
     * @param value
     * @return boolean
     */
    public boolean validate(String value);
    
    /**
     * 自定校验方法,用于函数参数场景
     * @param value 校验键值
     * @param paramsList 校验所需字段
     * @return boolean
     */
    public boolean validate(String value,List<String> paramsList);
    
    /**
     * Dependencies are injected through setters, so they must be set before validate is called if
     * the check queries the database.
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
