/*
 * Static helpers that start and stop performance collection through the performance manager's
 * monitor, read the current session's performance logs, format them as text, and return agent
 * performance records sorted by a chosen measure. Each entry point checks that its component is
 * present first. When it is absent, the start and stop calls do nothing and the query methods
 * return null instead of throwing.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceMonitor;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.PerformanceAgent;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfoManager;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.AverageExecuteCpuTimeSorter;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.AverageExecuteTimeSorter;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.ExecuteCountSorter;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.MaxExecuteCpuTimeSorter;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort.MaxExecuteTimeSorter;

import java.util.LinkedList;

public class SwordPerformanceUtils {
	/**
	 * Chooses which sorter getPerformanceInfos hands to PerformanceInfoManager to order the
	 * returned records.
	 */
	public enum SortType {
		AverageExecuteTime, AverageExecuteCpuTime, MaxExecuteTime, MaxExecuteCpuTime, ExecuteCount
	};

	/**
	 * 开启性能信息采集
	 * 
	 * @param featureName
	 *            此次性能信息采集特性名
	 */
	public static void startAcquisitionPerformanceInfo(String featureName, Object... args) {
		// A missing or stopped manager makes the call a silent no-op, so callers can leave
		// collection calls in place whether or not the component is running.
		if (SwordComponentRef.performanceManager == null || SwordComponentRef.performanceManager.isRunning() == false) {
			return;
		}
		IPerformanceMonitor monitor = SwordComponentRef.performanceManager.getMonitor();
		// The manager can be running and still have no monitor; that case is also treated as a
		// no-op.
		if (monitor == null) {
			return;
		}
		monitor.startAcquisitionPerformanceInfo(featureName, args);
	}

	/**
	 * 停止性能信息采集
	 */
	public static void stopAcquisitionPerformanceInfo() {
		if (SwordComponentRef.performanceManager == null || SwordComponentRef.performanceManager.isRunning() == false) {
			return;
		}
		IPerformanceMonitor monitor = SwordComponentRef.performanceManager.getMonitor();
		if (monitor == null) {
			return;
		}
		monitor.stopAcquisitionPerformanceInfo();
	}

	/**
	 * 获取本次会话所有子任务的性能日志
	 */
	public static LinkedList<IPerformanceLog> getPerformanceLogsFromSession() {
		// The prober comes from the current session; without one the method returns null rather
		// than an empty list, so callers must check for null.
		IPerformanceProber prober = SwordServerContext.getSession().getPerformanceProber();
		if (prober == null) {
			return null;
		}
		return prober.getPerformanceLogs();
	}

	/**
	 * 格式化服务器性能日志信息
	 * 
	 * @param performanceLogs
	 *            待格式化的性能日志链接表
	 * @return 将格式化后的性能信息日志以字符串类型返回
	 */
	public static String formatPerformanceLogs(LinkedList<IPerformanceLog> performanceLogs) {
		if (performanceLogs == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each log is appended using its toString with no separator between entries, so an empty
		// list yields an empty string.
		for (IPerformanceLog pl : performanceLogs) {
			sb.append(pl);
		}
		return sb.toString();
	}

	public static PerformanceInfo[] getPerformanceInfos(SortType type) {
		// Records exist only when the performance agent is loaded; otherwise null is returned.
		if (PerformanceAgent.isLoaded() == false) {
			return null;
		}
		// Switching on a null type throws NullPointerException.
		switch (type) {
		case AverageExecuteTime:
			return PerformanceInfoManager.sort(new AverageExecuteTimeSorter());
		case AverageExecuteCpuTime:
			return PerformanceInfoManager.sort(new AverageExecuteCpuTimeSorter());

		case MaxExecuteTime:
			return PerformanceInfoManager.sort(new MaxExecuteTimeSorter());
		case MaxExecuteCpuTime:
			return PerformanceInfoManager.sort(new MaxExecuteCpuTimeSorter());

		case ExecuteCount:
			return PerformanceInfoManager.sort(new ExecuteCountSorter());
		}
		// All five SortType constants have a case, so this return is reached only for a constant
		// that has no case.
		return null;
	}
}
