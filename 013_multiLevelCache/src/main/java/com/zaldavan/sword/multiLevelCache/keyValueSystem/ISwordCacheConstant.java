/*
 * Names of cache data operations, shared as string constants, together with the pool size used for
 * loading cache data.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;

public interface ISwordCacheConstant {
	
	public final static String GetKVCacheDataByPoolName = "getKVCacheDataByPoolName";
	
	public final static String GetAllKVCachePoolNameByCacheManagerName = "getAllKVCachePoolNameByCacheManagerName";
	
	public final static String GetAllKVCachePoolNameByTableName = "getAllKVCachePoolNameByTableName";
	
	public final static String KVCACHEDATA_LOAD_DATA = "Sword_loadCacheData";
	
	public final static String KVCACHEDATA_LOAD_SINGLE_CACHE_DATA = "Sword_loadSingleCacheData";
	
	/**
	 * Five threads per available processor, so 4 processors give 20. The value is computed once,
	 * when the interface initialises.
	 */
	final static int LOAD_CACHE_THREADS = SystemUtils.getAvailableProcessors() * 5;
}
