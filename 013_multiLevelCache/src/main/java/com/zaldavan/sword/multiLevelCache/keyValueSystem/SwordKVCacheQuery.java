/*
 * Reads values from a cache manager's pools, for a single hash key or a list of keys, timing each
 * call under "Sword_queryCache_" plus the pool name. A shared cache manager answers every pool
 * name from its one shared pool; otherwise the pool is looked up by name.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheQuery;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;

import java.util.List;
import java.util.Map;

public class SwordKVCacheQuery implements ISwordCacheQuery {
	private ISwordCacheManager manager;

	public SwordKVCacheQuery(ISwordCacheManager manager) {
		this.manager = manager;
	}

	public Object query(String poolName, SwordHashKey keys, int timeout) throws SwordBaseCheckedException {
		Object value = null;
		try {
			SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_queryCache_" + poolName, new Object[] {});
			ISwordCachePool pool = null;
			if (manager.isSharedCacheManager()) {
				pool = manager.getSharedCachePool();
			} else {
				pool = manager.getCachePool(poolName);
			}

			if (keys == null) {
				// A null key is passed to the single-key overload, the same null-key lookup the
				// loader uses when it builds full JSON.
				value = pool.get((SwordHashKey) null, timeout);
			} else {
				value = pool.get(keys, timeout);
			}
		} finally {
			// Timing is stopped in finally, so it ends even when the pool lookup or the read
			// throws.
			SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}
		return value;
	}

	public Map<?, ?> query(String poolName, List<SwordHashKey> keys, int timeout) throws SwordBaseCheckedException {
		try {
			SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_queryCache_" + poolName, new Object[] {});
			ISwordCachePool pool = null;
			if (manager.isSharedCacheManager()) {
				pool = manager.getSharedCachePool();
			} else {
				pool = manager.getCachePool(poolName);
			}
			// The whole key list goes to the pool in one call, and the pool returns its result
			// map.
			return pool.get(keys, timeout);
		} finally {
			SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
		}
	}
}
