package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

import com.zaldavan.sword.core.kernel.base.persistence.transaction.ISwordDbTransactionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 描述:数据库连接接口
 */
public interface ISwordDbConnection extends Connection {
	
    /**
     * 平台管理下的连接信息ID
     *
     * @return Connection ID
     */
	public int getID();

    /**
     * 连接所属数据源
     *
	 * @return Current DataSource
     */
	public ISwordDataSource getDataSource();

    /**
     * 是否为JNDI数据源的连接
     *
	 * @return If this jndi connection
     */
	public boolean isJndiDsConnection();

    /**
     * 返回平台的事务管理器
     *
	 * @return platform transaction manager
     */
	public ISwordDbTransactionManager getTransactionManager();
	
	/**
	 * 取得普通不带预处理参数的语句处理器
	 * 
	 * @return statement
	 * @throws SQLException
	 */
	public Statement createStatement(String sql) throws SQLException;

    /**
     * Description : 数据库连接是否已变更数据
     *
	 * @return true/false
     */
	public boolean isDataChanged();

    /**
     * 标识当前数据库连接有变更数据
     * 
     */
	public void dataChanged();
	
	/**
	 * 标识当前数据库连接的数据变更提交数据库完毕
	 * 
	 */
	public void dataNoChanged();

}
