/*
 * Cache pool that keeps no data itself and instead reads and writes through a consistent-hash
 * container spread over cache servers. Keys must be SwordHashKey instances, and their keys() array
 * is what the container routes on. Each put stores a pair of value and timeout under the local
 * destination name. Failures in get, put and remove are logged and swallowed, returning null where
 * a value is expected, and version arguments are ignored.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.container.SwordConsistentHash;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordCachePool;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.server.ServerComponentManager;

import java.util.Map;

public class SwordSessionCachePool extends SwordCachePool {

	private static final long serialVersionUID = 3130709465763635187L;

	/**
	 * 日志对象
	 */
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordSessionCachePool.class);

	/**
	 * Supplied by the owning manager and shared with it; every operation of this pool goes through
	 * it.
	 */
	private final SwordConsistentHash<Object> consistentHash;

	/**
	 * 构造
	 * 
	 * @param cachePoolName
	 *            池名称
	 * @param cacheManager
	 *            隶属的缓存管理器名称
	 * @param consistentHash
	 *            存放缓存数据的一致性哈希容器
	 */
	public SwordSessionCachePool(String cachePoolName, String cacheManager,
			SwordConsistentHash<Object> consistentHash) {
		// The parent takes the manager name before the pool name, the reverse of this
		// constructor's parameter order.
		super(cacheManager, cachePoolName, 0, -1, false);
		this.consistentHash = consistentHash;
	}

	@Override
	public Object get(SwordHashKey keys, int timeout)
			throws SwordBaseCheckedException {
		// The timeout argument is unused, and a failure returns null just like a miss, so callers
		// cannot tell the two apart.
		try {
			return this.consistentHash.get(keys.keys());
		} catch (Exception e) {
			log.error(new Object[] { "获取缓存数据时异常, keys: ", keys, e });
		}
		return null;
	}

	@Override
	public void put(Object key, Object value, String version)
			throws SwordBaseCheckedException {
		// -1 is stored as the entry's timeout when no timeout is given.
		put(key, value, version, -1);
	}

	@Override
	public void put(Object key, Object value, String version, int timeout)
			throws SwordBaseCheckedException {
		try {
			// A key that is not a SwordHashKey throws ClassCastException, which is caught and
			// logged, so nothing is stored.
			this.consistentHash.put(
					ServerComponentManager.getLocalDestinationName(),
					((SwordHashKey) key).keys(), new Object[] { value, timeout });
		} catch (Exception e) {
			log.error(new Object[] { "储存缓存数据时异常, keys: ", key, e });
		}
	}

	@Override
	public void puts(Map<Object, Object> data, String version, int exp)
			throws SwordBaseCheckedException {
		// Entries are written one at a time; because put swallows errors, a failed entry is only
		// logged and the remaining entries are still written.
		for (Map.Entry<Object, Object> entry : data.entrySet()) {
			put(entry.getKey(), entry.getValue(), version, exp);
		}

	}

	@Override
	public Object remove(Object key, boolean reply, int timeout)
			throws SwordBaseCheckedException {
		try {
			// The removal always happens; reply only decides whether the removed value is returned
			// to the caller.
			Object value = this.consistentHash.remove(((SwordHashKey) key).keys());
            if (!reply) {
                return null;
            }
            return value;
		} catch (Exception e) {
			log.error(new Object[] { "删除缓存数据时异常, keys: ", key, e });
		}
		return null;
	}
}
