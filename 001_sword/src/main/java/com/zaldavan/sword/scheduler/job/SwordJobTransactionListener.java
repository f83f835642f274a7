/*
 * Commits or rolls back the database work that a Quartz job run did through the running thread's
 * session, once the run ends. Only jobWasExecuted has work to do. It skips the run when the
 * session has no transaction manager or no persistence manager is set. Otherwise it calls cancel
 * on the resource manager with a wrapping exception if the job threw, and release if it did not.
 * Errors from either branch are logged and never passed back to Quartz.
 */
package com.zaldavan.sword.scheduler.job;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * 任务运行结束时提交本次运行在数据库上的操作(如存储过程任务调用的存储过程、本地目标服务的写操作)并关闭连接;
 * 任务抛出异常时回滚这些操作.
 * 任务代理在运行线程的会话中直接使用持久层, 没有服务调用的事务边界; 在scheduler-config.xml中配置为Quartz的任务监听器.
 */
public class SwordJobTransactionListener implements JobListener {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordJobTransactionListener.class);

	public String getName() {
		// Quartz keys listeners by this name, so it must differ from the name of every other
		// registered job listener.
		return "SwordJobTransactionListener";
	}

	public void jobToBeExecuted(JobExecutionContext context) {
	}

	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		// 本次运行没有使用数据库时会话中没有事务管理器
		if (SwordServerContext.getSession().getTransactionManager() == null || SwordComponentRef.persistenceManager == null) {
			return;
		}
		try {
			if (jobException != null) {
				SwordBaseCheckedException ex = new SwordBaseCheckedException("任务" + context.getJobDetail().getKey() + "运行出错, 回滚其数据库事务", jobException);
				// Whatever cancel gathers on ex is read back through getAllExceptions, and a
				// non-null result is logged as a rollback failure.
				SwordComponentRef.persistenceManager.getResourceManager().cancel(null, null, ex);
				if (ex.getAllExceptions() != null) {
					log.error("回滚任务" + context.getJobDetail().getKey() + "的数据库事务时出错", ex);
				}
			} else {
				SwordComponentRef.persistenceManager.getResourceManager().release(null, null);
			}
		} catch (SwordBaseCheckedException e) {
			log.error("提交任务" + context.getJobDetail().getKey() + "的数据库事务时出错", e);
		}
	}
}
