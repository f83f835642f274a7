/*
 * Keeps process-wide server settings in static fields and two per-thread values in ThreadLocals:
 * the service session and the user ID. The class cannot be instantiated; values go in and out
 * through static getters and setters, which store them without any check. Server state and
 * hot-swap mode are volatile, so a change made by one thread is seen at once by others; the plain
 * fields give no such guarantee. Startup messages and call security rules sit in concurrent
 * collections that callers can read and change directly.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceCallSecurityInfo;

import java.nio.channels.spi.SelectorProvider;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务器上下文，保存服务器实例的运行信息以及当前线程的服务会话
 */
public final class SwordServerContext {

	/** 当前线程的服务会话 */
	private static final ThreadLocal<SwordSession> session = new ThreadLocal<SwordSession>();

	/** 当前线程的登录用户ID（由Web层设置） */
	private static final ThreadLocal<String> userID = new ThreadLocal<String>();

	/** 服务器状态：1-启动中 2-已启动 3-已停止 4-启动失败 */
	private static volatile byte serverState = 3;
	/** 运行模式：1-产品 2-测试 3-开发 */
	private static byte serverRunningMode;
	private static String serverName;
	private static String serverType;
	private static String serverMemo;
	private static String serverStartTime;
	private static String nodeName;
	private static String rackID;
	private static String hostname;
	private static String clusterName;
	private static int pid;
	private static boolean failStop;
	private static volatile boolean inHotSwapMode;
	private static boolean checkSerializable;
	private static boolean checkNotThrowException;
	private static String bizExceptionFilter;
	private static int httpServerPort;
	private static String httpServerContextPath;
	/** 启动成功、启动失败、停止时输出的自定义信息 */
	private static final Map<String, String> startAndStopMessage = new ConcurrentHashMap<String, String>();
	/** 开发模式下的服务调用安全检查规则 */
	private static final List<SwordServiceCallSecurityInfo> servicecallcheckinfo = new CopyOnWriteArrayList<SwordServiceCallSecurityInfo>();

	/**
	 * Private so that only the static members are used.
	 */
	private SwordServerContext() {
	}

	/**
	 * 获取当前线程的会话，不存在时创建
	 */
	public static SwordSession getSession() {
		// Same as getSession(true), so the result is never null.
		return getSession(true);
	}

	/**
	 * 获取当前线程的会话
	 * 
	 * @param create 不存在时是否创建
	 * @return 当前线程的会话，不存在且不创建时返回null
	 */
	public static SwordSession getSession(boolean create) {
		// Created lazily per thread and kept bound, so a pooled thread keeps returning the same
		// session until indexSession replaces it.
		SwordSession s = session.get();
		if (s == null && create) {
			s = new SwordSession();
			session.set(s);
		}
		return s;
	}

	/**
	 * 将会话绑定到当前线程
	 */
	public static void indexSession(SwordSession swordSession) {
		// Passing null unbinds the session, after which getSession() creates a fresh one.
		session.set(swordSession);
	}

	public static String getUserID() {
		// Null unless setUserID ran earlier on this same thread.
		return userID.get();
	}

	public static void setUserID(String id) {
		userID.set(id);
	}

	/**
	 * remove drops this thread's entry entirely, so a pooled thread does not carry the user ID
	 * into its next task.
	 */
	public static void removeUserID() {
		userID.remove();
	}

	public static byte getServerState() {
		return serverState;
	}

	public static void setServerState(byte state) {
		// Any byte is stored as given; values outside 1 to 4 are not rejected.
		serverState = state;
	}

	public static byte getServerRunningMode() {
		return serverRunningMode;
	}

	public static void setServerRunningMode(byte mode) {
		serverRunningMode = mode;
	}

	public static boolean isProductMode() {
		return serverRunningMode == ServerRunningMode.PRODUCT_MODE;
	}

	public static boolean isTestMode() {
		return serverRunningMode == ServerRunningMode.TEST_MODE;
	}

	public static boolean isDevelopMode() {
		return serverRunningMode == ServerRunningMode.DEVELOP_MODE;
	}

	public static String getServerName() {
		return serverName;
	}

	public static void setServerName(String name) {
		serverName = name;
	}

	public static String getServerType() {
		return serverType;
	}

	public static void setServerType(String type) {
		serverType = type;
	}

	public static void setServerMemo(String memo) {
		serverMemo = memo;
	}

	public static String getServerStartTime() {
		return serverStartTime;
	}

	public static void setServerStartTime(String startTime) {
		serverStartTime = startTime;
	}

	public static String getNodeName() {
		return nodeName;
	}

	public static void setNodeName(String name) {
		nodeName = name;
	}

	public static String getRackID() {
		return rackID;
	}

	public static void setRackID(String id) {
		rackID = id;
	}

	public static String getHostname() {
		return hostname;
	}

	public static void setHostname(String name) {
		hostname = name;
	}

	public static String getClusterName() {
		return clusterName;
	}

	public static void setClusterName(String name) {
		clusterName = name;
	}

	public static int getPid() {
		return pid;
	}

	public static void setPid(int id) {
		pid = id;
	}

	public static boolean isFailStop() {
		return failStop;
	}

	public static void setFailStop(boolean stop) {
		failStop = stop;
	}

	public static boolean isInHotSwapMode() {
		return inHotSwapMode;
	}

	public static void setInHotSwapMode(boolean mode) {
		inHotSwapMode = mode;
	}

	public static boolean isCheckSerializable() {
		return checkSerializable;
	}

	public static void setCheckSerializable(boolean check) {
		checkSerializable = check;
	}

	public static boolean isCheckNotThrowException() {
		return checkNotThrowException;
	}

	public static void setCheckNotThrowException(boolean check) {
		checkNotThrowException = check;
	}

	public static String getBizExceptionFilter() {
		return bizExceptionFilter;
	}

	public static void setBizExceptionFilter(String filter) {
		bizExceptionFilter = filter;
	}

	/**
	 * 虚拟机的NIO是否使用EPoll选择器
	 */
	public static boolean isUseEPoll() {
		// True when the default SelectorProvider class name contains "EPoll", e.g.
		// sun.nio.ch.EPollSelectorProvider on Linux.
		return SelectorProvider.provider().getClass().getName().contains("EPoll");
	}

	public static int getHttpServerPort() {
		return httpServerPort;
	}

	public static void setHttpServerPort(int port) {
		httpServerPort = port;
	}

	public static String getHttpServerContextPath() {
		return httpServerContextPath;
	}

	public static void setHttpServerContextPath(String contextPath) {
		httpServerContextPath = contextPath;
	}

	/**
	 * @param key startupSuccess、startupError或stopMessage
	 */
	public static String getStartAndStopMessage(String key) {
		// Returns null for a key that was never set; a null key throws, since ConcurrentHashMap
		// does not allow it.
		return startAndStopMessage.get(key);
	}

	/**
	 * 信息为null时移除该项
	 */
	public static void setStartAndStopMessage(String key, String message) {
		// A null message removes the entry because ConcurrentHashMap does not accept null values.
		if (message == null)
			startAndStopMessage.remove(key);
		else
			startAndStopMessage.put(key, message);
	}

	public static List<SwordServiceCallSecurityInfo> getServicecallcheckinfo() {
		// Returns the live CopyOnWriteArrayList, so callers add rules directly; iteration runs
		// over a snapshot and is not disturbed by concurrent changes.
		return servicecallcheckinfo;
	}
}
