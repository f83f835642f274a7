/*
 * Runs the key-value cache system and exposes it as a management bean. start needs the master
 * cache manager to be running already. It stores the lazyload, default data source and
 * parallel-load settings in static fields, then has every cache data manager load its tables. The
 * other methods serve management calls: each looks up a pool through the master manager by pool
 * name, and they refresh, count, decode or export the pool's data. The default data source kept
 * here is also the fallback for cache managers that name none of their own.
 */
package com.zaldavan.sword.multiLevelCache;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManagerMXBean;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.platform.component.utils.CompressUtils;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordSecurityUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.ISwordCacheConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * @Title:key-value系统控制类
 *
 */
public class SwordCacheDataManager extends AbsSwordComponentManager implements ISwordCacheDataManagerMXBean{
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordCacheDataManager.class);

	//是否采用懒加载
	private static boolean lazyload = true;
	private static String dataSource;
	private static int loadCacheParallel = -1;

	public void start(Map<String, String> parameter) throws SwordBaseCheckedException{
		if(SwordComponentRef.cacheMasterManager == null){
			throw new SwordBaseCheckedException("MC-00004:多级缓存管理器未启动" +
					"，请修改配置启动该组件");
		}
		//更新状态：启动中
		state = 1;
		//键值缓存系统
		SwordComponentRef.cacheDataManager = this;
		//注册为MBean，使外部能控制key-value系统
		SwordPlatformMXBeanManager.registerMBean(null, "KVCacheManager", this);
		//初始化是否采用懒加载，默认为true
		if(parameter.get("lazyload") != null && "false".equalsIgnoreCase(parameter.get("lazyload"))){
			// Only the value "false", in any letter case, turns lazy loading off; any other value
			// or a missing key leaves it on.
			lazyload = false;
		}
		//初始化数据源名称
		dataSource = parameter.get("default_ds_name");
		// A blank or whitespace-only name is stored as null, which tells cache managers to have no
		// default data source.
		if( dataSource != null && "".equals(dataSource.trim())){
			dataSource = null;
		}
		//初始化并行加载
		String loadCacheParallel = parameter.get("loadCacheParallel");
		if(loadCacheParallel == null || "".equals(loadCacheParallel)){
			SwordCacheDataManager.loadCacheParallel = ISwordCacheConstant.LOAD_CACHE_THREADS;
		}else{
			// A value that is not a number, e.g. "abc", throws NumberFormatException and stops
			// start before any table is loaded.
			SwordCacheDataManager.loadCacheParallel = Integer.valueOf(loadCacheParallel);
		}
		//加载缓存表信息
		for(ISwordCacheDataManager dataManager 
				: SwordComponentRef.cacheMasterManager.getCacheDataManagers()){
			if(dataManager == null){
				continue;
			}
			String cacheManagerName = dataManager.getCacheManager().getName();
			log.info("开始初始化"+cacheManagerName+"缓存表");
			dataManager.loadData(lazyload, cacheManagerName);
			log.info(cacheManagerName +"缓存表初始化完成");
		}
		// state becomes 2 only after every data manager has loaded; an exception from loadData
		// leaves it at 1.
		setMemo(parameter.get("memo"));
		//更新状态：运行中
		state = 2;
	}

	public void stop() throws SwordBaseCheckedException {
	}

	public void reload() throws SwordBaseCheckedException {
	}
	//判断是否为懒加载
	@Override
	public boolean isLazyload(){
		return lazyload;
	}
	/**
	 * 执行热交换
	 * @throws SwordBaseCheckedException
	 */
	public void startHotSwap() throws SwordBaseCheckedException{
		for(ISwordCacheDataManager dataManager 
				: SwordComponentRef.cacheMasterManager.getCacheDataManagers()){
			if(dataManager == null){
				continue;
			}
			String cacheManagerName = dataManager.getCacheManager().getName();
			//检查是否允许刷新
			if(!dataManager.canRefresh()){
				log.debug("缓存"+ cacheManagerName + "数据不允许刷新，跳过更新检查");
				continue;
			}
			log.debug("开始更新" + cacheManagerName + "缓存中的数据");
			//开始更新
			try {
				dataManager.refreshKVCacheData();
			} catch (SwordBaseCheckedException ex) {
				log.error(ex);
				continue;
			}
			log.debug(cacheManagerName +"缓存信息更新完成");
		}
	}

	/**
	 * Throws MS-00005 when no manager owns the pool and MS-00006 when the pool has not loaded yet,
	 * so the count only comes from loaded data.
	 */
	public Long getRowCountByPoolName(String poolName) throws SwordBaseCheckedException {
		ISwordCacheManager cacheManager = 
			SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if(cacheManager == null){
			throw new SwordBaseCheckedException("MS-00005:缓存池"
					+poolName+"没有注册");
		}
		ISwordCachePool cachePool = cacheManager.getCachePool(poolName);
		if(!cachePool.isLoaded()){
			throw new SwordBaseCheckedException("MS-00006:缓存池"
					+poolName+"数据未加载");
		}
		return cachePool.getRowCount();
	}

	public String getStringDataByPoolName(String poolName)
			throws SwordBaseCheckedException {
		ISwordCacheManager cacheManager = 
			SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if(cacheManager == null){
			throw new SwordBaseCheckedException("MS-00005:缓存池"
					+poolName+"没有注册");
		}
		ISwordCachePool cachePool = cacheManager.getCachePool(poolName);
		if(!cachePool.isLoaded()){
			throw new SwordBaseCheckedException("MS-00006:缓存池"
					+poolName+"数据未加载");
		}
		if(cachePool.isLoaded() && !cachePool.isGenerateJSON()){
			throw new SwordBaseCheckedException("MS-00007:缓存池"
					+poolName+"已配置为不生成字符串数据");
		}
		// The stored string is Base64 text of zlib-compressed UTF-8 bytes; it is decoded, inflated
		// and turned back into text.
		String data = cachePool.getStringData();
		try {
			data = new String(
					CompressUtils.unCompressByteArrayByZLib(
							SwordSecurityUtils.decodeBase64(data.getBytes("UTF-8")))
					,"UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("UT-13001:不支持UTF-8字符集");
		}
		return data;
	}

	public String saveStringDataToFileByPooName(String poolName)
			throws Exception {
		// The decoded text is written to the user directory as <poolName>.txt, e.g. pool p1 gives
		// userDir/p1.txt, and that path is returned.
		String json = getStringDataByPoolName(poolName);
		String file = SwordFileUtils.getUserDir()
			+ File.separator + poolName +".txt";
		SwordFileUtils.writeToFile(json.getBytes(), file);
		return file;
	}

	public String getVersionByPoolName(String poolName)
			throws SwordBaseCheckedException {
		// The version comes from SwordCacheUtils and does not check whether the pool is
		// registered.
		return SwordCacheUtils.getVersion(poolName);
	}

	public String getDataSourceByPoolName(String poolName)
		throws SwordBaseCheckedException {
		ISwordCacheManager cacheManager = 
			SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if(cacheManager == null){
			throw new SwordBaseCheckedException("MS-00005:缓存池"
					+poolName+"没有注册");
		}
		// Returns the manager's own data source, or this component's default when the manager has
		// none.
		return cacheManager.getDataSource();
	}

	@Override
	public String getDatsSource() {
		return dataSource;
	}

	@Override
	public int getLoadCacheParallel() {
		return loadCacheParallel;
	}

}
