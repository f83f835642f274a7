/*
 * Holds process-wide server facts in static fields, which startup code fills through the setters,
 * and binds a SwordSession to each thread. Per-thread state lives in a ThreadLocal that getSession
 * reads and indexSession replaces. The running-mode byte drives isDevelopMode and isProductMode.
 * Cluster members are swapped as one whole map, and service-call check rules sit in one shared
 * list that callers fill through the returned reference.
 */
package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.kernel.platform.component.service.SwordServiceCallSecurityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器上下文，保存服务器实例的运行信息以及当前线程的服务会话
 */
public final class SwordServerContext {

	/** 当前线程的服务会话，首次读取时创建 */
	private static final ThreadLocal<SwordSession> session = new ThreadLocal<SwordSession>() {
		// Because of this override, getSession never returns null: a thread's first read creates
		// an empty SwordSession just for that thread.
		@Override
		protected SwordSession initialValue() {
			return new SwordSession();
		}
	};

	private static String serverName;
	private static String serverType;
	private static String serverMemo;
	private static String serverStartTime;
	private static String nodeName;
	private static String hostname;
	private static String rackID;
	private static int pid;
	/** 运行模式：1-产品 2-测试 3-开发 */
	private static byte serverRunningMode;
	private static String bizExceptionFilter;
	private static boolean checkSerializable;
	private static String clusterName;
	/** 集群成员名称与成员地址 */
	private static volatile Map<String, ?> clusterMembers = new HashMap<String, Object>();
	/** 开发模式下的服务调用安全检查规则 */
	private static final List<SwordServiceCallSecurityInfo> servicecallcheckinfo = new ArrayList<SwordServiceCallSecurityInfo>();

	private SwordServerContext() {
	}

	public static SwordSession getSession() {
		return session.get();
	}

	/**
	 * 将会话绑定到当前线程
	 */
	public static void indexSession(SwordSession swordSession) {
		// Replaces whatever session the thread held, including one created by initialValue; the
		// new one stays bound until the next call on the same thread.
		session.set(swordSession);
	}

	public static boolean isDevelopMode() {
		// A static byte starts at 0, so until setServerRunningMode runs the result depends only on
		// whether a mode constant equals 0.
		return serverRunningMode == ServerRunningMode.DEVELOP_MODE;
	}

	public static boolean isProductMode() {
		return serverRunningMode == ServerRunningMode.PRODUCT_MODE;
	}

	public static String getServerName() {
		return serverName;
	}

	public static void setServerName(String serverName) {
		SwordServerContext.serverName = serverName;
	}

	public static String getServerType() {
		return serverType;
	}

	public static void setServerType(String serverType) {
		SwordServerContext.serverType = serverType;
	}

	public static void setServerMemo(String serverMemo) {
		SwordServerContext.serverMemo = serverMemo;
	}

	public static String getServerStartTime() {
		return serverStartTime;
	}

	public static void setServerStartTime(String serverStartTime) {
		SwordServerContext.serverStartTime = serverStartTime;
	}

	public static String getNodeName() {
		return nodeName;
	}

	public static void setNodeName(String nodeName) {
		SwordServerContext.nodeName = nodeName;
	}

	public static String getHostname() {
		return hostname;
	}

	public static void setHostname(String hostname) {
		SwordServerContext.hostname = hostname;
	}

	public static String getRackID() {
		return rackID;
	}

	public static void setRackID(String rackID) {
		SwordServerContext.rackID = rackID;
	}

	public static int getPid() {
		return pid;
	}

	public static void setPid(int pid) {
		SwordServerContext.pid = pid;
	}

	public static byte getServerRunningMode() {
		return serverRunningMode;
	}

	public static void setServerRunningMode(byte serverRunningMode) {
		SwordServerContext.serverRunningMode = serverRunningMode;
	}

	public static String getBizExceptionFilter() {
		return bizExceptionFilter;
	}

	public static void setBizExceptionFilter(String bizExceptionFilter) {
		SwordServerContext.bizExceptionFilter = bizExceptionFilter;
	}

	public static boolean isCheckSerializable() {
		return checkSerializable;
	}

	public static void setCheckSerializable(boolean checkSerializable) {
		SwordServerContext.checkSerializable = checkSerializable;
	}

	public static List<SwordServiceCallSecurityInfo> getServicecallcheckinfo() {
		// Returns the list object itself, not a copy, so rules added through it change the
		// context-wide list; it is a plain ArrayList with no locking here.
		return servicecallcheckinfo;
	}

	public static String getClusterName() {
		return clusterName;
	}

	public static void setClusterName(String clusterName) {
		SwordServerContext.clusterName = clusterName;
	}

	public static Map<String, ?> getClusterMembers() {
		// Returns the current map reference; since updateClusterMembers swaps the whole reference,
		// a caller holding an earlier result keeps seeing the old view.
		return clusterMembers;
	}

	/**
	 * 集群视图变化时整体替换集群成员列表
	 */
	public static void updateClusterMembers(Map<String, ?> members) {
		// The volatile write makes the new map visible to other threads at once; the map passed in
		// is stored as given.
		clusterMembers = members;
	}
}
