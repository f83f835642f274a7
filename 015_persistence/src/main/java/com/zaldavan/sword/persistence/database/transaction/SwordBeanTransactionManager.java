/*
 * Runs a JTA-style transaction for one data source through one of three routes chosen at
 * construction: delegating to a shared manager, using a given UserTransaction, or looking one up
 * through JNDI on the first begin. begin, commit and rollback are synchronized and keyed on the
 * inherited isBegin flag, so calls made before begin do nothing. Commit and rollback both end in
 * clear(), which closes the inherited connection and resets isBegin even when the commit or
 * rollback fails.
 */
package com.zaldavan.sword.persistence.database.transaction;

import com.zaldavan.sword.kernel.base.persistence.transaction.AbsSwordDbTransactionManager;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class SwordBeanTransactionManager extends SwordLocalTransactionManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordBeanTransactionManager.class);

	private AbsSwordDbTransactionManager sharedUserTransaction = null;
	private UserTransaction userTransaction = null;
	private String transactionUrl=null;
	
	/**
	 * These flags are reset only when begin starts a new transaction, not by clear, so after a commit
	 * a later commit in that transaction reaches userTransaction only when enforcement is true.
	 */
	private boolean commited = false; //用于辅助判断当前事务是否已经提交过, 提交标志
	private boolean rollbaked = false; //用于辅助判断当前事务是否已经回滚过, 回滚标志

	public SwordBeanTransactionManager(String dsName,String transactionUrl) {
		super(dsName);
		this.transactionUrl = transactionUrl;
	}
	/**
	 * @param dsName
	 * @param userTransaction 事务对象
	 */
	public SwordBeanTransactionManager(String dsName,UserTransaction userTransaction) {
		super(dsName);
		this.userTransaction = userTransaction;
	}
	/**
	 * @param dsName
	 * @param sharedUserTransaction 共享的事务管理器
	 */
	public SwordBeanTransactionManager(String dsName,ISwordDbTransactionManager sharedUserTransaction) {
		super(dsName);
		this.sharedUserTransaction = (AbsSwordDbTransactionManager) sharedUserTransaction;
	}

	/**
	 * 开启事务
	 */
	public synchronized void begin() throws SQLException {
		// A second begin while a transaction is open is ignored rather than nested.
		if (isBegin) return;
		try {
			if(sharedUserTransaction != null){
				sharedUserTransaction.begin();
			}else{
				if(userTransaction == null){//通过JNDI查找事务
					try {
						// A null or empty URL falls back to the default JNDI name; the found
						// object is kept in userTransaction, so the lookup runs only once per
						// manager.
						if(transactionUrl == null || "".equals(transactionUrl)){
							transactionUrl = "javax.transaction.UserTransaction";
						}
						userTransaction = (UserTransaction)new InitialContext().lookup(transactionUrl);
					} catch (NamingException ex) {
						throw new SQLException("查找JNDI事务管理器时发生错误", ex);
					}
					log.info("开启JNDI数据库连接池"+dsName+"的数据库事务");
				}

				if(connection == null){
					log.info("默认数据库事务管理器-启动事务");
				}
				userTransaction.begin();
			}
			// Reached only when begin succeeded, so a failed lookup or begin leaves the manager
			// unbegun and later commit or rollback calls return at once.
			isBegin = true;
			commited = false;
			rollbaked = false;
		} catch (NotSupportedException ex) {
			throw new SQLException("不支持的事务类型", ex);
		} catch (SystemException ex) {
			throw new SQLException("查找JNDI事务管理器时发生系统级错误", ex);
		}
	}

	/**
	 * 提交事务
	 */
	public synchronized void commit(boolean enforcement) throws SQLException {
		if (!isBegin) return;
		try {
			if(sharedUserTransaction != null ){
				log.info("默认数据库事务管理器-提交事务并关闭数据库连接池"+dsName+"的数据库连接");
				// The shared manager is always called with enforcement false, whatever this call
				// received.
				sharedUserTransaction.commit(false);
			}else{
				// Without enforcement a repeated commit on the same transaction is skipped; the
				// condition reduces to !commited || enforcement.
				if(!commited || (commited && enforcement)){
					if(connection!=null)
						log.info("提交并关闭JNDI数据库连接池"+dsName+"的数据库连接"+connection.getID()+"及其事务");
					userTransaction.commit();
				}
			}
			commited=true;
		} catch (SQLException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new SQLException("进行事务提交时发生错误", ex);
		} finally {
			clear();
		}
	}

	/**
	 * 回滚事务
	 */
	public synchronized void rollback(boolean enforcement) throws SQLException {
		if (!isBegin) return;
		try {
			if(sharedUserTransaction != null){
				log.info("默认数据库事务管理器-回滚事务并关闭数据库连接池"+dsName+"的数据库连接");
				sharedUserTransaction.rollback(false);
			}else{
				// Same guard as commit: a repeated rollback reaches userTransaction only when
				// enforcement is true.
				if(!rollbaked || (rollbaked && enforcement)){
					if(connection!=null)
						log.info("回滚并关闭JNDI数据库连接池"+dsName+"的数据库连接"+connection.getID()+"及其事务");
					userTransaction.rollback();
				}
			}
			rollbaked=true;
		} catch (SQLException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new SQLException("进行事务回滚时发生错误", ex);
		} finally {
			clear();
		}
	}
}
