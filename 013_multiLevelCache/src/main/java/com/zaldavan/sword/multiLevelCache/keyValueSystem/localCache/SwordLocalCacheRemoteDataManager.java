/*
 * Fills a local cache manager's pools from a remote node through service calls. loadData fetches
 * the list of pools for a manager and loads each one in parallel on a thread-group engine, logging
 * failures instead of rethrowing them. loadSingleCacheData registers a missing pool in the locked
 * state. Unless the load is lazy, it then asks getKVCacheDataByPoolName for data newer than the
 * local version and swaps that data in while the pool is briefly unlocked. refreshKVCacheData
 * compares remote versions with local ones, may unregister some pools, and reloads the ones that
 * are missing or out of date.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.localCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.ISwordCacheConstant;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * LocalCache远程数据管理器
 * 
 */
public class SwordLocalCacheRemoteDataManager implements ISwordCacheDataManager {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordLocalCacheRemoteDataManager.class);

	private SwordLocalCacheManager cacheManager;

	@
	Override
	public void setCacheManager(ISwordCacheManager cacheManager) {
		// The cast means only a SwordLocalCacheManager can be set; any other type throws
		// ClassCastException.
		this.cacheManager = (SwordLocalCacheManager) cacheManager;
	}

	@
	Override
	public ISwordCacheManager getCacheManager() {
		return cacheManager;
	}

	@
	Override
	public void loadData(boolean lazyload, String cacheManagerName) throws SwordBaseCheckedException {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		LinkedList<Map<String, Object>> cacheTableInfos = (LinkedList) SwordServiceUtils.callService(
				"getAllKVCachePoolNameByCacheManagerName", new Object[] {
					cacheManagerName, null
				});
		log.info("需要从远程服务器加载" + cacheTableInfos.size() + "个缓存池对象");
		// The thread count comes from LOAD_CACHE_THREADS, and the workload equals the number of
		// pools, so the final report can subtract failures from it.
		ISwordPCEngine pcEngine = SwordParallelComputingUtils.createPCEngine("LoadKVCacheDataFromRemoteAPP",
				ISwordCacheConstant.LOAD_CACHE_THREADS, cacheTableInfos.size(),
				SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		// Each task receives one pool-info map, and lazyload comes from the enclosing method's
		// parameter.
		pcEngine.fire(cacheTableInfos, new ISwordPCProcesser() {
			@SuppressWarnings("rawtypes")
			public void processer(Object arg, Map result, AbsSwordPCEngine.WorkAchieved achieved)
					throws SwordBaseCheckedException {
				try {
					// 从参数获得相关信息
					@SuppressWarnings("unchecked")
					Map<String, Object> cacheTableInfo = (Map<String, Object>) arg;
					log.info("开始从远程服务器加载" + cacheTableInfo.get("tableName") + "缓存，版本" + cacheTableInfo.get("version"));
					loadSingleCacheData(cacheTableInfo, lazyload);
				} finally {
					// doWork(1) runs in finally, so a task counts as done whether or not its load
					// threw.
					achieved.doWork(1);
				}
			}
		}, null, true);
		Collection<SwordBaseCheckedException> exceptions = pcEngine.getExceptions();
		if (!exceptions.isEmpty()) {
			for (SwordBaseCheckedException ex : exceptions) {
				log.error(ex);
			}
		}
		// For example, 10 pools with 2 collected exceptions logs 10 to load, 8 succeeded and 2
		// failed.
		log.info("缓存加载完毕，共需加载缓存池对象:" + pcEngine.getWorkload() + "个，成功加载:" + (pcEngine.getWorkload() - exceptions.size())
				+ "个，失败:" + exceptions.size() + "个");
	}

	@
	Override
	public void loadSingleCacheData(Map<String, Object> cacheTableInfo, boolean lazyload)
			throws SwordBaseCheckedException {
		// tableName must be present; a missing key throws NullPointerException on toString.
		loadSingleCacheData(cacheTableInfo.get("tableName").toString(), lazyload);
	}

	public void loadSingleCacheData(String cachePoolName, boolean lazyload) throws SwordBaseCheckedException {
		log.debug("调用服务获取缓存表" + cachePoolName + "的数据");
		ISwordCachePool pool = cacheManager.getCachePool(cachePoolName);
		if (pool == null) {
			// A new pool gets capacity 100, expiry 0 and the current System.nanoTime as its
			// version string, which is unlikely to equal any remote version, so the next non-lazy
			// fetch brings data.
			pool = SwordCacheUtils.registerPool(cacheManager.getName(), cachePoolName, 100, 0, "" + System.nanoTime(),
					true);
			// 设置缓存已经加载
			pool.lock();
		}
		// A lazy load stops after registration and leaves the pool empty and locked.
		if (lazyload) {
			return;
		}
		// Sends the local version, and the remote side returns null when it equals the remote
		// pool's version.
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) SwordServiceUtils.callService("getKVCacheDataByPoolName",
				new Object[] {
						cachePoolName, pool == null ? null : pool.getVersion()
				});
		// 如果远程和本地的版本相同，则不加载
		if (data == null) {
			log.debug("缓存表" + cachePoolName + "版本未发生变化");
			return;
		}
		String version = (String) data.get("version");
		@SuppressWarnings("unchecked")
		Map<Object, Object> cacheData = (Map<Object, Object>) data.get("cacheData");
		Object json = data.get("json");
		try {
			// The pool is unlocked only for the update and relocked in finally, so it ends up
			// locked even if updateAllData throws.
			pool.unLock();
			pool.updateAllData(cacheData, json == null ? null : json.toString(), version);
		} finally {
			pool.lock();
		}
		// The size of cacheData is logged here, so the remote map must contain cacheData.
		log.debug("成功加载" + cachePoolName + "缓存，共加载" + cacheData.size() + "条记录");
	}

	@
	Override
	public boolean canRefresh() {
		return true;
	}

	@
	Override
	public void refreshKVCacheData() throws SwordBaseCheckedException {
		// Collects the info maps of the pools that need loading.
		LinkedList<Map<String, Object>> cacheTableInfos = new LinkedList<Map<String, Object>>();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		LinkedList<Map<String, Object>> allCachePoolNameAndVersion = (LinkedList) SwordServiceUtils.callService(
				"getAllKVCachePoolNameByCacheManagerName", new Object[] {
					this.getCacheManager().getName(), null
				});
		String poolName = null;
		ISwordCacheManager cacheManager = null;
		ISwordCachePool cachePool = null;
		String remoteVersion = null;
		for (Map<String, Object> cacheInfo : allCachePoolNameAndVersion) {
			poolName = cacheInfo.get("tableName").toString();
			// 获取远程缓存表版本号
			remoteVersion = cacheInfo.get("version").toString();
			cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
			// A pool that no manager holds is queued for loading.
			if (cacheManager == null) {
				cacheTableInfos.add(cacheInfo);
				continue;
			}
			cachePool = cacheManager.getCachePool(poolName);
			// A pool is queued when it is absent, or when it is loaded at a version different from
			// the remote one; a pool that is registered but not loaded is left alone. For example,
			// remote v7 with a local pool loaded at v6 is queued, and a local pool at v7 is
			// skipped.
			if (cachePool == null || (cachePool.isLoaded() && !remoteVersion.equals(cachePool.getVersion()))) {
				cacheTableInfos.add(cacheInfo);
				continue;
			}
		}
		// 如果远程与本地缓存表数量不一致，则注销待刷新列表中本地不存在的缓存表
		if (allCachePoolNameAndVersion.size() != this.cacheManager.getAllCachePool().size()) {
			Set<String> cachePools = new HashSet<String>(this.cacheManager.getAllCachePool().size());
			cachePools.addAll(this.cacheManager.getAllCachePool().keySet());
			for (Map<String, Object> cacheInfo : cacheTableInfos) {
				poolName = cacheInfo.get("tableName").toString();
				if (!cachePools.contains(poolName)) {
					// Unregisters by pool name through SwordCacheUtils, whichever manager holds
					// the pool.
					SwordCacheUtils.unRegisterPool(poolName);
				}
			}
		}
		// 如果没有需要更新的缓存表则返回
		if (cacheTableInfos.isEmpty()) {
			// Reached when every remote pool is present locally and none is loaded at an older
			// version.
			log.debug("缓存管理器" + this.cacheManager.getName() + "中的缓存表版本未发生变化");
			return;
		}
		// 加载需要刷新的缓存表
		for (Map<String, Object> cacheTableInfo : cacheTableInfos) {
			// Refresh passes lazyload as false, so this call registers missing pools and fetches
			// their data.
			loadSingleCacheData(cacheTableInfo, false);
		}
	}
}
