/*
 * Builds a per-session call tree of timed service calls. Each start creates a log as a child of
 * the current one, and each stop closes the current log and moves back to its parent. When the
 * root call stops, the tree is queued if it ran at least maxTimeOut, and the prober is removed
 * from the session. Only calls that begin while no log is open are filtered.
 */
package com.zaldavan.sword.kernel.platform.component.performance;

import com.zaldavan.sword.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.queue.SwordLinkedBlockingDataQueue;

import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 性能探针实现
 *
 *
 */
public class PerformanceProber implements IPerformanceProber {
	private SwordLinkedBlockingDataQueue<IPerformanceLog> dataQueue;
	private Pattern servicePattern;
	private String sessionId;
	/**
	 * Only level-1 logs are appended to this list.
	 */
	private LinkedList<IPerformanceLog> rootLogs;
	/**
	 * The innermost open call, or null when no call is being measured.
	 */
	private IPerformanceLog currentLog;
	private long maxTimeOut;

	public PerformanceProber(String sessionId, SwordLinkedBlockingDataQueue<IPerformanceLog> dataQueue, long maxTimeOut) {
		this.sessionId = sessionId;
		this.dataQueue = dataQueue;
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public void setServicePattern(Pattern servicePattern) {
		this.servicePattern = servicePattern;
	}

	@Override
	public String getSessionId() {
		return this.sessionId;
	}

	@Override
	public LinkedList<IPerformanceLog> getPerformanceLogs() {
		return this.rootLogs;
	}

	@Override
	public void clearPerformanceLogs() {
		if (this.rootLogs != null) {
			this.rootLogs.clear();
		}
	}

	@Override
	public void startAcquisitionPerformanceInfo(String serviceName) {
		// Filtering applies only when no call is open: a new root is skipped if the queue is full
		// or the name fails the pattern. Capacity 0 disables the full check, so with capacity 10
		// and size 10 the root is skipped. Calls nested under an open root are always recorded.
		if (currentLog == null && (this.dataQueue.getCapacity() > 0 && dataQueue.size() >= this.dataQueue.getCapacity() || !this.servicePattern.matcher(serviceName).matches())) {
			return;
		}
		if (this.rootLogs == null) {
			this.rootLogs = new LinkedList<>();
		}
		this.currentLog = new PerformanceLog(this.sessionId, serviceName, this.currentLog);
		if (this.currentLog.getCallLevel() == 1) {
			synchronized(this.rootLogs){
				this.rootLogs.addLast(this.currentLog);
			}
		}
	}

	@Override
	public void stopAcquisitionPerformanceInfo() {
		if (this.currentLog == null) {
			return;
		}
		this.currentLog.setEndTime();
		this.currentLog.setEndFreeMemory();
		this.currentLog.setEndTotalMemory();
		if (this.currentLog.getCallLevel() == 1) {
			// A root with a 3,000,000 ns duration and maxTimeOut 5,000,000 is dropped, while
			// maxTimeOut 0 queues every root. Queuing the root carries its whole subtree.
			if ((this.currentLog.getEndTime()-this.currentLog.getStartTime()) >= maxTimeOut){
				this.dataQueue.put(this.currentLog);
			}
			// currentLog is left set, but the prober itself is removed from the session.
			SwordServerContext.getSession().clearPerformanceProber();
		} else {
			// Stepping back to the parent makes the next start attach as a sibling of the call
			// that just ended.
			this.currentLog = this.currentLog.getParentLog();
		}
	}

	@Override
	public IPerformanceProber copy() {
		// The copy shares the queue, the pattern and the open log but starts with no root list.
		// Calls started on it therefore nest under the same open log and bypass the filter.
		PerformanceProber prober = new PerformanceProber(this.sessionId, this.dataQueue, this.maxTimeOut);
		prober.servicePattern = this.servicePattern;
		prober.currentLog = this.currentLog;
		return prober;
	}
}
