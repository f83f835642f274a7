package com.zaldavan.sword.core.kernel.base.persistence.database;

import java.sql.SQLException;

/**
 * 持久化会话管理器
 */
public interface ISwordPersistSessionManager {
	
	
    /**
     * Description : 根据数据源名称取得或创建持久化会话
     * @param dataSourceName 数据源名称
     * @param readOnly 是否只读
	 * @return ISwordPersistSession
	 */
	public ISwordPersistSession getOrCreateSwordPersistSession(String dataSourceName, boolean readOnly) ;

	/**
     * Description : 释放所有资源
     *
	 */
	public void releaseAll() ;
	
	/**
     * Description : 事务提交
     *
     * @throws SQLException
	 */
	public void commitAll()  throws SQLException;
	
	/**
     * Description : 事务回滚
     *
     * @throws SQLException
	 */
	public void rollbackAll() throws SQLException;

}
