/*
 * Keeps the engines currently running, keyed by name, behind a read-write lock: register and
 * unregister take the exclusive write lock, while lookups share the read lock and may run
 * together.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngineManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SwordPCEngineManager implements ISwordPCEngineManager {
  /**
   * A plain HashMap; every access below holds one of the lock's two locks.
   */
  private final Map<String, ISwordPCEngine> allRunningMTCEngine = new HashMap<String, ISwordPCEngine>();

  private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  @Override
  public void registerPCEngine(String name, ISwordPCEngine engine) {
    try {
      lock.writeLock().lock();
      // A second engine under the same name replaces the first, and unregistering that name
      // removes whichever entry is present.
      allRunningMTCEngine.put(name, engine);
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void unRegisterPCEngine(String name) {
    try {
      lock.writeLock().lock();
      allRunningMTCEngine.remove(name);
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public ISwordPCEngine findPCEngineByName(String name) {
    try {
      lock.readLock().lock();
      // Returns null when no engine with that name is running.
      return allRunningMTCEngine.get(name);
    } finally {
      lock.readLock().unlock();
    }
  }

}
