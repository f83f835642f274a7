/*
 * Reads and writes the data of the session that SwordServerContext.getSession returns for the
 * current thread. Every method calls it again, so each call acts on whatever session the calling
 * thread has at that moment. The system, application and temporary-data maps are created lazily,
 * as ConcurrentHashMap, by the private helpers on the first write.
 * removeTempDataFromApplicationContext never creates one.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前线程会话（SwordServerContext.getSession()）的数据操作
 */
public class SwordSessionUtils {

	/**
	 * 复制当前会话，供其他线程（如异步服务）使用
	 */
	public static SwordSession copySessionData() {
		// Call this on the request thread before handing work to another thread, since getSession
		// reads the current thread's session.
		return new SwordSession(SwordServerContext.getSession());
	}

	public static String getSessionID() {
		return SwordServerContext.getSession().getSessionId();
	}

	/**
	 * 设为null时会话在下次读取时生成新的会话ID
	 */
	public static void setSessionID(String sessionID) {
		SwordServerContext.getSession().setSessionId(sessionID);
	}

	public static String getUserID() {
		return SwordServerContext.getSession().getUserID();
	}

	/**
	 * 本次请求在当前服务器上开始处理的时间(毫秒)
	 */
	public static long getStartTime() {
		return SwordServerContext.getSession().getStartTime();
	}

	/**
	 * 当前会话的服务调用栈，栈顶为正在执行的服务
	 */
	public static LinkedList<String> getServiceCallStack() {
		return SwordServerContext.getSession().getServiceCallStack();
	}

	/**
	 * 将数据放入系统上下文，data为null时不处理
	 */
	public static void putTempDataIntoSystemContext(Map<Object, Object> data) {
		if (data != null) {
			// A map created here rejects null keys and values, so data must contain none, or
			// putAll throws NullPointerException.
			systemContext().putAll(data);
		}
	}

	/**
	 * 将数据放入应用上下文，data为null时不处理
	 */
	public static void putTempDataIntoApplicationContext(Map<Object, Object> data) {
		if (data != null) {
			applicationContext().putAll(data);
		}
	}

	/**
	 * value为null时移除key（ConcurrentHashMap不能存放null）
	 */
	public static void putTempDataIntoApplicationContext(String key, Object value) {
		if (value == null) {
			applicationContext().remove(key);
		} else {
			applicationContext().put(key, value);
		}
	}

	public static Object removeTempDataFromApplicationContext(String key) {
		Map<Object, Object> context = SwordServerContext.getSession().getApplicationContext();
		// When no application context exists yet, this returns null instead of creating a map.
		return context == null ? null : context.remove(key);
	}

	/**
	 * 将数据放入会话临时数据，data为null时不处理
	 */
	public static void putTempDataInSession(Map<Object, Object> data) {
		if (data != null) {
			tmpData().putAll(data);
		}
	}

	private static Map<Object, Object> systemContext() {
		SwordSession session = SwordServerContext.getSession();
		if (session.getSystemContext() == null) {
			session.setSystemContext(new ConcurrentHashMap<Object, Object>());
		}
		return session.getSystemContext();
	}

	private static Map<Object, Object> applicationContext() {
		SwordSession session = SwordServerContext.getSession();
		if (session.getApplicationContext() == null) {
			session.setApplicationContext(new ConcurrentHashMap<Object, Object>());
		}
		return session.getApplicationContext();
	}

	private static Map<Object, Object> tmpData() {
		SwordSession session = SwordServerContext.getSession();
		if (session.getTmpData() == null) {
			session.setTmpData(new ConcurrentHashMap<Object, Object>());
		}
		return session.getTmpData();
	}
}
