/*
 * Runs a transaction directly on the inherited connection: begin turns auto-commit off, commit or
 * rollback ends it, and clear() then closes and drops the connection. The volatile,
 * package-visible isBegin flag makes repeated begins and commits or rollbacks outside a
 * transaction no-ops. Because clear() nulls the connection, a connection must be assigned again
 * before each new begin.
 */
package com.zaldavan.sword.persistence.database.transaction;

import com.zaldavan.sword.kernel.base.persistence.transaction.AbsSwordDbTransactionManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.sql.SQLException;

public class SwordLocalTransactionManager extends
		AbsSwordDbTransactionManager {

	private SwordLogUtils log = SwordLogUtils.getLogger(SwordLocalTransactionManager.class);

	volatile boolean isBegin = false;

	public SwordLocalTransactionManager(String dsName) {
		super(dsName);
	}

	/**
	 * 开启事务
	 */
	public synchronized void begin() throws SQLException {
		if (isBegin)
			return;
		// Needs a non-null connection, since getID() is called before auto-commit is switched off.
		log.info("开启数据源" + dsName + "的数据库连接" + connection.getID() + "的事务");
		connection.setAutoCommit(false);
		log.debug("数据库连接" + connection.getID() + "的事务成功启动");
		isBegin = true;
	}

	/**
	 * 提交事务
	 */
	public synchronized void commit(boolean enforcement) throws SQLException {
		if (!isBegin)
			return;
		try {
			log.info("提交数据源" + dsName + "的数据库连接" + connection.getID() + "的事务");
			connection.commit();
			log.debug("数据库连接" + connection.getID() + "的事务成功提交");
		} finally {
			// Runs even if commit throws, so a failed commit still closes the connection and ends
			// the transaction.
			clear();
		}
	}

	/**
	 * 回滚事务
	 */
	public synchronized void rollback(boolean enforcement) throws SQLException {
		if (!isBegin)
			return;
		try {
			log.info("回滚数据源" + dsName + "的数据库连接" + connection.getID() + "的事务");
			connection.rollback();
			log.debug("数据库连接" + connection.getID() + "的事务成功回滚");
		} finally {
			clear();
		}
	}

	/**
	 * 清除当前的连接属性
	 * 
	 * @throws SQLException
	 */
	void clear() throws SQLException {
		try {
			if (connection != null) {
				log.info("关闭数据源" + dsName + "的数据库连接" + connection.getID());
				connection.close();
			}
		} finally {
			// The reset sits in finally so a failing close still leaves the manager ready for a
			// new begin.
			connection = null;
			isBegin = false;
		}
	}
}
