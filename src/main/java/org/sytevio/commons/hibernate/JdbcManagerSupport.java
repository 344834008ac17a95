package org.sytevio.commons.hibernate;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * JDBC数据访问支持类,调用方通过setDataSource传入数据源
 * 
 */
public abstract class JdbcManagerSupport extends JdbcDaoSupport {

}
