/*
 * Keeps KEY_VALUE cache pools in process memory as plain SwordCachePool objects, indexed by name
 * in a ConcurrentHashMap. Construction follows the same steps as the Coherence manager: a pool
 * map, a query helper bound to this manager, and an optional data manager created by reflection
 * and given this manager. Registration either creates a pool or accepts one and stores it by name,
 * and unregistering removes the pool and destroys it. stop runs the superclass stop and then
 * empties the map, even if that stop throws.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.localCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordCachePool;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordKVCacheQuery;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存管理器
 */
public class SwordLocalCacheManager extends AbsSwordCacheManager {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordLocalCacheManager.class);

	public SwordLocalCacheManager(String name, String memo, String nextCache, String dataManagerClass,
			Boolean generateJSON, String dataSource, Integer timeOut) throws SwordBaseCheckedException {
		super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);
		synchronized (SwordLocalCacheManager.class) {
			// A concurrent map, so pool lookups and registrations from different threads need no
			// outside lock.
			this.cachePoolManager = new ConcurrentHashMap<String, ISwordCachePool>(200, 0.5f);
			this.cacheQuery = new SwordKVCacheQuery(this);
			if (dataManagerClass != null) {
				try {
					// The class needs a public no-argument constructor; any failure becomes
					// MS-00013 with the cause attached.
					this.dataManager = (ISwordCacheDataManager) Class.forName(dataManagerClass).newInstance();
					dataManager.setCacheManager(this);
				} catch (Exception ex) {
					throw new SwordBaseCheckedException("MS-00013:创建LocalCache数据管理器" + dataManagerClass + "实例时发生错误", ex);
				}
			}
		}
	}

	@
	Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		// An in-memory cache has nothing to connect to, so start only logs.
		log.info(this.getName() + "缓存启动已完成");
	}

	@
	Override
	public void stop() throws SwordBaseCheckedException {
		try {
			// The finally block makes sure the pool map is emptied and the stop is logged even if
			// the superclass stop throws.
			super.stop();
		} finally {
			this.cachePoolManager.clear();
			log.info(new Object[] { "缓存管理器", this.getName(), "已停止" });
		}
	}

	public ISwordCacheManager.CacheManagerType getManagerType() {
		return ISwordCacheManager.CacheManagerType.KEY_VALUE;
	}

	@
	Override
	public ISwordCachePool registerPool(String poolName, String version, int initialCapacity, int exp,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		return registerPool(createCachePoolObject(poolName, version, initialCapacity, exp, canRefreshOnline));
	}

	@
	Override
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		// Registering under an existing name replaces the earlier pool without destroying it.
		cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}
	
	@
	Override
	public ISwordCachePool createCachePoolObject(String poolName, String version, int initialCapacity, int timeout,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		// Unlike the Coherence manager, initialCapacity and timeout are passed through unchanged.
		return new SwordCachePool(this.getName(), poolName, version, initialCapacity, timeout, canRefreshOnline);
	}

	@
	Override
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		// Unknown names are ignored: remove returns null and nothing is destroyed.
		ISwordCachePool cachePool = cachePoolManager.remove(poolName);
		if (cachePool != null) {
			cachePool.destroy();
		}
	}
}
