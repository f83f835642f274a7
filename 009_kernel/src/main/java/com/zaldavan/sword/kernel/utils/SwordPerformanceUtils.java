/*
 * Forwards start and stop signals for per-thread performance collection to the performance
 * manager's monitor. It does nothing when the manager is absent, not running, or has no monitor.
 * It also reads back the logs gathered for the current session and turns them into one string.
 * Start and stop are separate calls, so a caller brackets the measured work with them, and the
 * start call names the collection, optionally followed by its arguments.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.kernel.base.performance.IPerformanceMonitor;
import com.zaldavan.sword.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * 性能组件辅助类，提供方便使用Sword的性能功能的方法，包括开始收集性能、结束收集性能、得到收集到的性能日志
 * 
 * Sword的性能组件的作用是对系统的各项主要操作进行耗时统计，从而方便系统的优化人员找出系统的“瓶颈”进行优化
 */
public class SwordPerformanceUtils {

	/**
	 * 通知监控器开始对线程内的性能数据进行采集记录
	 */
	public static void startAcquisitionPerformanceInfo(String userServices) {
		// The manager must exist and report running before its monitor is fetched; otherwise the
		// call is a no-op.
		if (SwordComponentRef.performanceManager != null
				&& SwordComponentRef.performanceManager.isRunning()) {
			IPerformanceMonitor monitor = SwordComponentRef
					.performanceManager.getMonitor();
			if (monitor == null) {
				return;
			} else {
				monitor.startAcquisitionPerformanceInfo(userServices);
			}
		}

	}

	/**
	 * 通知监控器开始采集记录，参数附在采集名称之后记录，例如Sword_Remote_ServiceCall[P1, EJB]
	 */
	public static void startAcquisitionPerformanceInfo(String userServices, Object[] args) {
		// Null or empty args leave the name unchanged, so no "[]" suffix appears.
		startAcquisitionPerformanceInfo(args == null || args.length == 0 ? userServices : userServices + Arrays.toString(args));
	}

	/**
	 * 通知监控器停止对线程内的请求进行采集记录
	 */
	public static void stopAcquisitionPerformanceInfo() {
		if (SwordComponentRef.performanceManager != null
				&& SwordComponentRef.performanceManager.isRunning()) {
			IPerformanceMonitor monitor = SwordComponentRef
					.performanceManager.getMonitor();
			if (monitor == null) {
				return;
			} else {
				monitor.stopAcquisitionPerformanceInfo();
			}
		}

	}

	/**
	 * 获取当前会话中性能记录的性能日志
	 * 
	 * @return 性能日志list
	 */
	public static LinkedList<IPerformanceLog> getPerformanceLogsFromSession(
			) {
		// Returns null rather than an empty list when the session has no prober;
		// formatPerformanceLogs passes that null through.
		IPerformanceProber swordPerformanceProber = SwordServerContext
				.getSession().getPerformanceProber();
		if (swordPerformanceProber == null) {
			return null;
		} else {
			return swordPerformanceProber.getPerformanceLogs();
		}
	}

	/**
	 * 将性能日志拼接为字符串
	 * 
	 * @return 格式化后的字符串
	 */
	public static String formatPerformanceLogs(LinkedList<IPerformanceLog> logs) {
		if (logs == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		for (IPerformanceLog log : logs) {
			// Appended by toString with no separator, so any line breaks come from each log's own
			// string form.
			str.append(log);
		}
		return str.toString();
	}
}
