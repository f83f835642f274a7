/*
 * Wraps a SwordAsyncServiceProcesser in a FutureTask that the engine's thread pool runs. getResult
 * blocks on the future and turns every outcome into either a return value or a
 * SwordBaseCheckedException, passing the service's own checked error through unchanged.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordSession;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SwordAsyncServiceJob extends FutureTask<Object> implements
		ISwordASyncJob {
	/**
	 * 请求的原始服务名称
	 */
	private final String serviceName;
	
	private final boolean hasReturnValue;

	/**
	 * 构造函数
	 * @param jobId
	 * @param serviceName
	 * @param args
	 * @param isLocalService
	 * @param callback
	 * @param session
	 */
	public SwordAsyncServiceJob(String jobId, String serviceName, Object[] args,
			boolean isLocalService, boolean hasReturnValue, ISwordASyncServiceCallbackProcesser callback, SwordSession session) {
		// The processor does all the work; this task keeps only the name and the return flag for
		// the ISwordASyncJob queries.
		super(new SwordAsyncServiceProcesser(jobId, serviceName, args, isLocalService, hasReturnValue, callback, session));
		this.serviceName = serviceName;
		this.hasReturnValue = hasReturnValue;
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob#getResult()
	 */
	@Override
	public Object getResult() throws SwordBaseCheckedException {
		Object result = null;
		try {
			// Blocks until the processor's call() has returned or thrown.
			result = get();
			return result;
		} catch (InterruptedException ex) {
			throw new SwordBaseCheckedException(2000010074, ex);
		} catch (ExecutionException ex) {
			// The cause is whatever call() threw; a SwordBaseCheckedException is rethrown as is so
			// callers see the service's own error, and anything else is wrapped.
			Throwable e = ex.getCause();
			if(e instanceof SwordBaseCheckedException) {
				throw (SwordBaseCheckedException)e;
			}
			throw new SwordBaseCheckedException(2000010075, e);
		} catch(Throwable ex) {
			// Catches the rest, such as the CancellationException that get() throws after the task
			// was cancelled.
			throw new SwordBaseCheckedException(2000010076, ex);
		}
	}

	/**
	 * Same mapping as getResult(), plus a distinct error when the wait times out; the timeout does
	 * not cancel the task, which keeps running.
	 */
	@Override
	public Object getResult(long timeout, TimeUnit unit)
			throws SwordBaseCheckedException {
		Object result = null;
		try {
			result = get(timeout, unit);
			return result;
		} catch (InterruptedException ex) {
			throw new SwordBaseCheckedException(2000010074, ex);
		} catch (ExecutionException ex) {
			Throwable e = ex.getCause();
			if(e instanceof SwordBaseCheckedException) {
				throw (SwordBaseCheckedException)e;
			}
			throw new SwordBaseCheckedException(2000010075, e);
		} catch (TimeoutException ex) {
			throw new SwordBaseCheckedException(2000010077, ex);
		} catch(Throwable ex) {
			throw new SwordBaseCheckedException(2000010076, ex);
		}
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public boolean hasReturnValue() {
		return hasReturnValue;
	}
}
