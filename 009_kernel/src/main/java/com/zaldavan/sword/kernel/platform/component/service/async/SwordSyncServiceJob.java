/*
 * Job that does its work while it is being built, on the calling thread, and then only reports the
 * stored outcome. It serves as the fallback when the async engine is not running, and a second
 * constructor wraps a value that is already known. It cannot be cancelled. Both getResult variants
 * return at once, throwing the stored exception if one is kept.
 */
package com.zaldavan.sword.kernel.platform.component.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.util.concurrent.TimeUnit;

class SwordSyncServiceJob implements ISwordASyncJob
{
    
    private SwordBaseCheckedException ex;
    
    private Object result;
    
    private boolean isDone;
    
    
    /**
     * Wraps an already known value as a completed job with no exception.
     */
    SwordSyncServiceJob(Object result)
    {
        this.result = result;
        this.isDone = true;
    }
    
    
    SwordSyncServiceJob(String serviceName, Object[] args, boolean isLocalService,
            ISwordASyncServiceCallbackProcesser callback)
    {
        this.isDone = false;
        try {
            // Only the service's checked exception is captured by callService; the finally still
            // marks the job done if anything else escapes.
            this.callService(serviceName, args, isLocalService, callback);
        }
        finally {
            this.isDone = true;
        }
    }
    
    
    private void callService(String serviceName, Object[] args, boolean isLocalService,
            ISwordASyncServiceCallbackProcesser callback)
    {
        try {
            if (isLocalService)
                this.result = SwordServiceUtils.callLocalService(serviceName, args);
            else
                this.result = SwordServiceUtils.callService(serviceName, args);
        }
        catch (SwordBaseCheckedException ex) {
            this.ex = ex;
        }
        if (callback != null) {
            // The callback sees (result, ex), and its return replaces the result. Clearing ex
            // afterwards means getResult returns the callback's value instead of rethrowing a
            // failure the callback has handled.
            this.result = callback.callback(this.result, this.ex);
            this.ex = null;
        }
    }
    
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // cannot cancel
        return false;
    }
    
    
    @Override
    public boolean isCancelled()
    {
        return false;
    }
    
    
    @Override
    public boolean isDone()
    {
        return isDone;
    }
    
    
    @Override
    public Object getResult()
        throws SwordBaseCheckedException
    {
        if (ex != null)
            throw ex;
        return result;
    }
    
    
    @Override
    public Object getResult(long timeout, TimeUnit unit)
        throws SwordBaseCheckedException
    {
        // The work finished in the constructor, so there is nothing to wait for and the timeout is
        // ignored.
        return getResult();
    }
    
}
