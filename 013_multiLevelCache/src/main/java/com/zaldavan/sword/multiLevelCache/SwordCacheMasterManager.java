/*
 * Builds and holds every cache manager described by the configuration maps. Each map yields one
 * manager, created by reflection through a fixed seven-argument constructor, then started, with
 * its data manager collected. All state lives in static fields shared by every instance: managers
 * by name, managers by pool name, the data manager list and the single shared manager. Pools are
 * registered through a manager looked up by name, then indexed by pool name so that later lookups
 * and unregistration can find their manager. startMultiLevelCacheManager has to run before
 * registerPool, because registerPool needs the manager to be present already.
 */
package com.zaldavan.sword.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheMasterManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwordCacheMasterManager implements ISwordCacheMasterManager {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordCacheMasterManager.class);

	/**
	 * Name-to-manager index, filled during start, with an initial capacity of 200 and a load
	 * factor of 0.5. A second config entry with the same name replaces the first.
	 */
	private final static Map<String, ISwordCacheManager> cacheManagers = new ConcurrentHashMap<String, ISwordCacheManager>(200,
			0.5f);

	/**
	 * A plain ArrayList that gets one entry per started manager, in configuration order.
	 */
	private final static List<ISwordCacheDataManager> dataManagers = new ArrayList<ISwordCacheDataManager>();

	/**
	 * 方便从poolName就可以取到相应Manager
	 */
	private final static Map<String, ISwordCacheManager> cachePoolManager = new ConcurrentHashMap<String, ISwordCacheManager>();

	/**
	 * Set only by a config entry whose isSharedCache is "true". It stays null when there is none.
	 */
	private static ISwordCacheManager sharedCacheManager = null;

	@Override
	public void startMultiLevelCacheManager(
			List<Map<String, String>> cacheInfos,
			List<Map<String, String>> dataLoaderInfos)
			throws SwordBaseCheckedException {
		// hasTimeOutParam decides whether the data cleaner starts once the loop ends.
		// hasSharedCache limits the configuration to at most one shared manager.
		boolean hasTimeOutParam = false;
		boolean hasSharedCache = false;
		for (Map<String, String> cacheInfo : cacheInfos) {
			String manager = cacheInfo.get("manager");
			String cacheManagerName = cacheInfo.get("name");
			String memo = cacheInfo.get("memo");
			// A missing memoryType means heap storage. Only "DirectMemory", in any letter case,
			// enables direct memory.
			boolean inDirectMemory = cacheInfo.get("memoryType") == null ? false
					: "DirectMemory".equalsIgnoreCase(cacheInfo
							.get("memoryType"));
			boolean isSharedCache = cacheInfo.get("isSharedCache") == null ? false
					: "true".equalsIgnoreCase(cacheInfo
							.get("isSharedCache"));
			// A comma-separated value is split, so "a,b" gives ["a","b"]. A missing key leaves the
			// columns unset.
			String[] lowerCaseForWebColumns = cacheInfo.get("lowerCaseForWebColumns") == null ? null : cacheInfo.get("lowerCaseForWebColumns").split(",");
			String nextCache = null;
			String dataManagerClass = null;
			boolean generateJSON = false;
			String datasource = null;
			String timeOut = "0";
			// Shared-cache entries ignore these keys, so nextCache, dataManager and datasource
			// stay null, generateJSON stays false and timeOut stays "0".
			if(!isSharedCache){
				nextCache = cacheInfo.get("nextCache");
				dataManagerClass = cacheInfo.get("dataManager");
				// A missing generateJSON defaults to true. Any value other than "true"
				// (case-insensitive) gives false through Boolean.valueOf.
				generateJSON = cacheInfo.get("generateJSON") == null ? true : Boolean.valueOf(cacheInfo.get("generateJSON"));
				datasource = cacheInfo.get("dsName");
				
				// An empty dsName is treated the same as an absent one.
				if(datasource != null && "".equals(datasource)){
					datasource = null;
				}
				timeOut = cacheInfo.get("timeOut");

				// A blank timeOut becomes "0". A non-numeric value fails later in Integer.parseInt
				// and is wrapped as MC-00002.
				if (timeOut != null && !timeOut.trim().equals("")) {
					hasTimeOutParam = true;
				} else {
					timeOut = "0";
				}
			}
			try {
				// The class named by "manager" must extend AbsSwordCacheManager and declare a
				// constructor of (String, String, String, String, Boolean, String, Integer).
				// Otherwise the reflective failure is wrapped as MC-00002.
				AbsSwordCacheManager cacheManager = (AbsSwordCacheManager) Class
						.forName(manager)
						.getConstructor(
								new Class[] { String.class,
										String.class, String.class, String.class, Boolean.class,
										String.class, Integer.class }).newInstance(
										cacheManagerName, memo, nextCache, dataManagerClass, generateJSON, datasource, Integer.parseInt(timeOut));
				// The manager is indexed before it is started, so it stays in cacheManagers even
				// if a later step in this block throws.
				cacheManagers.put(cacheManagerName, cacheManager);
				if(lowerCaseForWebColumns != null){
					cacheManager.setLowerCaseForWebColumns(lowerCaseForWebColumns);
				}
				if (inDirectMemory) {
					log.info(new Object[] { "缓存管理器", cacheManagerName, "管理的缓存池启用非堆内存存储策略" });
					cacheManager.enableInDirectMemory();
				}

				// A second shared entry throws MC-00023 before it is started.
				if (isSharedCache) {
					if (hasSharedCache)
						throw new SwordBaseCheckedException(
								"MC-00023:"
										+"系统中仅允许配置一个memoryType为"
										+ "\"SharedCache\"" + "的缓存管理器作为公共缓存使用");
					hasSharedCache = true;
					log.info(new Object[] { "创建共享缓存管理器", cacheManagerName });
					sharedCacheManager = cacheManager;
					// enableSharedCache runs before start, and the shared pool is created only
					// after start has processed cacheInfo.
					cacheManager.enableSharedCache();
					cacheManager.start(cacheInfo);
					cacheManager.createSharedCachePool();
				} else {
					cacheManager.start(cacheInfo);
				}
				dataManagers.add(cacheManager.getCacheDataManager());
			} catch (SwordBaseCheckedException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new SwordBaseCheckedException(
						"MC-00002:"
								+ "初始化缓存数据管理器" + cacheManagerName + "时发生错误",
						ex);
			}
		}
		// The cleaner starts at most once, with an argument of 60000, after all managers are built
		// and only if some entry had a timeOut.
		if (hasTimeOutParam)
			SwordCacheDataCleaner.start(60000);
	}

	@Override
	public void stopMultiLevelCacheManager() throws SwordBaseCheckedException {
		// Stops each manager but leaves all the indexes populated.
		for (ISwordCacheManager cacheManager : cacheManagers.values()) {
			cacheManager.stop();
		}
	}

	/**
	 * The named manager creates the pool, and the overload below then hands it to the manager
	 * again and records its pool name. An unknown cacheManagerName makes get return null, so the
	 * call throws NullPointerException.
	 */
	public ISwordCachePool registerPool(String poolName, int initialCapacity,
			int exp, String cacheManagerName, String version, boolean canRefreshOnline) throws SwordBaseCheckedException {
		ISwordCachePool cachePool = cacheManagers.get(cacheManagerName)
				.registerPool(poolName, version, initialCapacity, exp, canRefreshOnline);
		registerPool(cachePool);
		return cachePool;
	}

	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		String cacheManagerName = cachePool.getCacheManager();
		String poolName = cachePool.getPoolName();

		ISwordCacheManager cacheManager = (ISwordCacheManager) cacheManagers
				.get(cacheManagerName);

		cacheManager.registerPool(cachePool);
		// Later registrations under the same pool name overwrite this mapping.
		cachePoolManager.put(cachePool.getPoolName(), cacheManager);

		log.debug("成功在缓存管理器" + cacheManagerName + "中注册缓存池" + poolName);
		
		return cachePool;
	}

	/**
	 * An unknown pool name does nothing. A null name throws MC-00003 from the lookup.
	 */
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		ISwordCacheManager cacheManager = getCacheManagerByPoolName(poolName);

		if (cacheManager != null) {
			cacheManager.unRegisterPool(poolName);
			cachePoolManager.remove(poolName);
			
			log.debug("从缓存管理器" + cacheManager.getName() + "成功注销缓存池"
					+ poolName);
		}
	}

	@Override
	public ISwordCacheManager getCacheManager(String name) {
		return (ISwordCacheManager) cacheManagers.get(name);
	}

	/**
	 * Returns the live static map, not a copy.
	 */
	@Override
	public Map<String, ISwordCacheManager> getAllCacheManagers() {
		return cacheManagers;
	}

	@Override
	public ISwordCacheManager getCacheManagerByPoolName(String poolName) throws SwordBaseCheckedException {
		if (poolName == null) {
			throw new SwordBaseCheckedException("MC-00003:" + "缓存池名不能为空");
		}
		return cachePoolManager.get(poolName);
	}

	/**
	 * Returns null when no shared manager was configured.
	 */
	public ISwordCacheManager getSharedCacheManager() throws SwordBaseCheckedException {
		return sharedCacheManager;
	}

	@Override
	public List<ISwordCacheDataManager> getCacheDataManagers() {
		return dataManagers;
	}
}
