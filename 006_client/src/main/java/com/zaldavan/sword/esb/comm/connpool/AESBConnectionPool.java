/*
 * Subclasses supply how a connection is created and destroyed. getConnection first reuses an idle
 * connection for the name; otherwise it creates a new one while that name's created count is below
 * maxPoolSize. close puts a connection back on the idle list and leaves the count as it is.
 * rebuildConntion destroys a failed connection and frees its slot, then retries getConnection.
 */
package com.zaldavan.sword.esb.comm.connpool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * ESB 连接池：按名称（如队列管理器名称）分池，每个名称最多 maxPoolSize 个连接；
 * 池中无空闲连接且已达上限时取连接失败。
 */
public abstract class AESBConnectionPool<T> {

	/** 每个名称的最大连接数 */
	protected int maxPoolSize;

	/** 归还的空闲连接 */
	private final Map<String, LinkedList<T>> idle = new HashMap<String, LinkedList<T>>();

	/** 已创建（含借出）的连接数 */
	private final Map<String, Integer> count = new HashMap<String, Integer>();

	protected abstract T createConnection(String name) throws Exception;

	protected abstract void destroyConnection(T conn);

	/**
	 * synchronized makes the idle check, the limit check and the count increment one step, so two
	 * threads cannot both take the last free slot.
	 */
	public synchronized T getConnection(String name) throws ESBConnectionPoolException {
		LinkedList<T> free = idle.get(name);
		if (free != null && !free.isEmpty()) {
			// remove takes from the head and close appends to the tail, so idle connections are
			// reused oldest first.
			return free.remove();
		}
		int created = count.containsKey(name) ? count.get(name) : 0;
		// maxPoolSize starts at 0, so a subclass has to set it above 0 before any connection can
		// be created.
		if (created >= maxPoolSize) {
			throw new ESBConnectionPoolException("连接池[" + name + "]已达到最大连接数:" + maxPoolSize);
		}
		try {
			T conn = createConnection(name);
			// The count grows only after createConnection succeeds, so a failed creation takes up
			// no slot.
			count.put(name, created + 1);
			return conn;
		} catch (Exception e) {
			throw new ESBConnectionPoolException(e);
		}
	}

	/**
	 * 归还连接
	 */
	public synchronized void close(String name, T conn) {
		LinkedList<T> free = idle.get(name);
		if (free == null) {
			free = new LinkedList<T>();
			idle.put(name, free);
		}
		free.add(conn);
	}

	/**
	 * 丢弃失效的连接并重新创建，最多 times 次，每次前等待 interval 毫秒
	 */
	public T rebuildConntion(T conn, String name, Exception cause, long interval, int times)
			throws ESBConnectionPoolException {
		synchronized (this) {
			destroyConnection(conn);
			// Decrementing the count frees the slot, so the getConnection below can create a
			// replacement even when the pool was full.
			count.put(name, count.get(name) - 1);
		}
		// The sleep runs outside the lock, so other threads can use the pool while this one waits.
		// If times is 0 or less, the original cause is thrown at once. For example, interval 1000
		// and times 3 waits about three seconds at most and then throws the last failure.
		// getConnection may also hand back an idle connection instead of a new one.
		for (int i = 0; i < times; i++) {
			try {
				Thread.sleep(interval);
				return getConnection(name);
			} catch (Exception e) {
				cause = e;
			}
		}
		throw new ESBConnectionPoolException(cause);
	}
}
