/*
 * Runs a named service either on a dedicated thread pool or directly in the caller's thread. The
 * pool is used only when the engine is running and the session's SwordAsyncServiceJobIndex has a
 * free permit; otherwise a SwordSyncServiceJob is returned. startEngine must run first to create
 * the pool, and stopEngine shuts it down. The permit taken here is given back by
 * SwordAsyncServiceProcesser when the job finishes, or by this class if submission fails.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;

import java.util.UUID;

public class SwordAsyncServiceEngine {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordAsyncServiceEngine.class);
	/**
	 * 异步服务执行引擎名称
	 */
	public final String ASYNC_SERVICE_ENGINE_NAME = "SwordAsyncServiceEngine";
	/**
	 * 异步服务的并行度
	 */
	private int asyncServiceParallel;
	
	
	/**
	 * 引擎是否运行
	 */
	private boolean isRunning;
	
	/**
	 * 启动异步服务执行引擎
	 */
	public void startEngine(int asyncServiceParallel) throws SwordBaseCheckedException {
		// The pool is created only on the first start; a later call with a different parallelism
		// is ignored and keeps the old value.
		if(isRunning() == false) {
			log.info("初始化异步服务执行引擎，初始并行度:" + asyncServiceParallel);
			this.asyncServiceParallel = asyncServiceParallel;
			// 创建特定的线程池
			SwordThreadPoolManager.newCachedThreadPool(ASYNC_SERVICE_ENGINE_NAME, ASYNC_SERVICE_ENGINE_NAME, asyncServiceParallel, null);
		}
		// Set on every call, whether or not the pool was just created.
		isRunning = true;
	}
	
	/**
	 * 关闭异步服务执行引擎
	 */
	public void stopEngine(boolean now) {
		// 引擎不在运行则直接返回
		if(isRunning() == false) {
			return;
		}
		log.info("开始停止AsynchronismServiceEngine组件");
		// Cleared before shutdown so that calls arriving during shutdown fall back to synchronous
		// jobs instead of submitting to a closing pool.
		isRunning = false;
		SwordThreadPoolManager.shutdown(ASYNC_SERVICE_ENGINE_NAME, now);
	}
	
	/**
	 * 调用异步服务
	 */
	public ISwordASyncJob asyncServiceCall(String serviceName, Object[] args,
			ISwordASyncServiceCallbackProcesser callback, boolean isLocalService, boolean hasReturnValue) throws SwordBaseCheckedException {
		ISwordASyncJob job = null;
		if(isRunning() == true) {
			// 在此子会话中看是否可以进行异步调用
			SwordAsyncServiceJobIndex asjIndex = SwordServerContext.getSession().getAsyncServiceJobIndex();
			// tryAcquire never blocks: with a cap of 5, a sixth concurrent call in the same
			// session gets a synchronous job instead.
			if(asjIndex.tryAcquire()) {
				String jobId = UUID.randomUUID().toString();
				SwordServerContext.getSession().setHasAsyncServiceCall();
				// The worker thread gets a copy of the session data, which the processor binds to
				// that thread before calling the service.
				job = new SwordAsyncServiceJob(jobId, serviceName, args, isLocalService, hasReturnValue, callback, SwordSessionUtils.copySessionData());
				// The job is indexed before it is submitted, so the processor's
				// unASyncServiceIndex always finds it; if submission throws, both the index entry
				// and the permit are undone.
				try {
					// 将此Job添加到索引中
					SwordServerContext.getSession().getAsyncServiceJobIndex().indexASyncService(jobId, job);
					// 向引擎中提交任务
					SwordThreadPoolManager.execute(ASYNC_SERVICE_ENGINE_NAME, (SwordAsyncServiceJob)job);
				} catch(Throwable ex) {
					SwordServerContext.getSession().getAsyncServiceJobIndex().unASyncServiceIndex(jobId);
					asjIndex.release();
					throw new SwordBaseCheckedException(2000010073, ex);
				}
			} else {
				// canASyncCall false means the job is not put in the sync index, and its
				// constructor runs the service, so the caller blocks here.
				job = new SwordSyncServiceJob(null, serviceName, args, isLocalService, hasReturnValue, callback, false);
			}
		} else {
			job = new SwordSyncServiceJob(null, serviceName, args, isLocalService, hasReturnValue, callback, false);
		}

		return job;
	}

	/**
	 * @return the asyncServiceParallel
	 */
	public int getAsyncServiceParallel() {
		return asyncServiceParallel;
	}
	
	public boolean isRunning() {
		return isRunning;
	}
}
