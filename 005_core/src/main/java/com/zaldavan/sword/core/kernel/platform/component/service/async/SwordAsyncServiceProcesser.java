/*
 * Runs one service call on a pool thread for SwordAsyncServiceJob. It binds the copied session to
 * the thread, calls the service, and passes the value and any error to the callback when the
 * service has a return value. In all cases it then removes the job from the session's async index
 * and releases its permit, so the engine's permit count and waitAllEnd stay consistent.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.util.concurrent.Callable;

class SwordAsyncServiceProcesser implements Callable<Object>  {
	
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordAsyncServiceProcesser.class);
	/**
	 * 当前调用的jobid号码
	 */
	private final String jobId;
	
	/**
	 * 会话信息
	 */
	private final SwordSession session;
	
	/**
	 * 调用的服务名称
	 */
	private final String serviceName;
	
	/**
	 * 调用的参数
	 */
	private final Object[] args;
	
	private final boolean isLocalService;
	
	/**
	 * 是否有返回值
	 */
	private final boolean hasReturnValue;
	
	/**
	 * 回调函数
	 */
	private final ISwordASyncServiceCallbackProcesser callback;
	
	
	/**
	 * 构造函数
	 * @param jobId
	 * @param serviceName
	 * @param args
	 * @param isLocalService
	 * @param callback
	 * @param session
	 */
	public SwordAsyncServiceProcesser(String jobId, String serviceName, Object[] args,
			boolean isLocalService, boolean hasReturnValue, ISwordASyncServiceCallbackProcesser callback, SwordSession session) {
		super();
		this.jobId = jobId;
		this.serviceName = serviceName;
		this.args = args;
		this.isLocalService = isLocalService;
		this.hasReturnValue = hasReturnValue;
		this.callback = callback;
		this.session = session;
	}

	@Override
	public Object call() throws Exception {
		Object value = null;
		SwordBaseCheckedException ex = null;
		// Bound first so that SwordServerContext.getSession() on this pool thread, used in the
		// finally below, returns this copied session.
		SwordServerContext.indexSession(session);
		try{
			try {
				// Errors are captured rather than thrown so that the callback can see them.
				value = SwordServiceUtils.callService(serviceName, args);
			} catch(SwordBaseCheckedException t) {
				ex = t;
			} catch(Throwable t) {
				// 其他未预期的异常包装为服务调用失败异常，交由回调处理
				ex = new SwordBaseCheckedException(2000010075, t);
			}
		} finally {
			try {
				if(callback != null) {
					if(hasReturnValue) {
						// The callback receives both the value and the error, and its return value
						// replaces the value; if the callback throws, the finally below still runs
						// and its exception propagates.
						value = callback.callback(value, ex);
					} else {
						log.debug("因服务" + serviceName + "没有返回值，跳过回调方法执行");
					}
				}
			} finally {
				// In finally so that the permit is returned even when the callback throws; the
				// removal may wake a thread in waitAllEnd.
				SwordServerContext.getSession().getAsyncServiceJobIndex().unASyncServiceIndex(jobId);
				SwordServerContext.getSession().getAsyncServiceJobIndex().release();
			}
		}
		
		// Rethrown only when no callback was given the error; FutureTask stores it, and
		// SwordAsyncServiceJob.getResult unwraps it from the ExecutionException.
		if(ex != null && (callback == null || !hasReturnValue)) {
			throw ex;
		}
		// An error that a callback that ran does not rethrow is swallowed; the job then completes
		// with the callback's value.
		return hasReturnValue ? value : null;
	}
}
