/*
 * A job that runs the service in its constructor on the caller's thread and stores the result or
 * the checked error for getResult to report. The engine uses it as the fallback with canASyncCall
 * false. When canASyncCall is true, it adds itself to the session's sync index so that waitAllEnd
 * can find results nobody read. In that case getResult removes it from the index and records the
 * call's timings once.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.util.concurrent.TimeUnit;

public class SwordSyncServiceJob implements ISwordASyncJob {
	/**
	 * 日志
	 */
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordSyncServiceJob.class);
	/**
	 * 当前调用的jobid号码
	 */
	private String jobId;
	/**
	 * 上一级的服务名称
	 */
	private String parentService;
	
	/**
	 * 调用的服务名称
	 */
	private String serviceName;
	
	/**
	 * 调用的运行结果
	 */
	private Object result;
	
	/**
	 * 调用过程中有的异常，就会有此异常
	 */
	private SwordBaseCheckedException ex;
	
	/**
	 * 此运行体是否支持异步调用
	 */
	private final boolean canASyncCall;
	
	
	/**
	 * 是否已经运行结束
	 */
	private boolean isDone = false;
	
	/**
	 * 调用是否有返回值
	 */
	private boolean hasReturnValue;
	
	
	/**
	 * Wall-clock times around the service call; they stay -1 if the call throws.
	 */
	private long startTime = -1;
	private long endTime = -1;
	
	private boolean unAnalysised = true;	
	/**
	 * 构造器
	 */
	public SwordSyncServiceJob(Object result) {
		// An already finished job for a ready value: not indexed, no error, so getResult returns
		// the value.
		this.result = result;
		isDone = true;
		hasReturnValue = true;
		canASyncCall = false;
	}
	
	/**
	 * 构造器
	 * @param parentService 父服务名称
	 * @param serviceName 服务名称
	 * @param args 调用的参数
	 * @param isLocalService 是否为本地调用
	 * @param callback 回调函数体
	 */
	public SwordSyncServiceJob(String parentService, String serviceName, Object[] args,
			boolean isLocalService, boolean hasReturnValue, ISwordASyncServiceCallbackProcesser callback, boolean canASyncCall) throws SwordBaseCheckedException  {
		this.parentService = parentService;
		this.serviceName = serviceName;
		this.hasReturnValue = hasReturnValue;
		this.canASyncCall = canASyncCall;
		// 看此job是否支持异步调用
		if(this.canASyncCall) {
			if(this.hasReturnValue) {
				// A unique id per call, for example service "svcA" at nanoTime 123 gives
				// "svcA123".
				this.jobId = this.serviceName + System.nanoTime();
			} else {
				// No-return calls share the id "parent->service", for example "P->S" for every
				// such call from P, so the index keeps only the first; parentService must be
				// non-null here.
				this.jobId = new StringBuilder(this.parentService.length() + 2 + serviceName.length()).append(this.parentService)
						.append("->").append(serviceName).toString();
			}
			SwordServerContext.getSession().getAsyncServiceJobIndex().indexSyncService(jobId, this);
		}
		// 调用服务
		try {
			this.startTime = System.currentTimeMillis();
			callService(serviceName, args, isLocalService, callback);
			this.endTime = System.currentTimeMillis();
		} finally {
			// Marked done even if the service call throws out of the constructor.
			this.isDone = true;
		}
	}

	private void callService(String serviceName, Object[] args,
			boolean isLocalService, ISwordASyncServiceCallbackProcesser callback) {
		try {
			// Only SwordBaseCheckedException is stored; other exceptions escape from the
			// constructor.
			result = SwordServiceUtils.callService(serviceName, args);
		} catch(SwordBaseCheckedException ex) {
			this.ex = ex;
		}
		
		if(callback != null) {
			if(hasReturnValue) {
				result = callback.callback(result, this.ex);
				// The callback has consumed the error, so getResult will not throw it even though
				// the call failed.
				this.ex = null;
			} else {
				log.debug("因服务" + serviceName + "没有返回值，跳过回调方法执行");
			}
		}
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Cancelling is never possible because the work finished during construction.
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.core.kernel.base.service.async.ISwordASyncJob#getResult()
	 */
	@Override
	public Object getResult() throws SwordBaseCheckedException {
		try {
			if(ex != null) {
				// Repeated calls throw the same stored error each time.
				throw ex;
			}
		} finally {
			// 最终退出调用索引
			if(canASyncCall) {
				// Done in finally so that a failing read also removes the job from the index; the
				// unAnalysised flag limits the cost record to the first successful read.
				SwordServerContext.getSession().getAsyncServiceJobIndex().unSyncServiceIndex(jobId);
				// 如果是成功调用则进行数据分析
				if(ex == null && unAnalysised) {
					//  埋点进行数据分析
					SwordServiceUtils.analysisCost(parentService, serviceName, startTime, endTime, System.currentTimeMillis());
					unAnalysised = false;
				}
			}
		}
		// Callers get null when the service is marked as having no return value.
		return hasReturnValue ? result : null;
	}

	@Override
	public Object getResult(long timeout, TimeUnit unit)
			throws SwordBaseCheckedException {
		// The timeout is ignored because the result already exists.
		return getResult();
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
