/*
 * Answers every cache lookup, single or batched, with the data source name read from the cache
 * configuration, so callers learn which database to query rather than receiving cached rows.
 */
package com.zaldavan.sword.multiLevelCache.rdbms;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheQuery;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * rdbms缓存查询实现，查询结果为数据源名称
 */
public class SwordRdbmsQuery implements ISwordCacheQuery {
	private final String dataSourceName;
	
	public SwordRdbmsQuery(ISwordCacheManager cacheManager,Map<String, String> cacheInfo) {
		// Read once here; if the configuration map has no "dataSource" entry, every query returns
		// null.
		this.dataSourceName=cacheInfo.get("dataSource");
	}
	
	public Object query(String poolName, SwordHashKey key, int countStartAtTime)
			throws SwordBaseCheckedException {
		return dataSourceName;
	}
	
	public Map<Object[], Object> query(String poolName, List<SwordHashKey> keys,
			int countStartAtTime) throws SwordBaseCheckedException {
		Map<Object[], Object> values=new HashMap<Object[], Object>(keys.size());
		for (SwordHashKey key : keys) {
			// Entries are keyed by the array from key.keys(); Java arrays hash by identity, so a
			// later lookup must use that same array instance.
			values.put(key.keys(), dataSourceName);
		}
		return values;
	}
}
