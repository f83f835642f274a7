/*
 * Keeps a bounded text log of recent exceptions, oldest first, in a static list guarded by that
 * list's monitor. Each entry is a timestamp followed by the full stack trace, and the oldest
 * entries are dropped once the limit is passed.
 */
package com.zaldavan.sword.core.kernel.platform.component.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

/**
 * 近期异常信息：按发生顺序保存最近的若干条异常，超过最大数量时丢弃最早的异常
 */
public final class ExceptionInfos {

	/** 最大保存的近期异常个数 */
	private static int maxExceptionCount = 100;

	private static final LinkedList<String> lastExceptions = new LinkedList<String>();

	private ExceptionInfos() {
	}

	/**
	 * 记录一条异常（发生时间及异常堆栈）
	 */
	public static void addException(Throwable ex) {
		StringWriter writer = new StringWriter();
		// Timestamp and stack trace are built before taking the lock, so only the list update is
		// synchronized.
		writer.append(String.format("%tF %<tT.%<tL ", System.currentTimeMillis()));
		ex.printStackTrace(new PrintWriter(writer, true));
		synchronized (lastExceptions) {
			lastExceptions.addLast(writer.toString());
			trim();
		}
	}

	/**
	 * 返回全部近期异常信息，按发生顺序排列
	 */
	public static String queryLastExceptions() {
		StringBuilder result = new StringBuilder();
		synchronized (lastExceptions) {
			for (String info : lastExceptions)
				result.append(info).append('\n');
		}
		return result.toString();
	}

	public static int getMaxExceptionCount() {
		return maxExceptionCount;
	}

	public static void setMaxExceptionCount(int maxExceptionCount) {
		synchronized (lastExceptions) {
			ExceptionInfos.maxExceptionCount = maxExceptionCount;
			// Lowering the limit removes the surplus oldest entries at once.
			trim();
		}
	}

	public static void clearLastExceptions() {
		synchronized (lastExceptions) {
			lastExceptions.clear();
		}
	}

	private static void trim() {
		// A negative limit acts as zero. With limit 2 and three entries, the oldest one is
		// removed.
		while (lastExceptions.size() > Math.max(maxExceptionCount, 0))
			lastExceptions.removeFirst();
	}
}
