package com.zaldavan.sword.core.components.cache.manager.localcache;

import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.utils.container.SwordMultiKeyMap;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Local in-memory pool; reads take the read lock, while remove and clearCache take the write lock
 * and put runs outside it.
 */
public class SwordCachePool implements ISwordCachePool {
	// ~ Static fields/initializers
	// ---------------------------------------------

	private static final long serialVersionUID = -7708680560649737679L;

	// ~ Instance fields
	// --------------------------------------------------------

	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Last access time in milliseconds; isTimeOut measures idle time from here, and put, remove
	 * and clearCache refresh it, but get does not.
	 */
	protected long hitTime = System.currentTimeMillis();

	protected final String poolName;

	protected final ISwordCacheManager cacheManager;

	private final SwordMultiKeyMap<Object> cache;

	protected int initialCapacity;

	protected int timeout;

	/**
	 * get the pool name
	 * 
	 * @return the pool name
	 */
	@Override
	public String getPoolName() {
		return poolName;
	}

	public SwordCachePool(

			final ISwordCacheManager cacheManager, final String poolName,

			int initialCapacity, int exp) {

		this.poolName = poolName;

		this.cacheManager = cacheManager;

		this.initialCapacity = initialCapacity;

		// Reads the field before anything assigns it, so it is still 0 and timeout always starts
		// as Integer.MAX_VALUE; the exp argument is ignored here.
		this.timeout = this.timeout <= 0 ? Integer.MAX_VALUE : this.timeout;

		if (initialCapacity <= 0) {

			this.initialCapacity = 20;

		}

		// Receives the raw argument, not the defaulted field, so a capacity of 0 or less still
		// reaches the map even though initialCapacity is reset to 20.
		cache = new SwordMultiKeyMap<Object>(initialCapacity, 0.2f, true);

	}

	// ~ Methods
	// ---------------------------------------------------------------

	@Override
	public ISwordCacheManager getCacheManager() {

		return cacheManager;

	}

	@Override
	public void put(Object keys, Object obj, int exp) {

		testLock();

		hit();

		// Each put overwrites the pool-wide timeout, so the last exp written governs expiry of the
		// whole pool, not of this entry.
		this.timeout = exp;

		// Runs without the write lock, unlike remove and clearCache.
		cache.put(keys, obj);

	}

	/**
	 * Returns the value associated to the supplied {@code keys}.
	 * 
	 * @param keys
	 *            The key is of type Object[], which contains multiple key
	 *            objects of different types
	 * 
	 * @return The cached object or {@code null} if this
	 *         keys does not exist in this map.
	 */
	@Override
	public Object get(Object keys) {

		lock.readLock().lock();

		try {
			return cache.get(keys);

		} finally {

			lock.readLock().unlock();

		}

	}

	/**
	 * Remove the mapping for this key from this map if present.
	 * 
	 * @param key
	 *            The key is of type Object[], which contains multiple key
	 *            objects of different types
	 */
	@Override
	public boolean remove(Object key) {

		boolean isSuccess = true;
		// Runs before the write lock is taken, so on a locked pool the IllegalStateException
		// reaches the caller rather than turning into a false return.
		testLock();
		lock.writeLock().lock();
		try {

			hit();

			if (null != key) {
				cache.remove(key);
			}
		}

		catch (Throwable t) {

			// Any failure inside the map removal is swallowed and reported only as false.
			isSuccess = false;

		}

		finally {

			lock.writeLock().unlock();
		}

		return isSuccess;
	}

	/**
	 * get the time out when set data to cache get data from cache
	 * 
	 * @return
	 */
	public int getTimeout() {

		return timeout;

	}

	/**
	 * check the cache pool is time out
	 * 
	 * @return
	 */
	public boolean isTimeOut() {

		// timeout is in seconds; computed as long so large values do not overflow
		if (timeout > 0 && System.currentTimeMillis() - this.hitTime > timeout * 1000L) {
			return true;
		}

		return false;

	}

	/**
	 * lock the cache pool,no modify
	 */
	public final void lock() {
		if (cache != null) {
			cache.lock();
		}
	}

	/**
	 * unlock the cache pool modify
	 */
	public void unLock() {
		if (cache != null) {

			cache.unLock();

		}

	}

	/**
	 * if the cache pool is locked
	 * 
	 * @return
	 */
	public boolean isLocked() {

		if (cache == null) {

			return false;

		}

		return cache.isLocked();

	}

	/**
	 * test the cache pool is locked
	 */
	public void testLock() {

		// Guards mutation while the underlying map is locked via lock(); the message is shown as
		// written.
		if (cache != null && cache.isLocked()) {
			throw new IllegalStateException("缓存池已被锁定，不允许修改");
		}

	}

	/**
	 * update the last hit time
	 */
	public void hit() {

		this.hitTime = System.currentTimeMillis();

	}

	@Override
	public boolean clearCache() {
		// Never set to false, so this method always reports success unless an exception escapes.
		boolean isSuccess = true;
		lock.writeLock().lock();

		try {

			hit();

			if (null != cache) {

				cache.clear();

			}

		} finally {

			lock.writeLock().unlock();

		}

		return isSuccess;

	}

	/**
	 * release the cache pool resource
	 */
	@Override
	public void destroy() {
		clearCache();

	}

}
