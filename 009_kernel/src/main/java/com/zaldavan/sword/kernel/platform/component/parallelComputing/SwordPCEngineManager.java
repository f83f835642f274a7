/*
 * Thread-safe registry mapping engine names to engines: writes take the write lock and lookups
 * share the read lock. Engines register themselves in fire and remove themselves in shutdownNow.
 */
package com.zaldavan.sword.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 线程管理器
 */
public class SwordPCEngineManager implements ISwordPCEngineManager {
	/**
	 * A plain HashMap is not thread-safe, so every access here goes through the lock.
	 */
	private final Map<String, ISwordPCEngine> allRunningMTCEngine = new HashMap<String, ISwordPCEngine>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public SwordPCEngineManager() {
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager#registerPCEngine(java.lang.String, com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine)
	 */
	@Override
	public void registerPCEngine(String name, ISwordPCEngine engine) {
		try {
			lock.writeLock().lock();
			// A duplicate name overwrites the engine previously stored under it.
			allRunningMTCEngine.put(name, engine);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager#unRegisterPCEngine(java.lang.String)
	 */
	@Override
	public void unRegisterPCEngine(String name) {
		try {
			lock.writeLock().lock();
			// Removing a name that is not registered changes nothing.
			allRunningMTCEngine.remove(name);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager#findPCEngineByName(java.lang.String)
	 */
	@Override
	public ISwordPCEngine findPCEngineByName(String name) {
		try {
			lock.readLock().lock();
			// Returns null when no engine is registered under the name.
			return allRunningMTCEngine.get(name);
		} finally {
			lock.readLock().unlock();
		}
	}
}
