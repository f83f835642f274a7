/*
 * Records one timed service call as a node in a call tree. The constructor captures the start time
 * and JVM memory figures and links the node under its parent. The end setters capture the matching
 * closing figures, and toString renders the node and all its descendants as indented text. Start
 * values are fixed at construction, and end values stay 0 until their setters run.
 */
package com.zaldavan.sword.kernel.platform.component.performance;

import com.zaldavan.sword.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;

import java.util.LinkedList;

/**
 * 性能日志实现
 *
 */
public class PerformanceLog implements IPerformanceLog {
	private final String sessionId;
	private final String serviceName;
	/**
	 * The level is 1 for a root call and the parent's level plus one otherwise; it drives both
	 * indentation and root detection.
	 */
	private final int callLevel;
	private final long startTime;
	private long endTime = 0;
	private final long startTotalMemory;
	private long endTotalMemory = 0;
	private final long startFreeMemory;
	private long endFreeMemory = 0;
	private IPerformanceLog parentLog;
	/**
	 * The list is created on the first child only, so it stays null for a leaf.
	 */
	private LinkedList<IPerformanceLog> subLogs;

	public PerformanceLog(String sessionId, String serviceName, IPerformanceLog parentLog) {
		this.parentLog = parentLog;
		this.sessionId = sessionId;
		this.serviceName = serviceName;
		// Registering with the parent here keeps children in the order they were started.
		if (parentLog != null) {
			this.callLevel = parentLog.getCallLevel() + 1;
			parentLog.addSubLog(this);
		} else {
			this.callLevel = 1;
		}
		this.startTotalMemory = SystemUtils.getTotalMemory();
		this.startFreeMemory = SystemUtils.getFreeMemory();
		// Time is sampled after the memory reads, so those reads fall outside the measured
		// interval.
		this.startTime = System.nanoTime();
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public int getCallLevel() {
		return callLevel;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime() {
		this.endTime = System.nanoTime();
	}

	@Override
	public long getStartTotalMemory() {
		return startTotalMemory;
	}

	@Override
	public long getEndTotalMemory() {
		return endTotalMemory;
	}

	@Override
	public void setEndTotalMemory() {
		this.endTotalMemory = SystemUtils.getTotalMemory();
	}

	@Override
	public long getStartFreeMemory() {
		return startFreeMemory;
	}

	@Override
	public long getEndFreeMemory() {
		return endFreeMemory;
	}

	@Override
	public void setEndFreeMemory() {
		this.endFreeMemory = SystemUtils.getFreeMemory();
	}

	@Override
	public IPerformanceLog getParentLog() {
		return parentLog;
	}

	@Override
	public LinkedList<IPerformanceLog> getSubLogs() {
		return subLogs;
	}

	@Override
	public void addSubLog(IPerformanceLog log) {
		if (this.subLogs == null) {
			this.subLogs = new LinkedList<>();
		}
		this.subLogs.addLast(log);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// Adds four spaces per level below the root, so a level-3 node gets 8 spaces.
		for (int i = 1; i < this.callLevel; i++)
			str.append("    ");
		str.append(this.callLevel).append(":").append(this.serviceName).append(" [");
		// The nanosecond difference divided by 1,000,000 gives whole milliseconds, truncated, so
		// 2,500,000 ns prints as 2.
		str.append("ExecutionTime(ms):").append((this.endTime - this.startTime)  / 1000000);
		// Reads the global manager's monitor, so this needs a started manager. The memory figure
		// is printed only when the all-log flag is set.
		if(SwordComponentRef.performanceManager.getMonitor().isAllLog()) {
			str.append(", ");
			str.append("FreeMemoryDiff(byte):").append((this.endFreeMemory - this.startFreeMemory)  / 1024);
		}
		str.append("]\n");
		// Children render recursively through their own toString, each on its own line with deeper
		// indentation.
		if (getSubLogs() != null) {
			for (IPerformanceLog log : getSubLogs()) {
				str.append(log);
			}
		}
		return str.toString();

	}
}
