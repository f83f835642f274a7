/*
 * Base class for performance component managers exposed through the JMX bean interface. It holds a
 * run flag, the current monitor, a timeout threshold kept in nanoseconds, and the latest top-data
 * snapshot. The timeout setter parses a unit suffix and passes the result on only when a monitor
 * is already set.
 */
package com.zaldavan.sword.core.kernel.base.performance;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.platform.component.performance.PerformanceTopData;

public abstract class AbsPerformanceComponentManager extends AbsSwordComponentManager implements ISwordPerformanceMXBean {
	private boolean runstate = false;
	// 监控器
	protected volatile IPerformanceMonitor monitor;
	/**
	 * Kept in nanoseconds; it stays zero until setMaxTimeOut parses a value.
	 */
	private long maxTimeOut = 0;

	private volatile PerformanceTopData topData;

	/**
	 * @return the monitor
	 */
	public IPerformanceMonitor getMonitor() {
		return monitor;
	}

	/**
	 * @return the maxTimeOut
	 */
	public String getMaxTimeOut() {
		return "" + maxTimeOut;
	}

	/**
	 * @param maxTimeOut
	 *            the maxTimeOut to set
	 */
	public void setMaxTimeOut(String maxTimeOut) {
		if (maxTimeOut == null || "".equals(maxTimeOut)) {
			return;
		} else if (maxTimeOut.endsWith("ms")) {
			// "5ms" gives 5 * 1000 * 1000 = 5,000,000. This test must come before the "s" test,
			// because "5ms" also ends with "s".
			this.maxTimeOut = Long.parseLong(maxTimeOut.substring(0, maxTimeOut.length() - 2)) * 1000 * 1000;
		} else if (maxTimeOut.endsWith("s")) {
			this.maxTimeOut = Long.parseLong(maxTimeOut.substring(0, maxTimeOut.length() - 1)) * 1000 * 1000 * 1000;
		} else {
			// A bare number is taken as nanoseconds. A non-numeric string throws
			// NumberFormatException and leaves the old value in place.
			this.maxTimeOut = Long.parseLong(maxTimeOut);
		}
		if (monitor != null) {
			monitor.setMaxTimeOut(this.maxTimeOut);
		}
	}

	/**
	 * @param runstate
	 *            the runstate to set
	 */
	public void setRunstate(boolean runstate) {
		this.runstate = runstate;
	}

	/**
	 * @return the runstate
	 */
	public boolean isRunstate() {
		return runstate;
	}

	/**
	 * @return the topData
	 */
	public PerformanceTopData getTopData() {
		return topData;
	}

	/**
	 * @param topData
	 *            the topData to set
	 */
	public void setTopata(PerformanceTopData topData) {
		this.topData = topData;
	}

	/**
	 * 清空TOP数据
	 */
	public void clearTopData() {
		this.topData = null;
	}
}
