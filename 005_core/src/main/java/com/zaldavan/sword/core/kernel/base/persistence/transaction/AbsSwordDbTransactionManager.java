/*
 * Base for transaction managers that stores the data source name given at construction and holds a
 * connection field for subclasses to use.
 */
package com.zaldavan.sword.core.kernel.base.persistence.transaction;

import com.zaldavan.sword.core.kernel.base.persistence.database.handler.ISwordDbConnection;

/**
 * 事务管理器
 */
public abstract class AbsSwordDbTransactionManager implements ISwordDbTransactionManager {

	/**数据源名称*/
	protected final String dsName;
	
	/**数据库连接*/
	protected ISwordDbConnection connection;
	
	public AbsSwordDbTransactionManager(String dsName){
		this.dsName = dsName;
	}
}
