/*
 * Provides an RDBMS-type cache manager whose pools hold no data and report that lookups go to the
 * database. The constructor creates the pool map and a SwordTimestenCacheDataManager linked back
 * to this manager. start then installs a SwordRdbmsQuery built from the cache configuration, so
 * queries answer with the configured data source name. Pools are anonymous SwordCachePool
 * subclasses kept in the pool map by name until unregistered.
 */
package com.zaldavan.sword.multiLevelCache.rdbms.timesten;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordCachePool;
import com.zaldavan.sword.multiLevelCache.rdbms.SwordRdbmsQuery;

import java.util.HashMap;
import java.util.Map;

public class SwordTimestenManager extends AbsSwordCacheManager {
	private static final SwordLogUtils log= SwordLogUtils.getLogger(SwordTimestenManager.class);
	
	public SwordTimestenManager(String name,String memo,String nextCache, String dataManagerClass, Boolean generateJSON, String dataSource, Integer timeOut) {
		super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);
		// Locks on the class object, the same lock start takes, so setup and query installation
		// are serialised across all instances.
		synchronized (SwordTimestenManager.class) {
			this.cachePoolManager=new HashMap<String, ISwordCachePool>();
			this.dataManager=new SwordTimestenCacheDataManager();
			// The back-reference lets the data manager return this manager from getCacheManager.
			this.dataManager.setCacheManager(this);
		}
	}
	  
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		synchronized (SwordTimestenManager.class) {
			// This is the only place in this class that sets cacheQuery, so start must run before
			// queries are answered.
			this.cacheQuery=new SwordRdbmsQuery(this, cacheInfo);
		}
		log.info(getName()+"缓存已启动");
	}
  
	public void stop() throws SwordBaseCheckedException {
		log.info(getName()+"缓存已停止");
	}
	
	public ISwordCacheManager.CacheManagerType getManagerType()
	{
		return ISwordCacheManager.CacheManagerType.RDBMS;
	}
	
	public ISwordCachePool registerPool(String poolName, String version, int initialCapacity, int exp, boolean canRefreshOnline) throws SwordBaseCheckedException {
		return registerPool(createCachePoolObject(poolName, version, initialCapacity, exp, canRefreshOnline));
	}
	
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		// Registering a name that is already present replaces the earlier pool without error.
		this.cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}
	

	public ISwordCachePool createCachePoolObject(String poolName, String version, int initialCapacity, int timeout, boolean canRefreshOnline) throws SwordBaseCheckedException {
		// initialCapacity is replaced by 0 and version is not passed on, so neither argument
		// affects the pool built here.
		return new SwordCachePool(getName(),poolName,0, timeout, canRefreshOnline) {
			private static final long serialVersionUID = 1L;
			public boolean canRefresh()
			{
				return false;
			}

			public boolean isQueryFromDB() {
				return true;
			}
		};
	}
  
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		// Removing a name that is not registered leaves the map unchanged.
		this.cachePoolManager.remove(poolName);
	}
}
