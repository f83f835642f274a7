/*
 * Adapts the session cache server to the framework's cache manager contract as a key-value
 * manager. The constructor sets up an empty, name-keyed pool registry and a SwordKVCacheQuery
 * bound to this manager. start reads the port from the configuration, records the local IP:port,
 * initialises the shared data pool and starts the network server. stop shuts that server down and
 * leaves the stored data in place.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.server;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordKVCacheQuery;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager.SwordSessionCacheDataManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerComponentManager extends AbsSwordCacheManager {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(ServerComponentManager.class);
	
	public ServerComponentManager(String name, String memo, String nextCache, String dataManagerClass,
			Boolean generateJSON, String dataSource, Integer timeOut) throws SwordBaseCheckedException {
		super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);
		
		// 缓存池集合
		synchronized (ServerComponentManager.class) {
			// cachePoolManager and cacheQuery are inherited fields; locking on the class object
			// serialises their set-up when several managers are constructed at once.
			cachePoolManager = new ConcurrentHashMap<String, ISwordCachePool>(1);
			// 存储类型设置
			cacheQuery = new SwordKVCacheQuery(this);
		}
	}

	private SessionCacheServerManager serverManager = null;

	// 本地地址(IP:port)
	private static String localDestinationName = null;

	@Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException{
		// 本地地址(包含端口号)
		String serverPort = cacheInfo.get("port");
		// A missing or blank port stops start before anything is initialised, and the trimmed
		// value is reused below.
		if (serverPort == null || (serverPort = serverPort.trim()).equals("")) {
			throw new SwordBaseCheckedException("请配置端口号");
		}

		// The address is static, so getLocalDestinationName reports the most recently started
		// manager. Integer.valueOf below throws NumberFormatException for a non-numeric port, and
		// by then the data pool has already been initialised.
		localDestinationName = SystemUtils.getLocalIP() + ":" + serverPort;

		// 初始缓存池
		SwordSessionCacheDataManager.initSessionCachePool(isInDirectMemory());
		// 初始化服务端通信管理器
		serverManager = new SessionCacheServerManager();
		// 启动Netty服务器
		serverManager.startServer(Integer.valueOf(serverPort), cacheInfo);
		
		log.info(new Object[]{getName(), "缓存启动已完成"});
	}

	@Override
	public void stop() throws SwordBaseCheckedException{
		// Allows stop to be called before start or after a failed start.
		if (serverManager != null) {
			serverManager.stopServer();
		}
		log.info(getName()+"缓存已停止");
	}

	/**
	 * 获取本地地址(IP:port)
	 * 
	 * @return
	 */
	public static String getLocalDestinationName() {
		// Stays null until start has passed the port check.
		return localDestinationName;
	}
	
	public ISwordCacheManager.CacheManagerType getManagerType() {
		return ISwordCacheManager.CacheManagerType.KEY_VALUE;
	}

	@Override
	public ISwordCachePool registerPool(String poolName, String version,
			int initialCapacity, int exp, boolean canRefreshOnline) throws SwordBaseCheckedException {
		// Builds the pool through createCachePoolObject, then registers whatever it returns.
		return registerPool(createCachePoolObject(poolName, version, initialCapacity, exp, canRefreshOnline));
	}
	
	/**
	 * 注册cache缓存池
	 * @param cachePool
	 */
	@Override
	public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException{
		// Registering an existing name replaces the earlier pool.
		cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}

	@Override
	public ISwordCachePool createCachePoolObject(String poolName,
			String version, int initialCapacity, int timeout,
			boolean canRefreshOnline) throws SwordBaseCheckedException {
		return null;
	}
	
	@Override
	public void unRegisterPool(String poolName) throws SwordBaseCheckedException{
		// Removing an unknown name does nothing.
		cachePoolManager.remove(poolName);
	}

}
