/*
 * Data manager for key/value caches that forwards every load and refresh request to the loader's
 * named local services, holding the cache manager they work on. loadData resolves that manager by
 * name before the full load. The table-name overload builds a stub descriptor flagged with
 * "$doQueryInfo$", so the loader looks up the full table info itself.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SwordKVCacheDataManager implements ISwordCacheDataManager {

	/**
	 * This counter is package-visible so the loader can reset it for a full load and add each
	 * table's row count.
	 */
	static final AtomicInteger rowCount = new AtomicInteger(0);

	private ISwordCacheManager cacheManager;

	@Override
	public void loadData(boolean lazyload, String cacheManagerName) throws SwordBaseCheckedException {
		cacheManager = SwordComponentRef.cacheMasterManager.getCacheManager(cacheManagerName);
		// The manager passes itself so the loader's parallel tasks can call back into
		// loadSingleCacheData.
		SwordServiceUtils.callLocalService("Sword_loadCacheData", new Object[] { this, lazyload });
	}

	@Override
	public void loadSingleCacheData(Map<String, Object> cacheTableInfo, boolean lazyload) throws SwordBaseCheckedException {
		SwordServiceUtils.callLocalService("Sword_loadSingleCacheData", new Object[] { cacheTableInfo, lazyload });
	}

	public void loadSingleCacheData(String tableName, boolean lazyload) throws SwordBaseCheckedException {
		Map<String, Object> cacheTableInfo = new HashMap<String, Object>();
		cacheTableInfo.put("$doQueryInfo$", true);
		// cacheManager must already be set, through loadData or setCacheManager, before this
		// overload is called.
		cacheTableInfo.put("cacheManager", cacheManager.getName());
		cacheTableInfo.put("tableName", tableName);
		SwordServiceUtils.callLocalService("Sword_loadSingleCacheData", new Object[] { cacheTableInfo, lazyload });
	}

	@Override
	public void refreshKVCacheData() throws SwordBaseCheckedException {
		SwordServiceUtils.callLocalService("refreshKVCacheData", new Object[] { cacheManager });
	}

	@Override
	public boolean canRefresh() {
		return true;
	}

	@Override
	public void setCacheManager(ISwordCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Override
	public ISwordCacheManager getCacheManager() {
		return cacheManager;
	}
}
