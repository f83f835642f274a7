/*
 * Reads and writes the session bound to the current thread through
 * SwordServerContext.getSession(). That session holds an ID, a user ID and three maps: the system
 * context, the application context and temporary data. Writers create a missing map as a
 * ConcurrentHashMap on first use. Readers never create a map and return null when it is absent. A
 * session must be bound to the thread before these methods touch it.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前线程会话（SwordServerContext.getSession()）的数据操作
 */
public class SwordSessionUtils {

	/**
	 * 复制当前会话，供其他线程（如异步服务）使用；副本与当前会话共用上下文数据
	 */
	public static SwordSession copySessionData() {
		return new SwordSession(SwordServerContext.getSession());
	}

	public static String getSessionID() {
		return SwordServerContext.getSession().getSessionId();
	}

	public static void setSessionID(String sessionID) {
		SwordServerContext.getSession().setSessionId(sessionID);
	}

	public static String getUserID() {
		return SwordServerContext.getSession().getUserID();
	}

	/**
	 * 将数据放入系统上下文，data为null时不处理
	 */
	public static void putTempDataIntoSystemContext(Map<Object, Object> data) {
		if (data != null) {
			// Unlike the single-key put, this does not filter out null values in data, and a
			// ConcurrentHashMap rejects a null key or value with NullPointerException.
			systemContext().putAll(data);
		}
	}

	public static void putTempDataIntoSystemContext(String key, Object value) {
		put(systemContext(), key, value);
	}

	public static Object getTempDataIntoSystemContext(String key) {
		// Uses the session's map as it is, without creating it, so a lookup before any write
		// returns null.
		Map<Object, Object> context = SwordServerContext.getSession().getSystemContext();
		return context == null ? null : context.get(key);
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
	 * 将数据放入会话临时数据，data为null时不处理
	 */
	public static void putTempDataInSession(Map<Object, Object> data) {
		if (data != null) {
			tmpData().putAll(data);
		}
	}

	public static void putTempDataInSession(String key, Object value) {
		put(tmpData(), key, value);
	}

	public static Object getTempDataFromSession(String key) {
		Map<Object, Object> tmpData = SwordServerContext.getSession().getTmpData();
		return tmpData == null ? null : tmpData.get(key);
	}

	public static Object removeTempDataFromSession(String key) {
		Map<Object, Object> tmpData = SwordServerContext.getSession().getTmpData();
		return tmpData == null ? null : tmpData.remove(key);
	}

	/**
	 * value为null时移除key（ConcurrentHashMap不能存放null）
	 */
	private static void put(Map<Object, Object> map, String key, Object value) {
		// A null value therefore clears the key instead of failing.
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Installs an empty map on the session the first time one is needed, then returns whatever map
	 * the session holds. applicationContext and tmpData follow the same pattern.
	 */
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
