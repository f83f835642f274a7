/*
 * Holds the performance settings and one bounded queue of finished logs, and ties each request
 * session to its own prober. Starting acquisition creates a prober on the session on first use and
 * passes the service name to it, and stopping passes the end of the call to it. While the global
 * manager is not running, start discards any prober left on the session and records nothing. The
 * queue must be created through setDataQueueCapacity before processors are added.
 */
package com.zaldavan.sword.kernel.platform.component.performance;

import com.zaldavan.sword.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.kernel.base.performance.IPerformanceMonitor;
import com.zaldavan.sword.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.platform.component.utils.queue.AbsSwordQueueProcesser;
import com.zaldavan.sword.kernel.platform.component.utils.queue.SwordLinkedBlockingDataQueue;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 性能监视器实现，它包含多个数据处理器临时存放性能数据
 *
 */
public class PerformanceMonitor implements IPerformanceMonitor {
	/**
	 * The prober compares this with a nanoTime difference, so it is in nanoseconds.
	 */
	private long maxTimeOut;
	private boolean allLog;
	/**
	 * The default pattern matches any non-empty service name.
	 */
	private Pattern servicePattern = Pattern.compile(".+");
	private long dataProcessCycle;
	private SwordLinkedBlockingDataQueue<IPerformanceLog> dataQueue;

	@Override
	public void setMaxTimeOut(long maxTimeOut) {
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public long getMaxTimeOut() {
		return this.maxTimeOut;
	}

	/**
	 * getter
	 * @return boolean
	 */
	@Override
	public boolean isAllLog() {
		return allLog;
	}

	/**
	 * setter
	 * @param allLog 是否全部日志
	 */
	@Override
	public void setAllLog(boolean allLog) {
		this.allLog = allLog;
	}

	@Override
	public void setServiceFilter(String servicePattern) {
		if (servicePattern == null) {
			// A null pattern resets to the match-anything default, and an invalid expression makes
			// compile throw.
			servicePattern = ".+";
		}
		this.servicePattern = Pattern.compile(servicePattern);
	}

	@Override
	public Pattern getServiceFilter() {
		return this.servicePattern;
	}

	@Override
	public synchronized void setDataQueueCapacity(int capacity) {
		// The first call creates the queue, and later calls change the capacity of the existing
		// one.
		if (this.dataQueue == null) {
			this.dataQueue = new SwordLinkedBlockingDataQueue<>(capacity);
		} else {
			this.dataQueue.setCapacity(capacity);
		}
	}

	@Override
	public synchronized int getDataQueueCapacity() {
		// Reports 0 until a capacity has been set.
		if (this.dataQueue == null) {
			return 0;
		}
		return this.dataQueue.getCapacity();
	}

	@Override
	public List<AbsSwordQueueProcesser<IPerformanceLog>> getDataProcessers() {
		if (this.dataQueue == null) {
			return null;
		}
		return this.dataQueue.getDataProcessers();
	}

	@Override
	public synchronized void addDataProcesser(AbsSwordQueueProcesser<IPerformanceLog> dataProcesser) {
		if (dataProcesser != null) {
			// Binds the processor to this monitor's queue and adopts the processor's cycle as the
			// monitor's cycle.
			dataProcesser.setDataQueue(this.dataQueue);
			this.dataProcessCycle = dataProcesser.getCycle();
		}
		// The queue must already exist here, so setDataQueueCapacity has to be called first.
		this.dataQueue.addDataProcesser(dataProcesser);
	}

	@Override
	public void closeAllDataProcesser() {
		if (dataQueue != null) {
			dataQueue.closeAllDataProcesser();
		}
	}

	@Override
	public long getDataProcessCycle() {
		return dataProcessCycle;
	}

	@Override
	public void setDataProcessCycle(long dataProcessCycle) {
		this.dataProcessCycle = dataProcessCycle;
	}

	public int getDataQueueSize() {
		if (this.dataQueue == null) {
			return 0;
		}
		return this.dataQueue.size();
	}

	@Override
	public void startAcquisitionPerformanceInfo(String serviceName) {
		// The prober lives on the session, so nested calls within one session build one shared log
		// tree.
		SwordSession session = SwordServerContext.getSession();
		IPerformanceProber prober = session.getPerformanceProber();
		// A prober left on the session is cleared and detached, so no stale logs carry over into a
		// later run.
		if (!SwordComponentRef.performanceManager.isRunning()) {
			if (prober != null) {
				prober.clearPerformanceLogs();
				session.setPerformanceProber(null);
			}
			return;
		}
		if (prober == null) {
			// The new prober takes this monitor's queue, timeout and current pattern object. A
			// later setServiceFilter replaces the field but does not reach a prober that already
			// exists.
			prober = new PerformanceProber(SwordServerContext.getSession().getSessionId(), this.dataQueue, this.maxTimeOut);
			prober.setServicePattern(this.servicePattern);
			session.setPerformanceProber(prober);
		}
		prober.startAcquisitionPerformanceInfo(serviceName);
	}

	@Override
	public void stopAcquisitionPerformanceInfo() {
		// While the manager is not running nothing is closed here; the next start call detaches
		// the prober instead.
		if(!SwordComponentRef.performanceManager.isRunning()){
			return;
		}
		IPerformanceProber prober = SwordServerContext.getSession().getPerformanceProber();
		if (prober != null) {
			prober.stopAcquisitionPerformanceInfo();
		}
	}
}
