/*
 * Base for cache managers: it holds a manager's fixed settings from the constructor, a map of
 * named cache pools that subclasses fill, and one shared pool kept apart from that map. Settings
 * such as the data source fall back to platform-wide values when left empty. The pool map is
 * returned live through getAllCachePool, so the timed cleaner and stop() walk the same map that
 * subclasses add to.
 */
package com.zaldavan.sword.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManagerMXBean;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheQuery;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title:缓存管理器抽象实现
 *
 */
public abstract class AbsSwordCacheManager implements ISwordCacheManager{
	private static final SwordLogUtils log = SwordLogUtils.getLogger(AbsSwordCacheManager.class);

	//缓存管理器名称
	private final String name;
	//缓存管理器备注
	private final String memo;
	//父级缓存管理器名称
	private final String nextCache;
	//缓存是否生成json字符串
	private final boolean generateJSON;
	//缓存超时时间
	private int timeOut = 0;
	//缓存数据管理器
	protected ISwordCacheDataManager dataManager = null;
	//缓存池集合
	protected Map<String, ISwordCachePool> cachePoolManager;
	//共享缓存池
	protected ISwordCachePool sharedCachePool;

	protected ISwordCacheQuery cacheQuery = null;
	//web用到的字段的小写别名
	private String[] lowerCaseForWebColumns = null;
	//是否为直接内存类型的管理器
	private boolean inDirectMemory = false;
	//是否启用二级缓存
	private boolean sharedCacheManager = false;
	//缓存工程使用数据源,为空时使用平台默认数据源
	final String datasource;

	/**
	 * 构造函数
	 * @param name 缓存管理器名称
	 * @param memo 缓存管理器备注
	 * @param nextCache 父级缓存管理器名称
	 * @param dataManagerClass 缓存数据管理器类
	 * @param generateJSON 缓存是否生成json字符串标识
	 * @param datasource 数据源名称
	 */
	public AbsSwordCacheManager(String name,String memo,String nextCache
			, String dataManagerClass, Boolean generateJSON, String datasource
			, Integer timeOut) {
		// generateJSON and timeOut are unboxed here, so a null Boolean or Integer throws a
		// NullPointerException.
		this.name = name;
		this.memo = memo;
		this.nextCache = nextCache;
		this.generateJSON = generateJSON;
		// Both null and "" become null, so getDataSource later has one case to test for "not
		// configured".
		this.datasource = (datasource == null || "".equals(datasource))
				? null : datasource;
		this.timeOut = timeOut;
		this.cachePoolManager = new HashMap<String, ISwordCachePool>();
	}

	@Override
	public final String getName() {
		return name;
	}

	public final String getMemo() {
		return memo;
	}

	public final String getNextCache() {
		return nextCache;
	}

	@Override
	public boolean isGenerateJSON() {
		return generateJSON;
	}

	@Override
	public String getDataSource() {
		// With no data source of its own, the manager uses the default one held by the registered
		// key-value data manager, which is itself null when default_ds_name was blank or absent.
		if(datasource == null){
			return ((ISwordCacheDataManagerMXBean)SwordComponentRef.cacheDataManager).getDatsSource();
		}
		return datasource;
	}
	
	public ISwordCacheDataManager getCacheDataManager() {
		return dataManager;
	}

	@Override
	public Map<String, ISwordCachePool> getAllCachePool() {
		// Returns the map itself and not a copy, so callers see pools added later and can change
		// it.
		return cachePoolManager;
	}

	@Override
	public ISwordCachePool getCachePool(String poolName) {
		return cachePoolManager.get(poolName);
	}

	public ISwordCacheQuery getCacheQuery() {
		return cacheQuery;
	}

	@Override
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * 启动为直接内存
	 */
	public final void enableInDirectMemory(){
		inDirectMemory = true;
	}

	@Override
	public final boolean isInDirectMemory() {
		return inDirectMemory;
	}

	/**
	 * 设置启用二级缓存
	 */
	public final void enableSharedCache(){
		this.sharedCacheManager = true;
	}
	
	@Override
	final public boolean isSharedCacheManager() {
		return sharedCacheManager;
	}

	@Override
	public String[] getLowerCaseForWebColumns() {
		return lowerCaseForWebColumns;
	}

	public void setLowerCaseForWebColumns(String[] lowerCaseForWebColumns) {
		this.lowerCaseForWebColumns = lowerCaseForWebColumns;
	}

	/**
	 * 设置共享缓存池
	 */
	public final void createSharedCachePool()
		throws SwordBaseCheckedException {
		// The shared pool is built through the subclass's createCachePoolObject and kept only in
		// sharedCachePool, not in cachePoolManager.
		sharedCachePool = createCachePoolObject("$SwordSharedCache$",
				"-1", 100, 0, false);
	}

	@Override
	final public ISwordCachePool getSharedCachePool(){
		return sharedCachePool;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		// Each pool is destroyed in its own try, so one failure is logged and the remaining pools
		// are still destroyed.
		for(ISwordCachePool cachePool : cachePoolManager.values()){
			try{
				cachePool.destroy();
			}catch(Exception ex){
				log.error("销毁缓存池"+cachePool.getPoolName()+"时发生错误",ex);
			}
		}
	}

}
