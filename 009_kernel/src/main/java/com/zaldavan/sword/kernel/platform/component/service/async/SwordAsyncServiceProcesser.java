/*
 * Carries out one asynchronous service call on a pool thread. It first installs the session copied
 * on the submitting thread and then calls either the local or the general service entry. Any
 * failure becomes the platform's checked exception. When a callback is present, it receives both
 * the value and the exception, and its return value becomes the job's result. Without a callback,
 * a failure is thrown out of call, so the enclosing future records it for getResult.
 */
package com.zaldavan.sword.kernel.platform.component.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.util.concurrent.Callable;

class SwordAsyncServiceProcesser implements Callable<Object>
{
    
    private SwordSession session;
    
    private String serviceName;
    
    private Object[] args;
    
    private boolean isLocalService;
    
    private ISwordASyncServiceCallbackProcesser callback;
    
    
    public SwordAsyncServiceProcesser(String serviceName, Object[] args, boolean isLocalService,
            ISwordASyncServiceCallbackProcesser callback, SwordSession session)
    {
        this.serviceName = serviceName;
        this.args = args;
        this.isLocalService = isLocalService;
        this.callback = callback;
        this.session = session;
    }
    
    
    @Override
    public Object call()
        throws Exception
    {
        Object value = null;
        SwordBaseCheckedException ex = null;
        // 做Session处理
        SwordServerContext.indexSession(this.session);
        try {
            if (isLocalService)
                value = SwordServiceUtils.callLocalService(serviceName, args);
            else
                value = SwordServiceUtils.callService(serviceName, args);
        }
        catch (SwordBaseCheckedException ex1) {
            // Kept as is so the callback or the job's getResult can rethrow the service's own
            // exception.
            ex = ex1;
        }
        catch (Exception ex1) {
            // Any other exception is wrapped, so callbacks and waiters only ever deal with one
            // exception type.
            ex = new SwordBaseCheckedException("异步服务执行过程中抛出异常", ex1);
        }
        if (callback != null) {
            // On failure value is still null, so the callback gets (null, ex) and decides both the
            // final value and whether the error is swallowed.
            value = callback.callback(value, ex);
        }
        // Without a callback, a failure is thrown to the caller of the job.
        else if (ex != null) {
            throw ex;
        }
        return value;
    }
}
