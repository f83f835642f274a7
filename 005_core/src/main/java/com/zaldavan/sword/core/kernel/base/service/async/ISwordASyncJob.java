/*
 * Describes a handle to an asynchronous service call, covering its service name, whether it yields
 * a value, cancellation and completion state, and result retrieval that either blocks or waits up
 * to a time limit.
 */
package com.zaldavan.sword.core.kernel.base.service.async;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.concurrent.TimeUnit;

public interface ISwordASyncJob {
	public String getServiceName();
	
	public boolean hasReturnValue();
	
	public boolean cancel(boolean mayInterruptIfRunning);

	public boolean isCancelled();

	public boolean isDone() ;

	public Object getResult() throws SwordBaseCheckedException;

	public Object getResult(long timeout, TimeUnit unit)  throws SwordBaseCheckedException;
	
}
