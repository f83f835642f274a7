/*
 * Stores values in the memcached namespace named by poolName, through the MemcachedClient handed
 * to the constructor. Each caller key is wrapped in SwordHashKey, and its string form is used as
 * the key inside that namespace. A local read-write lock lets get calls run together while put,
 * remove and clearCache run alone, but only within this pool object. Failures are logged and
 * swallowed: put gives no signal, get returns null, and remove and clearCache return false.
 */
package com.zaldavan.sword.core.components.cache.manager.memcache;

import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientCallable;
import net.rubyeye.xmemcached.exception.MemcachedException;

public class SwordMemcachedCachePool implements ISwordCachePool {

	private static final long serialVersionUID = -160510049894066119L;

	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordMemcachedCachePool.class);

	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * memcache客户端
	 */
	private final MemcachedClient client;

	/**
	 * Memcache服务器分配的用于存储缓存数据的命名空间
	 */
	private String poolName = null;
	/**
	 * 读取和删除数据时的操作超时时间
	 */
	public int timeout;

	/**
	 * 数据的最大过期有效时间
	 */
	public int maxTime;

	ISwordCacheManager cacheManager = null;

	public SwordMemcachedCachePool(ISwordCacheManager cacheManager, MemcachedClient client, String poolName, int maxTime, int timeout) {
		this.client = client;
		this.poolName = poolName;
		this.timeout = timeout;
		this.cacheManager = cacheManager;
		this.maxTime = maxTime;
	}

	@Override
	public void put(final Object keys, final Object value, final int exp) {
		try {
			// The key is built before the lock is taken, so a failure here skips both lock and
			// unlock.
			final Object interKey = new SwordHashKey(keys);
			lock.writeLock().lock();
			try {
				this.client.withNamespace(this.poolName, new MemcachedClientCallable<Void>() {
					@Override
					public Void call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
						// An exp of zero or less falls back to maxTime, and setWithNoReply does
						// not wait for the server to confirm the write.
						client.setWithNoReply(interKey.toString(), (exp <= 0) ? maxTime : exp, value);
						return null;
					}
				});
			} finally {
				lock.writeLock().unlock();
			}
		} catch (Exception ex) {
			logger.error("向Memcache缓存中写入数据时发生异常:{}", ex.getMessage());
		}
	}

	/**
	 * A timeoutOverride of zero or less uses the timeout field as the operation timeout.
	 */
	public Object get(final Object keys, final int timeoutOverride) {
		Object result = null;
		try {
			final Object interKey = new SwordHashKey(keys);
			lock.readLock().lock();

			try {
				result = this.client.withNamespace(this.poolName, new MemcachedClientCallable<Object>() {
					@Override
					public Object call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
						return client.get(interKey.toString(), (timeoutOverride <= 0) ? timeout : timeoutOverride);
					}
				});
			} finally {
				lock.readLock().unlock();
			}
			return result;
		} catch (Exception ex) {
			logger.error("从Memcache缓存中读取数据时发生异常:{}", ex.getMessage());
			// A null result looks the same whether the key was missing or the read failed.
			return null;
		}
	}

	@Override
	public Object get(Object keys) {
		// 使用默认超时时间读取数据
		return get(keys, this.timeout);
	}

	@Override
	public void destroy() {
		try {
			// Shuts down the whole client given to the constructor, not just this pool's
			// namespace.
			client.shutdown();
		} catch (IOException ex) {
			logger.error("停止缓存客户端时发生错误:{}", ex.getMessage());
		}
	}

	@Override
	public String getPoolName() {
		return this.poolName;
	}

	@Override
	public ISwordCacheManager getCacheManager() {
		return this.cacheManager;
	}

	@Override
	public boolean remove(final Object key) {

		boolean isSuccess = true;

		try {
			String internalKey = new SwordHashKey(key).toString();
			lock.writeLock().lock();

			Object value = null;
			try {
				value = this.client.withNamespace(this.poolName, new MemcachedClientCallable<Object>() {

					@Override
					public Object call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {

						// The boolean from delete is ignored, so only an exception makes remove
						// return false and removing an absent key still returns true.
						return client.delete(internalKey, timeout);

					}

				});
			} finally {
				lock.writeLock().unlock();
			}
		} catch (Exception ex) {

			logger.error("从Memcache缓存中删除数据时发生异常:{}", ex.getMessage());
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public boolean clearCache() {
		boolean isSuccess = true;
		try {
			lock.writeLock().lock();
			try {
				// invalidateNamespace empties the whole namespace in one call instead of deleting
				// keys one by one.
				this.client.invalidateNamespace(this.poolName);
			} finally {
				lock.writeLock().unlock();
			}
		} catch (Exception ex) {

			isSuccess = false;
			logger.error("清除Memcache缓存中 {}  的数据时发生异常:{}", this.poolName, ex.getMessage());
		}

		return isSuccess;
	}

}
