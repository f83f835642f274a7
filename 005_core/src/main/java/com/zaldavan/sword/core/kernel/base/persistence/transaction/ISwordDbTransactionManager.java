package com.zaldavan.sword.core.kernel.base.persistence.transaction;

import java.sql.SQLException;

/**
 * 事务管理器接口
 */
public interface ISwordDbTransactionManager {

	/**
	 * 开始事务
	 * 
	 * @throws SQLException
	 */
	void begin() throws SQLException;

	/**
	 * 提交事务
	 * 
	 * @throws SQLException
	 */
	void commit(boolean closeConnection) throws SQLException;

	/**
	 * 回滚事务
	 * 
	 * @throws SQLException
	 */
	void rollback(boolean closeConnection) throws SQLException;
}
