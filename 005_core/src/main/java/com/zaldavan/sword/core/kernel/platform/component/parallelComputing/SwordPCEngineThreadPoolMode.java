/*
 * Runs a parallel job on a pool of threads. startComputingThread empties the argument list on the
 * calling thread, submitting one task per argument to an executor that is created on first use and
 * then reused. Each task runs the processer on its argument, routes any failure through
 * processResourceCannel as a SwordBaseCheckedException, and counts the shared latch down exactly
 * once. shutdownNow stops the pool and unregisters the engine, and auto-close cannot be switched
 * off.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class SwordPCEngineThreadPoolMode extends AbsSwordPCEngine {

    /**
     * Holds one argument per task, unlike the thread-group mode, whose workers loop over the
     * shared list.
     */
    class SwordPCJobProcesser implements Runnable {

        private final SwordLogUtils log = SwordLogUtils.getLogger(SwordPCJobProcesser.class);
        private final CountDownLatch latch;
        private final ISwordPCProcesser processer;
        private final Object arg;

        public SwordPCJobProcesser(CountDownLatch latch, ISwordPCProcesser processer, Object arg) {
            this.latch = latch;
            this.processer = processer;
            this.arg = arg;
        }

        @Override
        public void run() {
            DefaultMediationRequest req = null;

            ((SwordThread) Thread.currentThread()).setDescription(arg);
            try {

                // In independent mode each argument runs with a cleared session ID inside its own
                // service request; a throw skips the release and passes that request on.
                if (isProcesserIndependentTPMonitor()) {
                    SwordSessionUtils.setSessionID(null);//新生成一个统计节点
                    req = SwordServiceUtils.createServiceRequest(true, "Sword_PCEngine_Processer");
                    SwordTPMonitorUtils.application(req, null);
                    processer.processer(arg, result, achieved);
                    SwordTPMonitorUtils.release(null, null);
                } else {
                    processer.processer(arg, result, achieved);
                }
            } catch (SwordBaseCheckedException e) {
                // Framework checked exceptions are logged and passed on unchanged; the branches
                // below wrap an Error as 2000010071 and any other exception, runtime ones
                // included, as 2000010072, with the message as p0.
                log.error("计算线程执行过程中发生错误:" + e.getMessage(), e);
                processResourceCannel(req, e);
            } catch (Error e) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                SwordBaseCheckedException ex = new SwordBaseCheckedException(2000010071, infoParams, e);
                processResourceCannel(req, ex);
            } catch (Exception e) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                SwordBaseCheckedException ex = new SwordBaseCheckedException(2000010072, infoParams, e);
                processResourceCannel(req, ex);
            } finally {
                // One count per argument, on success or failure alike.
                this.latch.countDown();
            }

        }
    }

    /**
     * Created by the first startComputingThread and kept for later runs until shutdownNow clears
     * it.
     */
    private ExecutorService executor;

    public SwordPCEngineThreadPoolMode(String name, int nThreads, long workload) throws SwordBaseCheckedException {
        super(name, nThreads, workload);
    }

    @Override
    void startComputingThread(CountDownLatch latch, ISwordPCProcesser processer, LinkedList args) throws SwordBaseCheckedException {

        if (executor == null) {
            executor = SwordThreadPoolManager.newFixedThreadPool("SwordParallelComputing", this.getName(), getThreadCount(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            // The engine session is read when the pool creates a thread, not for
                            // each task; the merge flag is false in independent-monitor mode.
                            SwordThread t = new SwordThread(r, true);
                            t.mergeCallThreadSession(getSession(), !isProcesserIndependentTPMonitor());
                            return t;
                        }
                    });
        }

        // Drains the shared list on the caller's thread, so it is empty on return; for example, 5
        // arguments become 5 queued tasks regardless of the thread count.
        while (!args.isEmpty()) {
            executor.execute(new SwordPCJobProcesser(latch, processer, args.removeFirst()));
        }
    }

    /**
     * The field is nulled even if executor.shutdownNow throws, and unregistration runs in every
     * case, including when no executor exists.
     */
    @Override
    public void shutdownNow() {
        try {
            if (null != executor) {
                try {
                    executor.shutdownNow();
                } finally {
                    executor = null;
                }
            }
        } finally {
            SwordComponentRef.pcEngineManager.unRegisterPCEngine(this.getName());
        }
    }

    /**
     * Uses ThreadPoolExecutor's approximate active count; any other executor type reports 0.
     */
    @Override
    public int activeCount() {
        if (null == executor) {
            return 0;
        }
        if (executor instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) executor).getActiveCount();
        } else {
            return 0;
        }
    }

    /**
     * Ignores its argument and always enables auto-close; because it is final, subclasses cannot
     * change this.
     */
    @Override
    final protected void setAutoClose(boolean autoClose) {
        super.setAutoClose(true);
    }
}
