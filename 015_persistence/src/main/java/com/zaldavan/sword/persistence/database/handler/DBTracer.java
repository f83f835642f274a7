/*
 * Keeps one trace level for the whole process in a volatile field, so a level set on one thread is
 * seen by statements on every other. Callers check isSQL, isEnabled or isDetailed before logging,
 * and the trace methods that take an id put the id in front of the name of the method that called
 * into this class.
 */
package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.Arrays;

/**
 * <p>
 * 数据库操作跟踪器，由持久层组件的debug参数设置跟踪级别：
 * <ul>
 * <li>sql：记录执行的SQL语句</li>
 * <li>trace：另记录语句的执行、耗时及结果</li>
 * <li>detail：另记录语句的各项设置</li>
 * </ul>
 * 其它值(含空值)不跟踪
 * </p>
 */
public final class DBTracer {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(DBTracer.class);

	private static volatile int level = 0;

	private DBTracer() {
	}

	/**
	 * 设置跟踪级别
	 * @param option sql、trace或detail
	 */
	public static void setOption(String option) {
		// The index of the trimmed, lower-cased option plus one gives the level: " Trace " gives
		// 2, while null, empty or unknown text gives index -1 and so level 0.
		level = Arrays.asList("sql", "trace", "detail").indexOf(option == null ? "" : option.trim().toLowerCase()) + 1;
	}

	public static boolean isSQL() {
		return level >= 1;
	}

	public static boolean isEnabled() {
		return level >= 2;
	}

	public static boolean isDetailed() {
		return level >= 3;
	}

	/**
	 * 记录对象id上正在调用的方法
	 */
	public static void trace(String id) {
		log.info(id + "." + caller());
	}

	/**
	 * 记录对象id上调用的方法及其耗时
	 */
	public static void trace(String id, long beforeTime) {
		log.info(id + "." + caller() + " " + (System.currentTimeMillis() - beforeTime) + "ms");
	}

	/**
	 * 记录对象id上调用的方法及其参数值
	 */
	public static void trace(String id, int value) {
		log.info(id + "." + caller() + "(" + value + ")");
	}

	public static void traceQuote(String id, String sql) {
		log.info(id + "." + caller() + " " + quote(sql));
	}

	public static void traceQuote(String id, String sql, long beforeTime) {
		log.info(id + "." + caller() + " " + quote(sql) + " " + (System.currentTimeMillis() - beforeTime) + "ms");
	}

	public static void traceSQL(String msg) {
		log.info(msg);
	}

	public static void traceResult(String msg) {
		log.info("-> " + msg);
	}

	public static String quote(String s) {
		return s == null ? "null" : "\"" + s + "\"";
	}

	public static String quote(int[] values) {
		return Arrays.toString(values);
	}

	/**
	 * 调用跟踪方法的方法名
	 */
	private static String caller() {
		// Skips this class's own frames, so the first other frame names the caller, e.g.
		// executeUpdate for a call from SwordPreparedStatement; the result is empty if there is no
		// such frame.
		return StackWalker.getInstance().walk(s -> s.filter(f -> !f.getClassName().equals(DBTracer.class.getName())).findFirst())
				.map(StackWalker.StackFrame::getMethodName).orElse("");
	}
}
