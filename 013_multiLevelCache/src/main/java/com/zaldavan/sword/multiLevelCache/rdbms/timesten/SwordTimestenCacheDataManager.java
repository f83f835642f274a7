/*
 * Sets up the in-memory table cache by registering one empty pool per configured table, with no
 * rows loaded. loadData reads the table list for the named cache manager and registers a pool for
 * each entry. The single-table loaders and refreshKVCacheData do nothing, and canRefresh reports
 * false.
 */
package com.zaldavan.sword.multiLevelCache.rdbms.timesten;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.CacheInfoUtils;

import java.util.List;
import java.util.Map;

/**
 * 内存表缓存数据处理
 */
public class SwordTimestenCacheDataManager implements ISwordCacheDataManager {
	private SwordTimestenManager cacheManager;

	public void loadData(boolean lazyload, String cacheManagerName)
			throws SwordBaseCheckedException {
		List<Map<String, Object>> cacheTableInfos = CacheInfoUtils
				.queryCacheTableInfos(cacheManagerName);
		for (Map<String, Object> cacheTableInfo : cacheTableInfos) {
			// Throws NullPointerException if a row has no tableName entry, which stops
			// registration of the remaining tables.
			String tableName = cacheTableInfo.get("tableName").toString();
			// Each pool is registered with capacity 0, expiry 0, version "-1" and online refresh
			// enabled.
			SwordCacheUtils.registerPool(cacheManagerName, tableName, 0, 0,
					"-1", true);
		}
	}

	public void loadSingleCacheData(Map<String, Object> cacheTableInfo,
			boolean lazyload) throws SwordBaseCheckedException {
	}

	public void loadSingleCacheData(String tableName, boolean lazyload)
			throws SwordBaseCheckedException {
	}

	public boolean canRefresh() {
		return false;
	}

	public void refreshKVCacheData() throws SwordBaseCheckedException {
	}

	public void setCacheManager(ISwordCacheManager cacheManager) {
		// The cast throws ClassCastException for any manager that is not a SwordTimestenManager.
		this.cacheManager = (SwordTimestenManager) cacheManager;
	}

	public ISwordCacheManager getCacheManager() {
		return cacheManager;
	}
}
