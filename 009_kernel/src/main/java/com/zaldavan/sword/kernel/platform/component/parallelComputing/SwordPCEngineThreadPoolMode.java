/*
 * Submits one task per subtask to a fixed pool of SwordThreads; the pool is created on the first
 * start and reused on later ones. Each task runs process and counts the latch down in a finally
 * block. Shutdown stops the pool, interrupts the control thread and unregisters the engine, and it
 * runs after a job only when fire was called with autoClose set to true.
 */
package com.zaldavan.sword.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池模式并行计算引擎
 */
public class SwordPCEngineThreadPoolMode extends AbsSwordPCEngine {

	/**
	 * One runnable per subtask, so a pool thread may run many of them one after another.
	 */
	class SwordPCJobProcesser implements Runnable {
		private final SwordLogUtils log = SwordLogUtils.getLogger(SwordPCJobProcesser.class);

		private Object arg;

		public SwordPCJobProcesser(Object arg) {
			this.arg = arg;
		}

		@Override
		public void run() {
			// Pool threads are reused, so the engine session is set again for every task.
			SwordServerContext.indexSession(SwordPCEngineThreadPoolMode.this.session);
			try {
				process(arg);
			} catch (SwordBaseCheckedException ex) {
				log.error("计算线程执行过程中发生错误:" + ex.getMessage(), ex);
				exceptions.add(ex);
			} catch (Exception ex) {
				log.error("计算线程执行过程中发生错误:" + ex.getMessage(), ex);
				exceptions.add(new SwordBaseCheckedException("计算线程执行过程中发生错误", ex));
			} finally {
				latch.countDown();
			}
		}
	}

	public SwordPCEngineThreadPoolMode(String name, int nThreads,
			long workload) throws SwordBaseCheckedException {
		super(name, nThreads, workload, SwordServerContext.getSession());

	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine#startComputingThread(java.util.LinkedList)
	 */
	@Override
	void startComputingThread(LinkedList args) {
		// The pool is built only once; later fires reuse it at its original size even if nThreads
		// has since changed.
		if (this.executor == null) {
			this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(
					this.nThreads, new ThreadFactory(){
						@Override
						public Thread newThread(Runnable r) {
							return new SwordThread(r);
						}});
		}

		// A fixed pool queues tasks beyond its size, so 10 subtasks on 4 threads run 4 at once
		// while 6 wait in the queue.
		for (Object arg : args) {
			this.executor.execute(new SwordPCJobProcesser(arg));
		}

		args = null;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine#shutdownNow()
	 */
	@Override
	public void shutdownNow() {
		// Interrupts the running tasks and drops any that are still queued.
		this.executor.shutdownNow();
		// Interrupting the control thread ends a latch wait in doIt with an exception if it is
		// still waiting.
		this.mainCtrlThread.interrupt();
		SwordComponentRef.pcEngineManager.unRegisterPCEngine(this.name);
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine#activeCount()
	 */
	@Override
	public int activeCount() {
		// Returns 0 until the first start has created the pool.
		if (this.executor == null)
			return 0;
		return this.executor.getActiveCount();
	}
}
