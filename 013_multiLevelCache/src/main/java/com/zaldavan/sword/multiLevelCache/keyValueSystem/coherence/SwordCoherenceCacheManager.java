/*
 * Backs a KEY_VALUE cache manager with Coherence named caches. The constructor sets up a HashMap
 * of pools keyed by name and a query helper bound to this manager. When a class name is given, it
 * also creates that data manager by reflection and hands it this manager. Pools are built as
 * SwordCoherenceCachePool and stored by name. start joins the Coherence cluster, and stop shuts
 * down the whole CacheFactory, not just this manager's caches.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.coherence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordKVCacheQuery;
import com.tangosol.net.CacheFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Coherence缓存管理器
 * 
 */
public class SwordCoherenceCacheManager extends AbsSwordCacheManager {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordCoherenceCacheManager.class);

	public SwordCoherenceCacheManager(String name, String memo, String nextCache, String dataManagerClass,
			Boolean generateJSON, String dataSource, Integer timeOut) throws SwordBaseCheckedException {
		super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);
		// The lock is on the class, so the constructors of all instances run this block one at a
		// time.
		synchronized (SwordCoherenceCacheManager.class) {
			this.cachePoolManager = new HashMap<String, ISwordCachePool>();
			this.cacheQuery = new SwordKVCacheQuery(this);
			if (dataManagerClass != null) {
				try {
					// The class needs a public no-argument constructor; any failure, including a
					// class that does not implement the interface, becomes MS-00013 with the cause
					// attached.
					this.dataManager = (ISwordCacheDataManager) Class.forName(dataManagerClass).newInstance();
					dataManager.setCacheManager(this);
				} catch (Exception ex) {
					throw new SwordBaseCheckedException("MS-00013:创建Coherence数据管理器" + dataManagerClass + "实例时发生错误", ex);
				}
			}
		}
	}

	@
	Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		CacheFactory.ensureCluster();
		log.info(this.getName() + "缓存启动已完成");
	}

	@
	Override
	public void stop() throws SwordBaseCheckedException {
		CacheFactory.shutdown();
		log.info(new Object[] { "缓存管理器", this.getName(), "已停止" });
	}

	public ISwordCacheManager.CacheManagerType getManagerType() {
		return ISwordCacheManager.CacheManagerType.KEY_VALUE;
	}

	@
	Override
	public ISwordCachePool registerPool(String poolName, String version, int initialCapacity, int exp,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		// Creating the pool and then storing it through the single-argument overload keeps both
		// registration paths on the same map put.
		return registerPool(createCachePoolObject(poolName, version, initialCapacity, exp, canRefreshOnline));
	}

	@
	Override
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		// Registering under an existing name replaces the earlier pool in the map without
		// destroying it.
		cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}
	
	@
	Override
	public ISwordCachePool createCachePoolObject(String poolName, String version, int initialCapacity, int timeout,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		// The pool gets 0 as its initial capacity whatever is passed in, and the timeout stays in
		// seconds because the pool converts it.
		return new SwordCoherenceCachePool(this.getName(), poolName, version, 0, timeout, canRefreshOnline);
	}

	@
	Override
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		// Removes the pool from the map and then destroys it, which clears and destroys its named
		// cache.
		cachePoolManager.remove(poolName).destroy();
	}
}
