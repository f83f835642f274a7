/*
 * Client-side cache manager for the session cache. start reads the "servers" entry, starts a
 * SessionCacheClientManager and registers one pool named "$SessionCachePool$" through
 * SwordCacheUtils. Every pool it creates is a SwordSessionCachePool backed by the client manager's
 * server container, so pools can only be created after start; before that, clientManager is null
 * and createCachePoolObject fails. Pools are kept in the inherited cachePoolManager map, keyed by
 * pool name, and stop shuts the client down.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.client;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordKVCacheQuery;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base.SwordSessionCachePool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientComponentManager extends AbsSwordCacheManager {
	
	private static final SwordLogUtils log = SwordLogUtils.getLogger(ClientComponentManager.class);

	/**
	 * 构造
	 * 
	 * @param name
	 *            缓存名称
	 * @param memo
	 *            缓存描述
	 * @param nextCache
	 *            下一级缓存名称
	 * @param dataManagerClass
	 *            数据管理类名称
	 * @param generateJSON
	 *            查询结果集是否需要转换成JSON
	 * @param dataSource
	 *            数据源
	 * @param timeOut
	 *            超时时间
	 * @throws SwordBaseCheckedException
	 *             自定义异常
	 */
	public ClientComponentManager(String name, String memo,
			String nextCache, String dataManagerClass, Boolean generateJSON, String dataSource, Integer timeOut) throws SwordBaseCheckedException {
		super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);

		// The inherited pool map and query object are assigned under a class-wide lock; the map is
		// sized for one entry, matching the single pool that start registers.
		synchronized (ClientComponentManager.class) {
			cachePoolManager = new ConcurrentHashMap<String, ISwordCachePool>(
					1);
			cacheQuery = new SwordKVCacheQuery(this);
		}
	}


	/**
	 * Stays null until start succeeds with a non-blank server list.
	 */
	private SessionCacheClientManager clientManager = null;


	@Override
	public void start(Map<String, String> cacheInfo)
			throws SwordBaseCheckedException {
		String serverConfig = cacheInfo.get("servers");
		// A missing, empty or whitespace-only server list aborts start with an exception, and no
		// client or pool is created.
		if (serverConfig != null && !serverConfig.trim().equals("")) {
			this.clientManager = new SessionCacheClientManager(cacheInfo);
			// The client must be started before the pool is created, because createCachePoolObject
			// reads its server container; the pool arguments passed below are ignored there.
			this.clientManager.startClient();
			// 注册session缓存池
			SwordCacheUtils.registerPool(
					this.createCachePoolObject(
							"$SessionCachePool$", "-1", 1,
							-1, true));
			log.info(new Object[] { getName(), "缓存启动已完成" });
		} else {
			throw new SwordBaseCheckedException("请配置服务器列表");
		}
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		// The null check lets stop run safely after a failed start or with no start at all.
		if (this.clientManager != null) {
			this.clientManager.stopClient();
		}
		log.info(this.getName() + "缓存已停止");
	}

	public ISwordCacheManager.CacheManagerType getManagerType() {
		return ISwordCacheManager.CacheManagerType.KEY_VALUE;
	}

	@Override
	public ISwordCachePool registerPool(String poolName, String version,
			int initialCapacity, int exp, boolean canRefreshOnline)
			throws SwordBaseCheckedException {
		return registerPool(createCachePoolObject(poolName, version, initialCapacity,
				exp, canRefreshOnline));
	}

	@Override
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		// Keyed by pool name, so registering a second pool under the same name replaces the first.
		super.cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}

	@Override
	public ISwordCachePool createCachePoolObject(String poolName,
			String version, int initialCapacity, int timeout,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		// Version, capacity, timeout and canRefreshOnline are not used; every pool shares the same
		// server container.
		return new SwordSessionCachePool(poolName, this.getName(),
				this.clientManager.getServerContainer());
	}

	@Override
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		// Only the map entry is removed; removing an absent name does nothing, and data already in
		// the hash container is left as it is.
		super.cachePoolManager.remove(poolName);
	}
}
