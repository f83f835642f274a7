/*
 * Starts nThreads dedicated threads in a ThreadGroup named after the engine. Each thread keeps
 * taking the next subtask from the shared list, processes it and counts the latch down, until it
 * receives this engine's EOF sentinel. isAutoClose always returns true, so run always ends by
 * interrupting the group and unregistering the engine.
 */
package com.zaldavan.sword.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.LinkedList;

/**
 * 线程组模式并行计算引擎
 */
public class SwordPCEngineThreadGroupMode extends AbsSwordPCEngine {

	/**
	 * Worker loop shared by all threads of the group; each thread exits only after receiving the
	 * EOF sentinel.
	 */
	class SwordPCJobProcesser implements Runnable {
		private final SwordLogUtils log = SwordLogUtils.getLogger(SwordPCJobProcesser.class);
		
		private String threadName;

		public SwordPCJobProcesser(String threadName) {
			this.threadName = threadName;
		}

		@Override
		public void run() {
			Object arg = null;
			// Sets the engine session on this thread once, before it takes any subtask.
			SwordServerContext.indexSession(SwordPCEngineThreadGroupMode.this.session);
			while (true) {
				boolean doCountDown = true;
				try {
					// Compared by reference against this engine's own sentinel instance, which
					// only nextArg returns.
					if ((arg = nextArg()) == EOF) {
						// 结束标志不是子任务，不计数
						doCountDown = false;
						break;
					}
					doCountDown = true;
					process(arg);
				} catch (SwordBaseCheckedException ex) {
					log.error("计算线程" + this.threadName + "执行过程中发生错误:" + ex.getMessage(), ex);
					exceptions.add(ex);
				} catch (Throwable ex) {
					log.error("计算线程" + this.threadName + "执行过程中发生错误:" + ex.getMessage(), ex);
					exceptions.add(new SwordBaseCheckedException("计算线程" + this.threadName + "执行过程中发生错误",
							ex));
				} finally {
					// Counts down once per real subtask even when processing throws; for example,
					// 5 subtasks on 2 threads give 5 countdowns, while the 2 sentinels give none.
					if (doCountDown)
						latch.countDown();
				}
			}
		}

	}

	/**
	 * Records any throwable that escapes a worker's run and counts the latch down once, so the
	 * control thread is not left waiting for that worker.
	 */
	class SwordParallelComputingUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable ex) {
			exceptions.add(new SwordBaseCheckedException("0", ex));
			latch.countDown();
		}
	}

	/**
	 * One sentinel instance per engine, shared by all of its workers.
	 */
	private final EOF EOF = new EOF();

	private ThreadGroup processerGroup;

	public SwordPCEngineThreadGroupMode(String name, int nThreads, long workload)
			throws SwordBaseCheckedException {
		super(name, nThreads, workload, SwordServerContext.getSession());
	}

	/**
	 * 有线程去抢工作，直到没有工作
	 */
	private Object nextArg() {
		// The lock on the list ensures no two workers ever take the same subtask; removeFirst
		// hands subtasks out in list order.
		Object arg = null;
		synchronized (args) {
			if (args.isEmpty())
				arg = EOF;
			else
				arg = args.removeFirst();
		}
		return arg;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine#startComputingThread(java.util.LinkedList)
	 */
	@Override
	void startComputingThread(LinkedList args) {
		// A new group is created on each start; activeCount and shutdownNow work through it.
		this.processerGroup = new ThreadGroup(this.name);

		// 启动所有线程
		for (int i = 0; i < this.nThreads; ++i) {
			String threadName = this.name + "-" + i;
			Thread t = new SwordThread(this.processerGroup,
					new SwordPCJobProcesser(threadName), threadName);
			t.setUncaughtExceptionHandler(new SwordParallelComputingUncaughtExceptionHandler());
			t.start();
		}
	}

	@Override
	public void shutdownNow() {
		SwordComponentRef.pcEngineManager.unRegisterPCEngine(this.name);
		this.processerGroup.interrupt();
		this.processerGroup = null;
	}

	@Override
	public boolean isAutoClose() {
		return true;
	}

	@Override
	public int activeCount() {
		if (this.processerGroup == null)
			return 0;
		return this.processerGroup.activeCount();
	}
}
