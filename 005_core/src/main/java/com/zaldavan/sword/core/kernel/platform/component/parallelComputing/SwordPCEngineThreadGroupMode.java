/*
 * Runs a parallel job by starting a set number of worker threads in a new thread group, all
 * pulling arguments from one shared list until it is empty. startComputingThread creates the group
 * and the workers. Each worker takes arguments through nextArg, hands each one to the processer,
 * and counts the shared latch down once per argument. Failures are collected into the inherited
 * exceptions list. shutdownNow interrupts the group and unregisters the engine.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 基于线程组实现的并行 计算引擎
 *
 */
public class SwordPCEngineThreadGroupMode extends AbsSwordPCEngine {

    /**
     * Every worker started for one run shares the same latch, processer and argument list, so the
     * list is the only work queue and each argument goes to whichever worker takes it first.
     */
    class SwordPCJobProcesser extends SwordThread {

        private final CountDownLatch latch;
        private final ISwordPCProcesser processer;
        private final LinkedList args;

        public SwordPCJobProcesser(ThreadGroup group, String name, CountDownLatch latch, ISwordPCProcesser processer, LinkedList args) {
            super(group, name, true);
            this.latch = latch;
            this.processer = processer;
            this.args = args;
        }

        @Override
        public Object doWork() throws SwordBaseCheckedException {

            // Loops until nextArg returns the EOF sentinel, which happens only once the shared
            // list is empty; the check compares by reference against this engine's single EOF
            // instance.
            for (; ; ) {

                Object arg = nextArg(args);
                if (arg == EOF)
                    break;

                // Stays null unless the independent-monitor branch creates a request, so
                // processResourceCannel may receive null.
                DefaultMediationRequest req = null;
                try {

                    setDescription(arg);
                    // In independent mode each argument runs with a cleared session ID inside its
                    // own service request, released after the call; a throw skips the release and
                    // reaches processResourceCannel with that request.
                    if (isProcesserIndependentTPMonitor()) {

                        SwordSessionUtils.setSessionID(null);//新生成一个统计节点
                        req = SwordServiceUtils.createServiceRequest(true, "Sword_PCEngine_Processer");
                        SwordTPMonitorUtils.application(req, null);
                        processer.processer(arg, result, achieved);
                        SwordTPMonitorUtils.release(null, null);

                    } else {
                        processer.processer(arg, result, achieved);
                    }
                } catch (Throwable e) {

                    processResourceCannel(req, e);

                } finally {
                    // Counts down once per argument taken, whether it succeeded or threw, so the
                    // latch tracks finished arguments rather than finished threads.
                    latch.countDown();
                }
            }

            return null;
        }

        /**
         * Records the failure, then, if activeCount reports only one live thread in the group,
         * drains the latch to zero, releasing any waiter even though arguments may remain. Locking
         * on the shared list makes this check-and-drain run one thread at a time.
         */
        @Override
        public void processException(SwordBaseCheckedException exception) {
            exceptions.add(exception);
            //遇到错误时，快速退出
            synchronized (args) {
                if (activeCount() == 1) {
                    while (latch.getCount() > 0) {
                        latch.countDown();
                    }
                }
            }
        }
    }

    /**
     * Turns an escaped Error into code 2000010071 and any other throwable into 2000010072, with
     * the message as p0, then counts the latch down once for that failure.
     */
    class SwordParallelComputingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final CountDownLatch latch;

        SwordParallelComputingUncaughtExceptionHandler(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (e instanceof Error) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                exceptions.add(new SwordBaseCheckedException(2000010071, infoParams, e));
            } else {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                exceptions.add(new SwordBaseCheckedException(2000010072, infoParams, e));
            }
            this.latch.countDown();
        }

    }

    /**
     * Sentinel returned by nextArg; there is one instance per engine, matched by reference.
     */
    private final EOF EOF = new EOF();

    /**
     * Synchronized on the engine so the empty check and the removal happen together, and two
     * workers cannot take the same argument or both see one left.
     */
    private synchronized Object nextArg(LinkedList args) {
        if (args.isEmpty())
            return EOF;
        else
            return args.removeFirst();
    }

    /**
     * Replaced on each startComputingThread call and cleared by shutdownNow, so activeCount and
     * shutdownNow act only on the latest group.
     */
    private ThreadGroup processerGroup;

    public SwordPCEngineThreadGroupMode(String name, int nThreads, long workload) throws SwordBaseCheckedException {
        super(name, nThreads, workload);
    }

    @Override
    void startComputingThread(CountDownLatch latch, ISwordPCProcesser processer, LinkedList args) {

        processerGroup = new ThreadGroup(this.getName());

        for (int i = getThreadCount(); i > 0; --i) {
            // The loop counts down, so with 3 threads the names are name-3, name-2, name-1.
            String threadName = new StringBuilder(String.valueOf(this.getName())).append("-").append(i).toString();
            SwordPCJobProcesser t = new SwordPCJobProcesser(processerGroup, threadName, latch, processer, args);
            // The flag is false in independent-monitor mode, where each argument clears the
            // session ID itself.
            t.mergeCallThreadSession(getSession(), !isProcesserIndependentTPMonitor());
            t.setUncaughtExceptionHandler(new SwordParallelComputingUncaughtExceptionHandler(latch));
            t.start();
        }
    }

    /**
     * Unregistration sits in finally, so it also runs when no group was started and the method
     * returns early.
     */
    @Override
    public void shutdownNow() {
        try {
            if (null == processerGroup) {
                return;
            }
            processerGroup.interrupt();
            processerGroup = null;
        } finally {
            SwordComponentRef.pcEngineManager.unRegisterPCEngine(this.getName());
        }
    }

    @Override
    public int activeCount() {
        if (null == processerGroup) {
            return 0;
        }
        return processerGroup.activeCount();
    }

    @Override
    public boolean isAutoClose() {
        return true;
    }
}
