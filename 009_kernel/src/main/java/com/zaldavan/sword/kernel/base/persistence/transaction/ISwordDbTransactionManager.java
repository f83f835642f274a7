package com.zaldavan.sword.kernel.base.persistence.transaction;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDbConnection;

import java.sql.SQLException;

/**
 * @description 多数据源事务管理接口
 */
public interface ISwordDbTransactionManager {

	/**
	 * 开启事务
	 * @throws SQLException
	 */
	public void begin() throws SQLException;

	/**
	 * 提交事务
	 * @param force 是否强制刷新缓存再提交数据
	 * @throws SQLException 
	 */
	public void commit(boolean force) throws SQLException;

	/**
	 * 回滚事务
	 * @param force 是否强制
	 * @throws SQLException
	 */
	public void rollback(boolean force) throws SQLException;

	/**
	 * 设置数据库链接
	 * @param connection
	 */
	void setConnection(ISwordDbConnection connection);

	/**
	 * 获取数据库链接
	 * @return
	 */
	ISwordDbConnection getConnection();
}
