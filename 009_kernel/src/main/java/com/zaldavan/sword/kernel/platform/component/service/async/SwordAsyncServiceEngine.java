/*
 * Runs service calls asynchronously on a fixed-size thread pool, or synchronously on the caller's
 * thread when the pool is not running. startEngine creates the pool and marks the engine running,
 * and stopEngine marks it stopped and shuts the pool down. asyncServiceCall chooses the path from
 * that state. It wraps the call in a FutureTask-based job that carries a copy of the caller's
 * session data, or it runs the call at once in a completed synchronous job. Both job kinds expose
 * the result through the same job interface.
 */
package com.zaldavan.sword.kernel.platform.component.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncServiceCallbackProcesser;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SwordAsyncServiceEngine
{
    
    private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordAsyncServiceEngine.class);
    
    // 2为运行状态，3为终止状态
    private byte state = 3;
    
    private int asyncServiceParallel;
    
    /**
     * Null until the first startEngine; after stopEngine it still refers to the shut-down pool
     * until a later start replaces it.
     */
    private ExecutorService engine = null;
    
    
    public void startEngine(int asyncServiceParallel)
    {
        // 如果处于关闭状态则初始化
        if (!isRunning()) {
            log.info("初始化异步服务执行引擎，并行度:" + asyncServiceParallel);
            this.asyncServiceParallel = asyncServiceParallel;
            this.engine = Executors.newFixedThreadPool(asyncServiceParallel);
        }
        state = 2;
    }
    
    
    public void stopEngine(boolean now)
    {
        // 已经没有启动则直接返回
        if (!isRunning()) {
            return;
        }
        log.info("开始停止AsynchronismServiceEngine组件");
        // The state flips before the pool shuts down, so new calls made from here on take the
        // synchronous path instead of submitting to a closing pool.
        state = 3;
        if (now) {
            // Queued jobs that will never run are cancelled, so their waiters are released.
            for (Runnable job : engine.shutdownNow()) {
                ((SwordAsyncServiceJob)job).cancel(false);
            }
        }
        else {
            // Graceful shutdown: queued and running jobs still finish, but the pool accepts no new
            // work.
            engine.shutdown();
        }
    }
    
    
    public ISwordASyncJob asyncServiceCall(String serviceName, Object[] args,
            ISwordASyncServiceCallbackProcesser callback, boolean isLocalService)
        throws SwordBaseCheckedException
    {
        ISwordASyncJob job = null;
        if (isRunning()) {
            // The session data is copied on the caller's thread because the job later runs on a
            // pool thread that has no session of its own.
            job = new SwordAsyncServiceJob(serviceName, args, isLocalService, callback,
                SwordSessionUtils.copySessionData());
            engine.execute((SwordAsyncServiceJob)job);
        }
        else {
            // 引擎未运行时使用同步执行方式
            job = new SwordSyncServiceJob(serviceName, args, isLocalService, callback);
        }
        return job;
    }
    
    
    public int getAsyncServiceParallel()
    {
        return asyncServiceParallel;
    }
    
    
    public byte getState()
    {
        return state;
    }
    
    
    public boolean isRunning()
    {
        return state == 2;
    }
    
}
