/*
 * Acts as the data manager for a key-value cache manager and also offers two services that another
 * node can call. loadData asks the getAllKVCachePoolNameByCacheManagerName service for the pools
 * of the named manager. It then registers, under the held manager, each pool that no local manager
 * owns yet, and it registers them without fetching any data. The two @Service methods answer the
 * calling side: one lists refreshable pools with their name, version and initial capacity, and the
 * other returns a pool's whole data when the caller's version differs. The held manager is a
 * static field, so every instance shares the last one set.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 远程KV缓存数据管理器
 * 
 */
@ServiceContainer
public class SwordRemoteKVCacheDataManager implements ISwordCacheDataManager {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordRemoteKVCacheDataManager.class);

	/**
	 * Static, so it is shared by all instances; setCacheManager writes it under the class lock,
	 * but getCacheManager and loadData read it without that lock.
	 */
	private static ISwordCacheManager cacheManager;

	@
	Override
	public void setCacheManager(ISwordCacheManager cacheManager) {
		synchronized (SwordRemoteKVCacheDataManager.class) {
			SwordRemoteKVCacheDataManager.cacheManager = cacheManager;
		}
	}

	@
	Override
	public ISwordCacheManager getCacheManager() {
		return cacheManager;
	}

	@
	Override
	public void loadData(boolean lazyload, String cacheManagerName) throws SwordBaseCheckedException {
		// Names are collected first and registered only after the scan, so a pool registered here
		// is not seen by later lookups in the same scan.
		LinkedList<String> cachePoolNames = new LinkedList<String>();
		ISwordCachePool cachePool = null;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Map<String, Object>> allCachePoolNameAndVersion = (List) SwordServiceUtils.callService(
				"getAllKVCachePoolNameByCacheManagerName", new Object[] {
					cacheManagerName, null
				});
		// The service returns a list of maps; each entry names one pool under "tableName".
		for (Map<String, Object> poolInfo : allCachePoolNameAndVersion) {
			String poolName = (String) poolInfo.get("tableName");
			// A pool that no local manager holds yet has no manager either.
			ISwordCacheManager poolManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
			// A null manager gives a null pool instead of being dereferenced, so such a name is
			// queued like any other unowned pool.
			cachePool = poolManager == null ? null : poolManager.getCachePool(poolName);
			if (cachePool == null) {
				cachePoolNames.add(poolName);
			}
		}
		for (String cachePoolName : cachePoolNames) {
			// Registers under the held manager with capacity 1, expiry 0, version "-1" and refresh
			// allowed; setCacheManager must have run first, or cacheManager is null here and this
			// throws NullPointerException.
			SwordCacheUtils.registerPool(cacheManager.getName(), cachePoolName, 1, 0, "-1", true);
		}
	}

	/**
	 * Has an empty body, so a per-pool load through this manager leaves the pool exactly as
	 * loadData registered it.
	 */
	@
	Override
	public void loadSingleCacheData(Map<String, Object> cacheTableInfo, boolean lazyload)
			throws SwordBaseCheckedException {

	}

	public void loadSingleCacheData(String tableName, boolean lazyload) throws SwordBaseCheckedException {

	}

	@Service(serviceName = "getAllKVCachePoolNameByCacheManagerName", autoShare = false)
	public LinkedList<Map<String, Object>> getAllKVCachePoolNameByCacheManagerName(String name, String... tableNames) {
		Map<String, ISwordCachePool> allCachePool = null;
		if (tableNames == null || tableNames.length == 0) {
			// An empty or null tableNames selects every pool of the named manager, and
			// getCacheManager(name) must find a manager or this throws NullPointerException.
			allCachePool = SwordComponentRef.cacheMasterManager.getCacheManager(name).getAllCachePool();
		} else {
			allCachePool = new HashMap<String, ISwordCachePool>(tableNames.length);
			for (String tableName : tableNames) {
				allCachePool.put(tableName, SwordComponentRef.cacheMasterManager.getCacheManager(name).getCachePool(
						tableName));
			}
		}
		LinkedList<Map<String, Object>> allCachePoolNameAndVersion = new LinkedList<Map<String, Object>>();

		Map<String, Object> info = null;
		for (ISwordCachePool pool : allCachePool.values()) {
			if (pool.canRefresh()) {
				info = new HashMap<String, Object>(2);
				info.put("tableName", pool.getPoolName());
				info.put("version", pool.getVersion());
				info.put("initialCapacity", pool.getInitialCapacity());
				allCachePoolNameAndVersion.add(info);
			} else {
				log.debug("缓存表" + pool.getPoolName() + "是非自动刷新缓存表，不传输到远程系统");
			}
		}
		return allCachePoolNameAndVersion;
	}

	@Service(serviceName = "getKVCacheDataByPoolName", autoShare = false)
	public Object getKVCacheDataByPoolName(String poolName, String oldVersion) throws SwordBaseCheckedException {
		log.info("获取缓存池" + poolName + "的所有数据");
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		SwordCacheUtils.checkData(cacheManager, poolName);
		ISwordCachePool cachePool = cacheManager.getCachePool(poolName);
		if (cachePool == null) {
			// An unregistered pool is reported as error MS-00005 instead of as a null result, so
			// callers can tell "not registered" from "unchanged".
			throw new SwordBaseCheckedException("MS-00005:缓存池" + poolName + "未注册");
		} else if (oldVersion == null || !oldVersion.equals(cachePool.getVersion())) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("version", cachePool.getVersion());
			data.put("cacheData", cachePool.getCache());
			data.put("json", cachePool.getStringData());
			return data;
		} else {
			return null;
		}
	}

	@
	Override
	public boolean canRefresh() {
		// Reports that this manager takes part in refresh, though refreshKVCacheData below has an
		// empty body.
		return true;
	}

	@
	Override
	public void refreshKVCacheData() throws SwordBaseCheckedException {

	}
}
