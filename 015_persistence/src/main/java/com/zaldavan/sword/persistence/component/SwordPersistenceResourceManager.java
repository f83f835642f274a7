/*
 * Ties database transactions to each request on the current session. application gives the session
 * a new SwordTransactionManager, optionally wrapping a UserTransaction passed in the parameters.
 * release commits every transaction manager it has collected, and cancel rolls them back. Both
 * keep going past a failing manager, so the others still get their turn, and both clear the
 * collection at the end.
 */
package com.zaldavan.sword.persistence.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.persistence.database.transaction.SwordTransactionManager;

import java.sql.SQLException;
import java.util.Map;

import javax.transaction.UserTransaction;

/**
 * <p>
 * <b>文件：</b>SwordPersistenceResourceManager.java<br>
 * <b>描述：</b>数据持久层的资源管理器<br>
 * </p>
 */
public class SwordPersistenceResourceManager implements ISwordResourceManager{

	public String getName() {
		return "PersistenceResourceManager";
	}
	/**
	 * <p>
	 * <b>描述：</b>为当前会话设置SwordTransactionManager作为事务管理器，
	 * 	<li>1.参数中未提供UserTransaction引用时，新建不关联UserTransaction的SwordTransactionManager，</li>
	 * 	<li>2.参数中提供了UserTransaction引用时，新建关联该UserTransaction的SwordTransactionManager</li>
	 * </p>
	 * @see com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager#application(com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest, java.util.Map)
	 */
	public void application(IMediationRequest req,Map<String, Object> parameter) throws SwordBaseCheckedException {
		if(parameter!= null){
			// A non-null value must be a UserTransaction or the cast below throws
			// ClassCastException. A null map or a missing key gives a manager with no
			// UserTransaction.
			Object userTransaction = parameter.get("sword_user_transaction");
			if(userTransaction == null){
				SwordServerContext.getSession().setTransactionManager(new SwordTransactionManager(null));
			}else{
				SwordServerContext.getSession().setTransactionManager(new SwordTransactionManager((UserTransaction)userTransaction));
			}
		}else{
			SwordServerContext.getSession().setTransactionManager(new SwordTransactionManager(null));
		}
	}
	/**
	 * <p>
	 * <b>描述：</b>在整个请求结束时，自动提交数据库事务
	 * </p>
	 * @see com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager#release(com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest, java.util.Map)
	 */
	@Override
	public void release(IMediationRequest req,Map<String, Object> parameter) throws SwordBaseCheckedException {
		Map<String, ISwordDbTransactionManager> allTransactionManagers = SwordServerContext.getSession().getTransactionManager().getAllTransactionManagers();
		SwordBaseCheckedException subEx = null;
		try {
			for (ISwordDbTransactionManager transactionManager : allTransactionManagers.values()) {
				try {
					// Failures are caught per manager so the loop continues. The first failure
					// creates the aggregate with that cause, and every failure, the first
					// included, is added as a child that names the data source when a connection
					// exists.
					transactionManager.commit(true);
				} catch (SQLException e) {
					if (subEx == null) {
						subEx = new SwordBaseCheckedException("提交数据库事务时发生错误", e);
					}
					if(transactionManager.getConnection()!=null){
						subEx.addException(new SwordBaseCheckedException("向数据库"+transactionManager.getConnection().getDataSource().getDataSourceDescriptor().getDsName()+"提交数据时发生错误", e));
					}else{
						subEx.addException(new SwordBaseCheckedException("默认数据库事务管理器提交事务时发生异常", e));
					}

				}
			}
		} finally {
			// Cleared in finally, so the map is emptied even when a commit throws an unchecked
			// exception.
			allTransactionManagers.clear();
		}
		if (subEx != null) {
			// Thrown only after every manager has been tried and the map cleared.
			throw subEx;
		}
	}
	/**
	 * <p>
	 * <b>描述：</b>在发现未处理异常时，统一回滚该会话期间的所有事务
	 * </p>
	 * @see com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager#cancel(com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest, java.util.Map, com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException)
	 */
	@Override
	public void cancel(IMediationRequest req,Map<String, Object> parameter, SwordBaseCheckedException e) throws SwordBaseCheckedException {
		Map<String, ISwordDbTransactionManager> allTransactionManagers = SwordServerContext.getSession().getTransactionManager().getAllTransactionManagers();
        SwordBaseCheckedException subEx = null;
    	try{
        	for(ISwordDbTransactionManager transactionManager:allTransactionManagers.values()){
        	    try {
					transactionManager.rollback(true);
				} catch (SQLException e1) {
					// This aggregate has no cause of its own. It is not thrown: it goes to the
					// parameter e below, which is why the caught exception is named e1.
					if(subEx==null)subEx = new SwordBaseCheckedException("回滚数据库事务时发生错误");
					if(transactionManager.getConnection()!=null){
						subEx.addException(
		    					new SwordBaseCheckedException("回滚数据库"
		    							+transactionManager.getConnection().getDataSource().getDataSourceDescriptor().getDsName()
		    							+"提交的操作时发生错误", e1));
					}else{
						subEx.addException(new SwordBaseCheckedException("默认数据库事务管理器回滚事务时发生异常", e1));
					}
				}
        	}
    	}finally{
    		allTransactionManagers.clear();
    	}
    	if(subEx!=null){
    		// Rollback errors are attached to the exception that triggered cancel, so cancel
    		// itself returns normally.
    		e.addException(subEx);
    	}
	}
}
