/*
 * Tracks only a begun flag: begin marks the transaction open, and commit or rollback, once begun,
 * just close the connection through clear() without committing or rolling back through it;
 * enforcement is ignored.
 */
package com.zaldavan.sword.persistence.database.transaction;

import java.sql.SQLException;

public class SwordContainerTransactionManager extends SwordLocalTransactionManager {

	public SwordContainerTransactionManager(String dsName) {
		super(dsName);
	}

	/**
	 * 开启事务
	 */
	public void begin() throws SQLException {
		isBegin = true;
	}

	/**
	 * 提交事务
	 */
	public void commit(boolean enforcement) throws SQLException {
		if (!isBegin)
			return;
		clear();
	}

	/**
	 * 回滚事务
	 */
	public void rollback(boolean enforcement) throws SQLException {
		if (!isBegin)
			return;
		clear();
	}
}
