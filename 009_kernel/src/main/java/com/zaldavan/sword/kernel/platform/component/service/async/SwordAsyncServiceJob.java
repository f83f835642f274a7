/*
 * Adapts a FutureTask to the job interface. The work is a processer that runs the service and any
 * callback on a pool thread. Both getResult variants block on the future and convert the standard
 * concurrency exceptions into the platform's checked exception. A cause that is already that
 * checked exception is rethrown unchanged, and any other cause is wrapped.
 */
package com.zaldavan.sword.kernel.platform.component.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.kernel.platform.SwordSession;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SwordAsyncServiceJob extends FutureTask<Object> implements ISwordASyncJob
{
    
    public SwordAsyncServiceJob(String serviceName, Object[] args, boolean isLocalService,
            ISwordASyncServiceCallbackProcesser callback, SwordSession session)
    {
        // The callback and session go into the processer, so they are applied on the worker thread
        // before the future completes.
        super(new SwordAsyncServiceProcesser(serviceName, args, isLocalService, callback, session));
    }
    
    
    @Override
    public Object getResult()
        throws SwordBaseCheckedException
    {
        Object result = null;
        try {
            // Blocks until the job finishes. A job cancelled by stopEngine(true) makes get throw
            // CancellationException, which is unchecked and not caught here.
            result = get();
        }
        catch (InterruptedException ex) {
            throw new SwordBaseCheckedException("异步服务执行或等待执行过程中抛出异常", ex);
        }
        catch (ExecutionException ex) {
            Throwable e = ex.getCause();
            // Passes through the service's own checked exception, including one thrown by the
            // processer when there is no callback, so callers see the original error rather than a
            // wrapper.
            if (e instanceof SwordBaseCheckedException)
                throw (SwordBaseCheckedException)e;
            throw new SwordBaseCheckedException("异步服务执行过程中抛出异常", e);
        }
        return result;
    }
    
    
    @Override
    public Object getResult(long timeout, TimeUnit unit)
        throws SwordBaseCheckedException
    {
        Object result = null;
        try {
            // Waits at most the given time. On timeout the job keeps running or stays queued, and
            // only this wait ends.
            result = get(timeout, unit);
        }
        catch (InterruptedException ex) {
            throw new SwordBaseCheckedException("异步服务执行或等待执行过程中抛出异常", ex);
        }
        catch (ExecutionException ex) {
            Throwable e = ex.getCause();
            if (e instanceof SwordBaseCheckedException)
                throw (SwordBaseCheckedException)e;
            throw new SwordBaseCheckedException("异步服务执行过程中抛出异常", e);
        }
        catch (TimeoutException ex) {
            throw new SwordBaseCheckedException("异步服务执行超时", ex);
        }
        return result;
    }
    
}
