/*
 * Runs a split, process and merge job on worker threads. fire stores the mapper, processer and
 * reducer and registers the engine by name. It then starts a control thread running run() and
 * blocks on join until that thread ends. The control thread maps the job into a LinkedList of
 * subtasks, caps the thread count and sizes a CountDownLatch to the subtask count. It hands the
 * list to the subclass's startComputingThread and waits on the latch, then reduces the shared
 * result map and exception list into the value that fire returns. Errors are collected in
 * exceptions rather than thrown from fire, so callers must check getExceptions.
 */
package com.zaldavan.sword.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCMapper;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCReducer;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 并行计算引擎抽象类
 */
public abstract class AbsSwordPCEngine implements ISwordPCEngine {
	private final static SwordLogUtils log = SwordLogUtils
			.getLogger(AbsSwordPCEngine.class);

	/**
	 * Shared progress counter that processers add finished work to, so getAchieved can be read
	 * from any thread and compared with workload.
	 */
	public static class WorkAchieved extends AtomicLong {
		
		private static final long serialVersionUID = 2207326125974384469L;
		
		public WorkAchieved() {
			super();
		}

		public WorkAchieved(long initialValue) {
			super(initialValue);
		}

		public long doWork(long work) {
			return addAndGet(work);
		}
	}

	/**
	 * Both subclasses pass the constructing thread's session, and workers index it on their own
	 * thread so subtasks run under the caller's session.
	 */
	final SwordSession session;// 独立于作业线程的session,作为作业线程的会话

	ISwordPCMapper mapper;// 任务分解器
	ISwordPCProcesser processer;// 子任务处理器
	ISwordPCReducer reducer;// 子任务结果归并器
	Thread mainCtrlThread;// 主控线程

	String name;// 引擎名
	int nThreads;// 线程个数
	long workload;// 工作量
	WorkAchieved achieved;// 工作量完成情况

	ThreadPoolExecutor executor;// 线程池执行器
	CountDownLatch latch;// 任务计数器

	LinkedList args;// 拆出来的子任务

	/**
	 * Concurrent because every worker writes into it at once; the same map is passed to each
	 * processer call and then to the reducer.
	 */
	Map<Object, Object> result = new ConcurrentHashMap<Object, Object>();// 集合处理结果
	Object value;// 最终计算值
	/**
	 * Workers append concurrently; getExceptions hands out this same synchronized list.
	 */
	List<SwordBaseCheckedException> exceptions = Collections.synchronizedList(
			new ArrayList<SwordBaseCheckedException>());

	boolean autoClose;// 值获取后是否自动关闭

	/**
	 * Tri-state: null until the first fire or enable call; enable sets TRUE only while it is null,
	 * and the first fire turns null into FALSE, after which enabling throws.
	 */
	Boolean processerIndependentTPMonitor;// 子任务是否独立进行资源管理，首次计算时未启用则固定为否

	public AbsSwordPCEngine(String name, int nThreads, long workload,
			SwordSession session) throws SwordBaseCheckedException {
		// Only the thread count is checked; workload is stored as given and only reported back.
		if (nThreads <= 0)
			throw new SwordBaseCheckedException("执行线程个数不能小于1");

		this.session = session;

		this.name = name;
		this.nThreads = nThreads;
		this.workload = workload;
		this.achieved = new WorkAchieved(0);
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#fire(com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCMapper, com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser, com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCReducer, boolean)
	 */
	@Override
	public Object fire(ISwordPCMapper mapper, ISwordPCProcesser processer,
			ISwordPCReducer reducer, boolean autoClose)
			throws SwordBaseCheckedException {
		try {
			// Sampling is keyed by engine name and stopped in the finally block, even when the
			// join is interrupted.
			SwordPerformanceUtils
					.startAcquisitionPerformanceInfo("Sword_PCEngine_" + name);

			this.mapper = mapper;
			this.processer = processer;
			this.reducer = reducer;

			this.autoClose = autoClose;

			if (this.processerIndependentTPMonitor == null) {
				this.processerIndependentTPMonitor = Boolean.FALSE;
			}

			// Cleared on every fire so that a reused engine never reduces results or errors left
			// over from an earlier run.
			this.value = null;
			this.result.clear();
			this.exceptions.clear();

			// The manager stores engines in a map keyed by name, so a second engine with the same
			// name replaces this one there.
			SwordComponentRef.pcEngineManager
					.registerPCEngine(this.name, this);

			// The job runs on its own control thread while the caller waits on join, which makes
			// fire synchronous from the caller's point of view.
			this.mainCtrlThread = new Thread(this);
			this.mainCtrlThread.start();

			try {
				this.mainCtrlThread.join();
			} catch (InterruptedException ex) {
				throw new SwordBaseCheckedException("主控线程Join过程中发生错误", ex);
			}

			log.debug("并行计算任务" + this.name + "执行完成，返回调用线程");
		} finally {
			SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}

		// Stays null when no reducer was given or when run failed before reaching the reduce step.
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#fire(java.util.LinkedList, com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser, com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCReducer, boolean)
	 */
	@Override
	public Object fire(final LinkedList data, ISwordPCProcesser processer,
			ISwordPCReducer reducer, boolean autoClose)
			throws SwordBaseCheckedException {
		// The given list becomes the subtask list itself; in thread-group mode workers remove
		// items from it, so the caller's list is empty afterwards.
		return this.fire(new ISwordPCMapper() {
			@Override
			public LinkedList map() throws SwordBaseCheckedException {
				return data;
			}
		}, processer, reducer, autoClose);
	}

	@Override
	public void run() {
		// Every throwable is caught and recorded, so failures reach callers only through
		// getExceptions; the finally block shuts the engine down whenever isAutoClose is true.
		try {
			this.doIt();
		} catch (SwordBaseCheckedException ex) {
			this.exceptions.add(ex);
		} catch (Throwable ex) {
			this.exceptions
					.add(new SwordBaseCheckedException("计算线程执行过程中发生未知错误", ex));
		} finally {
			if (this.isAutoClose()) {
				this.shutdownNow();
			}
		}
	}

	/**
	 * Thread count is first reduced to the subtask count, e.g. 50 threads for 8 subtasks gives 8,
	 * and then capped at twenty times the processor count.
	 */
	private void doIt() throws SwordBaseCheckedException {
		// 拆分任务
		this.args = mapper.map();

		// 先修正一下线程的个数
		this.nThreads = Math.min(this.nThreads, args.size());

		// 如线程个数大于可用处理器个数的二十倍，应减少约束并做出提示
		final int maxThreadCount = SystemUtils.getAvailableProcessors() * 20;
		// With 8 processors the cap is 160, so 200 requested threads over 500 subtasks are cut to
		// 160; the cap is applied here in every mode.
		if (this.nThreads > maxThreadCount) {
			log.warn("计算任务的并发线程数为" + this.nThreads + "，超过可用处理器个数的"
					+ 20
					+ "倍，有可能影响系统性能，生产模式下将会自动调整为" + maxThreadCount);
			this.nThreads = maxThreadCount;
		}

		// 准备好计数器
		this.latch = new CountDownLatch(args.size());

		// The latch must exist before workers start, because each worker counts it down once per
		// subtask it finishes.
		startComputingThread(this.args);

		try {
			// Returns only after one countDown for every subtask, whether that subtask succeeded
			// or failed.
			this.latch.await();
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("主控制线程通过同步锁等计算线程执行完成时发生异常",
					ex);
		}

		// The reducer sees the results together with every exception collected so far, including
		// worker failures, and decides what value to return.
		if (this.reducer != null)
			this.value = this.reducer.reduce(this.result, this.exceptions);
	}

	/**
	 * 在计算线程中处理一个子任务。启用独立资源管理时，子任务在调用线程会话的副本(新的会话ID)中执行，
	 * 并单独向事务监控器申请资源，成功后释放，失败时取消。
	 */
	void process(Object arg) throws SwordBaseCheckedException {
		// The flag is never null here, because fire sets it before any worker starts; on this path
		// the processer runs directly on the worker's session.
		if (!this.processerIndependentTPMonitor) {
			this.processer.processer(arg, this.result, this.achieved);
			return;
		}
		// The request is built after indexing the copied session, so it carries whatever session
		// id the copy holds at that point, plus the user and organisation ids.
		SwordSession processerSession = new SwordSession(this.session);
		processerSession.setSessionId(null);
		SwordServerContext.indexSession(processerSession);
		DefaultMediationRequest req = new DefaultMediationRequest();
		req.setServiceName("Sword_PCEngine_Processer");
		req.setSessionID(processerSession.getSessionId());
		req.setUserID(processerSession.getUserID());
		req.setOrgID(processerSession.getOrgID());
		try {
			// Release is reached only if the processer returns normally; any throwable is wrapped
			// if needed, passed to cancel, and rethrown for the worker to record.
			SwordTPMonitorUtils.application(req, null);
			this.processer.processer(arg, this.result, this.achieved);
			SwordTPMonitorUtils.release(req, null);
		} catch (Throwable ex) {
			SwordBaseCheckedException exception = ex instanceof SwordBaseCheckedException ? (SwordBaseCheckedException) ex
					: new SwordBaseCheckedException("计算线程执行过程中发生错误", ex);
			SwordTPMonitorUtils.cancel(req, null, exception);
			throw exception;
		} finally {
			// Puts the engine session back on this thread on every outcome, so the worker's next
			// subtask does not start under the copied session.
			SwordServerContext.indexSession(this.session);
		}
	}

	@Override
	public void enableProcesserIndependentTPMonitor() throws SwordBaseCheckedException {
		if (this.processerIndependentTPMonitor == null) {
			this.processerIndependentTPMonitor = Boolean.TRUE;
		} else if (!this.processerIndependentTPMonitor) {
			throw new SwordBaseCheckedException("并行计算引擎" + this.name + "已执行过计算，不能再启用子任务独立资源管理");
		}
	}

	/**
	 * 启动计算子线程
	 * @param args
	 */
	abstract void startComputingThread(final LinkedList args);

	/**
	 * Number of worker threads currently alive; subclasses return 0 when no workers have been
	 * created.
	 */
	public abstract int activeCount();

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getThreadCount()
	 */
	@Override
	public int getThreadCount() {
		// After a run this holds the adjusted count from doIt, not the value passed to the
		// constructor.
		return this.nThreads;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getAchieved()
	 */
	@Override
	public long getAchieved() {
		return this.achieved.get();
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getWorkload()
	 */
	@Override
	public long getWorkload() {
		return this.workload;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#isAutoClose()
	 */
	@Override
	public boolean isAutoClose() {
		return this.autoClose;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getValue()
	 */
	@Override
	public Object getValue() throws SwordBaseCheckedException {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#getExceptions()
	 */
	@Override
	public List<SwordBaseCheckedException> getExceptions() {
		// Returns the live synchronized list itself; callers iterating it must synchronize on the
		// list.
		return exceptions;
	}
}
