/*
 * Runs a batch of work items in parallel and folds their output into one value: fire gets the item
 * list from a mapper, hands each item to a processer that writes into the shared result map, then
 * passes that map and the collected exceptions to a reducer whose return becomes the value. A
 * single item runs inline on the caller's thread unless independent TP monitoring is on. Otherwise
 * subclasses start the worker threads in startComputingThread, and doIt waits on a latch. Failures
 * in a run are collected in the exceptions list rather than thrown. Each fire resets value, result
 * and exceptions, and registers the engine by name for the length of the run.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCMapper;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCReducer;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbsSwordPCEngine implements ISwordPCEngine {

  /**
   * Progress counter shared by all processers: workload is fixed at construction, and achieved
   * only grows. For example, with workload 10, three calls of doWork(1) leave achieved at 3.
   */
  public static class WorkAchieved {
    private final long workload;
    private final AtomicLong achieved = new AtomicLong(0);

    public WorkAchieved(long workload) {
      super();
      this.workload = workload;
    }

    public long getWorkload() {
      return workload;
    }

    /**
     * Adds atomically, so concurrent worker threads can report progress without locking, and
     * returns the new total.
     */
    public long doWork(long data) {
      return achieved.addAndGet(data);
    }

    public long getAchieved() {
      return achieved.get();
    }
  }

  private static final SwordLogUtils log = SwordLogUtils.getLogger(AbsSwordPCEngine.class);

  // Synchronized rather than concurrent, so a service result that maps a key to null is kept.
  protected final Map<Object, Object> result = Collections.synchronizedMap(new HashMap<Object, Object>());

  /**
   * Session of the constructing thread, exposed to subclasses through getSession; fire itself uses
   * the session current when it is called.
   */
  private final SwordSession currentSession;

  private final String name;

  protected final WorkAchieved achieved;

  /**
   * Raised to at least 2 here, then lowered in doIt. The lowered value remains for later fire
   * calls on the same engine.
   */
  private int nThreads;

  private Object value;

  protected final List<SwordBaseCheckedException> exceptions =
      Collections.synchronizedList(new ArrayList<SwordBaseCheckedException>());

  private CountDownLatch latch;

  private boolean autoClose;

  // null until either enabled explicitly or fixed to FALSE by the first fire
  private Boolean processerIndependentTPMonitor;

  public AbsSwordPCEngine(String name, int nThreads, long workload)
      throws SwordBaseCheckedException {
    super();
    // Requests below 2 are raised, so getThreadCount reports at least 2 until a run with fewer
    // items lowers it.
    if (nThreads < 2) {
      nThreads = 2;
    }
    this.currentSession = SwordServerContext.getSession();
    this.name = name;
    this.nThreads = nThreads;
    this.achieved = new WorkAchieved(workload);
  }

  @Override
  public final Object fire(ISwordPCMapper mapper, ISwordPCProcesser processer,
      ISwordPCReducer reducer, boolean autoClose) throws SwordBaseCheckedException {
    SwordSession session = SwordServerContext.getSession();
    // Only the outermost fire on a session sets the in-engine flag, and only that call clears it
    // again, so nested runs leave the flag to their caller.
    boolean notInPCEngine = !session.isInPCEngine();
    if (notInPCEngine) {
      session.setInPCEngine(true);
    }
    // After the first fire the flag can no longer be switched on, because
    // enableProcesserIndependentTPMonitor rejects a FALSE value.
    if (processerIndependentTPMonitor == null) {
      this.processerIndependentTPMonitor = Boolean.FALSE;
    }
    setAutoClose(autoClose);
    // Clears the previous run's output so a reducer never sees stale entries and a run without a
    // reducer returns null.
    this.value = null;
    result.clear();
    exceptions.clear();
    try {
      SwordComponentRef.pcEngineManager.registerPCEngine(name, this);
      SwordPerformanceUtils.startAcquisitionPerformanceInfo(
          new StringBuilder("Sword_PCEngine_").append(name).toString());
      try {
        doIt(mapper, processer, reducer);
      } catch (SwordBaseCheckedException ex) {
        exceptions.add(ex);
      } catch (Error ex) {
        exceptions
            .add(new SwordBaseCheckedException(2000010065, ex));
      } catch (Exception ex) {
        exceptions
            .add(new SwordBaseCheckedException(2000010066, ex));
      } finally {
        // The inner finally writes the completion log even if shutdownNow throws.
        try {
          if (isAutoClose()) {
            shutdownNow();
          }
        } finally {
          log.debug("并行计算任务{}执行完成", name);
        }
      }
    } finally {
      if (notInPCEngine) {
        session.setInPCEngine(false);
      }
      try {
        SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
      } finally {
        // Unregisters in a finally even if stopping the performance capture fails, so a failed run
        // does not stay listed as running.
        SwordComponentRef.pcEngineManager.unRegisterPCEngine(name);
      }
    }

    return value;
  }

  @Override
  public final Object fire(final LinkedList data, ISwordPCProcesser processer,
      ISwordPCReducer reducer, boolean autoClose) throws SwordBaseCheckedException {
    // The caller's list is used directly as the mapped items, so a run can remove items from it.
    return fire(new ISwordPCMapper() {

      @Override
      public LinkedList map() throws SwordBaseCheckedException {
        return data;
      }
    }, processer, reducer, autoClose);

  }

  @Override
  public final Object fire(ISwordPCMapper mapper, final String serviceName,
      ISwordPCReducer reducer, boolean autoClose) throws SwordBaseCheckedException {
    // Wraps the named service as a processer. A null reply adds nothing, a Map reply is merged
    // into the shared result, and any other reply type fails with 2000010067.
    return fire(mapper, new ISwordPCProcesser() {

      @Override
      public void processer(Object arg, Map result, WorkAchieved achieved)
          throws SwordBaseCheckedException {
        try {
          Object v = SwordServiceUtils.callService(serviceName, arg);
          if (v != null) {
            if (v instanceof Map) {
              result.putAll((Map) v);
            } else {
              Map<String, Object> infoParams = new HashMap<String, Object>();
              infoParams.put("p0", serviceName);
              throw new SwordBaseCheckedException(2000010067,
                  infoParams);
            }
          }

        } finally {
          // Counts the item as done even when the service call or the reply check throws.
          achieved.doWork(1);
        }
      }
    }, reducer, autoClose);
  }

  @Override
  public final Object fire(final LinkedList data, final String serviceName,
      ISwordPCReducer reducer, boolean autoClose) throws SwordBaseCheckedException {
    return fire(new ISwordPCMapper() {

      @Override
      public LinkedList map() throws SwordBaseCheckedException {
        return data;
      }
    }, serviceName, reducer, autoClose);
  }

  @SuppressWarnings("unchecked")
  private void doIt(ISwordPCMapper mapper, final ISwordPCProcesser processer, ISwordPCReducer reducer)
      throws SwordBaseCheckedException {
    SystemUtils.checkThreadIsInterrupted();
    LinkedList args = mapper.map();
    // A null or empty item list skips processing entirely, but the reducer still runs, over an
    // empty result.
    if (args != null && !args.isEmpty()) {
      SystemUtils.checkThreadIsInterrupted();
      // One item without independent monitoring runs on the calling thread. A throw goes through
      // processResourceCannel with no request, so it is only logged and recorded.
      if (args.size() == 1 && !isProcesserIndependentTPMonitor()) {
        try {
          processer.processer(args.removeFirst(), result, achieved);
        } catch (Throwable t) {
          processResourceCannel(null, t);
        }
      } else {
        // Never starts more threads than items, then caps at processors times
        // PROCESSOR_THREAD_MULTIPLE. For example, 8 requested threads and 3 items give 3.
        nThreads = Math.min(nThreads, args.size());
        int maxThreadCount = SystemUtils.getAvailableProcessors() * PROCESSOR_THREAD_MULTIPLE;
        if (nThreads > maxThreadCount) {
          log.debug(
              "PC-00002:计算任务的并发线程数为{} 超过可用处理器个数的{}倍，此设置有可能影响系统性能，系统将自动调整为{}",
              nThreads, PROCESSOR_THREAD_MULTIPLE, maxThreadCount);
          nThreads = maxThreadCount;
        }
        // The latch counts items, not threads, so await returns only after it has been counted
        // down once per item.
        latch = new CountDownLatch(args.size());
        startComputingThread(latch, processer, args);
        try {
          latch.await();
        } catch (Exception ex) {
          // An interrupted or failed wait is rethrown here, so the reducer does not run and fire
          // records this exception.
          throw new SwordBaseCheckedException(2000010068, ex);
        }
      }
    }

    if (reducer != null) {
      SystemUtils.checkThreadIsInterrupted();
      value = reducer.reduce(result, exceptions);
    }
  }

  /**
   * Must start up to nThreads workers that process every item in args and count the latch down
   * once per item.
   */
  abstract void startComputingThread(CountDownLatch latch, ISwordPCProcesser processer, LinkedList args)
      throws SwordBaseCheckedException;

  /**
   * Turns any throwable into the engine's exception type, cancels the request's TP monitor when
   * independent monitoring is on and a request is given, and always logs and records the outcome.
   * If the cancel fails, that failure is attached to the original exception, which is then wrapped
   * in 2000010069.
   */
  final void processResourceCannel(DefaultMediationRequest req, Throwable e) {
    SwordBaseCheckedException ex = SwordExceptionParser.processException(e);
    try {
      if (processerIndependentTPMonitor && req != null) {
        SwordTPMonitorUtils.cancel(req, null, ex);
      }
    } catch (Throwable t) {
      ex.addException(SwordExceptionParser.processException(t));
      ex = new SwordBaseCheckedException(2000010069, ex);
    } finally {
      log.error(ex);
      exceptions.add(ex);
    }
  }

  protected SwordSession getSession() {
    return currentSession;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getThreadCount() {
    return nThreads;
  }

  @Override
  public abstract int activeCount();

  @Override
  public boolean isAutoClose() {
    return autoClose;
  }

  protected void setAutoClose(boolean autoClose) {
    this.autoClose = autoClose;
  }

  @Override
  public final void enableProcesserIndependentTPMonitor() throws SwordBaseCheckedException {
    // Valid only before the first fire. Calling it again while TRUE does nothing; calling it once
    // fire has fixed the flag to FALSE throws 2000010070.
    if (processerIndependentTPMonitor == null) {
      log.debug("并行计算引擎 {} 启用独立资源管理器", getName());
      processerIndependentTPMonitor = Boolean.TRUE;
    } else if (!processerIndependentTPMonitor) {
      throw new SwordBaseCheckedException(2000010070);
    }
  }

  @Override
  public final boolean isProcesserIndependentTPMonitor() {
    // An unset flag is reported as true, though fire replaces it with FALSE before any work runs.
    return processerIndependentTPMonitor == null ? Boolean.TRUE : processerIndependentTPMonitor;
  }

  @Override
  public long getAchieved() {
    return achieved.getAchieved();
  }

  @Override
  public long getWorkload() {
    return achieved.getWorkload();
  }

  @Override
  public Object getValue() throws SwordBaseCheckedException {
    return value;
  }

  @Override
  public List<SwordBaseCheckedException> getExceptions() {
    // The list itself, not a copy, so its contents change with each fire.
    return exceptions;
  }
}
