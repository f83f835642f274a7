/*
 * Static facade over the multi-level cache manager held in SwordComponentRef.cacheMasterManager.
 * Most methods first confirm that manager exists and resolve the cache manager that owns the named
 * pool. They reject pools that are not registered and, for most operations, managers that are not
 * key/value. They then call checkData, so an unloaded pool that can refresh is loaded once before
 * it is read or written. getFromDB skips the cache and runs the pool's own SQL against the
 * manager's data source. Batch services loop over the single-pool methods.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager.CacheManagerType;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存辅助工具类
 *
 */
@ServiceContainer
public class SwordCacheUtils {

	/**
	 * 检查缓存组件是否加载
	 *
	 * @throws SwordBaseCheckedException
	 */
	private static void checkMultiCacheComponent() throws SwordBaseCheckedException {
		// A null manager means the multi-level cache component was never loaded. Callers depend on
		// this check before they dereference cacheMasterManager.
		if (SwordComponentRef.cacheMasterManager == null) {
			throw new SwordBaseCheckedException("多级缓存组件没有加载");
		}
	}

	/**
	 * 注册一个缓存池
	 *
	 */
	public static ISwordCachePool registerPool(String name, String poolName, int initialCapacity, long timeout, String version, boolean canRefreshOnline) throws SwordBaseCheckedException {
		// The long timeout is cast to int before it reaches the manager, so only values within the
		// int range pass through unchanged.
		checkMultiCacheComponent();
		// name is passed as the fourth argument and poolName first, so the parameter order differs
		// from the manager's call.
		return SwordComponentRef.cacheMasterManager.registerPool(poolName, initialCapacity, (int) timeout, name, version, canRefreshOnline);
	}

	/**
	 * 注册一个已创建的缓存池
	 *
	 */
	public static ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		// The pool is built elsewhere; whatever the manager returns is passed straight back to the
		// caller.
		return SwordComponentRef.cacheMasterManager.registerPool(cachePool);
	}

	/**
	 * 取消注册一个缓存池
	 *
	 */
	public static void unRegisterPool(String poolName) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		SwordComponentRef.cacheMasterManager.unRegisterPool(poolName);
	}

	/**
	 * 向键值对存储中写缓存
	 *
	 */
	public static void putToKV(String poolName, Object[] keys, Object value, String version) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		// A null result means no manager owns this pool name, which is reported as an unregistered
		// pool.
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		// Writes are allowed only on key/value managers, and the check happens before any load is
		// triggered by checkData.
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// The key array is wrapped in a SwordHashKey, so the same values in the same order address
		// the same entry; the version is stored along with the value.
		cacheManager.getCachePool(poolName).put(new SwordHashKey(keys), value, version);
	}

	/**
	 * 向键值对存储中写缓存
	 *
	 */
	public static void putToKV(String poolName, Object[] keys, Object value, String version, long timeout) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// As in registerPool, the long timeout is narrowed to int by the cast.
		cacheManager.getCachePool(poolName).put(new SwordHashKey(keys), value, version, (int) timeout);
	}

	/**
	 * 获取缓存数据，如果传入的主键为空，返回全部数据，否则返回指定主键的数据。
	 *
	 */
	public static Object getFromKV(String poolName, Object... keys) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// Null or empty keys return the whole pool. For example, getFromKV("P") yields every row,
		// while getFromKV("P", "01") queries only key ["01"].
		if (keys == null || keys.length == 0) {
			// The cast only checks that the full-pool query returned a Collection; the method
			// still returns Object.
			return (Collection<?>) cacheManager.getCacheQuery().query(poolName, (SwordHashKey) null, Integer.MAX_VALUE);
		} else {
			return cacheManager.getCacheQuery().query(poolName, new SwordHashKey(keys), Integer.MAX_VALUE);
		}
	}

	/**
	 * 获取指定主键数据中默认列的值，数据不存在时返回null。
	 *
	 */
	@Service(serviceName = "SwordCacheUtils_getDefaultValueFromKV", autoShare = false)
	public static Object getDefaultValueFromKV(String poolName, Object... keys) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// 取出指定值（两级）
		ISwordCachePool cachePool = cacheManager.getCachePool(poolName);
		// A null result means no entry exists for the key. A non-null value is treated as a row
		// Map keyed by column name.
		Object value = cachePool.get(new SwordHashKey(keys), Integer.MAX_VALUE);
		if (value == null) {
			return null;
		}
		// The pool's default column chooses the field to return. For example, row {DM=01, MC=x}
		// with default column MC gives x, and a row lacking that column gives null.
		return ((Map<?, ?>) value).get(cachePool.getDefaultColumn());
	}

	/**
	 * 返回缓存数据池中的所有数据
	 *
	 */
	public static Collection<?> getAllDataFromKV(String poolName) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// This is the same full-pool query that getFromKV runs with no keys, but typed as a
		// Collection.
		return (Collection<?>) cacheManager.getCacheQuery().query(poolName, (SwordHashKey) null, Integer.MAX_VALUE);
	}

	/**
	 * 返回缓存数据池中的所有数据的JSON字符串
	 *
	 */
	@Service(serviceName = "SwordCacheUtils_getJSONFromKV", autoShare = false)
	public static String getJSONFromKV(String poolName) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		// 获取JSON串
		ISwordCachePool pool = cacheManager.getCachePool(poolName);
		// The JSON string exists only when the pool was set up to generate it. A null value is
		// turned into an exception that names the configuration to check.
		String json = pool.getStringData();
		if (json == null) {
			throw new SwordBaseCheckedException("没有生成缓存表" + poolName + "的JSON串，确认T_XT_HCBXX中的对应记录的GENERATE_JSON配置为Y，同时保证系统成功加载此表");
		}
		return json;
	}

	/**
	 * 返回缓存数据池中的所有数据的JSON字符串
	 *
	 */
	@Service(serviceName = "SwordCacheUtils_getJSONFromKVForBatch", autoShare = false)
	public static Map<String, String> geJSONFromKV(String[] poolNames) throws SwordBaseCheckedException {
		// The first pool that fails stops the loop with an exception, so no partial map is
		// returned. Duplicate pool names collapse into one entry.
		Map<String, String> data = new HashMap<String, String>();
		for (String poolName : poolNames) {
			data.put(poolName, getJSONFromKV(poolName));
		}
		return data;
	}

	/**
	 * 获取对应缓存表的版本号
	 *
	 */
	@Service(serviceName = "SwordCacheUtils_getVersion", autoShare = false)
	public static String getVersion(String poolName) throws SwordBaseCheckedException {
		// Unlike the other lookups, this one does not check the manager type, so any registered
		// pool can report its version.
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		return cacheManager.getCachePool(poolName).getVersion();
	}

	/**
	 * 获取对应缓存表的版本号
	 *
	 */
	@Service(serviceName = "SwordCacheUtils_getVersionForBatch", autoShare = false)
	public static Map<String, String> getVersion(String[] poolNames) throws SwordBaseCheckedException {
		// As in the JSON batch, any failing pool aborts the whole batch, and repeated names keep a
		// single entry.
		Map<String, String> data = new HashMap<String, String>();
		for (String poolName : poolNames) {
			data.put(poolName, getVersion(poolName));
		}
		return data;
	}

	/**
	 * 删除指定key的一条数据
	 *
	 */
	public static Object deleteCacheData(String poolName, Object... keys) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		// Empty keys are rejected before the lookup, so this method never turns into a whole-pool
		// removal.
		if (keys == null || keys.length == 0) {
			throw new SwordBaseCheckedException("请指定删除记录的主键");
		}
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		if (!CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
			throw new SwordBaseCheckedException("缓存系统" + cacheManager.getName() + "不是Key/Value缓存系统，不支持此功能");
		}
		// 取数据（未取到会取一次）
		checkData(cacheManager, poolName);
		ISwordCachePool cachePool = cacheManager.getCachePool(poolName);
		// The result of the pool's remove call is returned unchanged to the caller.
		return cachePool.remove(new SwordHashKey(keys), true, Integer.MAX_VALUE);
	}

	/**
	 * 获取对应缓存表（或字典）所属的数据源名称
	 *
	 */
	public static String getDataSourceName(String... tables) throws SwordBaseCheckedException {
		// A missing component gives null here instead of an exception, so the
		// checkMultiCacheComponent call below never throws.
		if (SwordComponentRef.cacheMasterManager == null || SwordComponentRef.cacheDataManager == null) {
			return null;
		}
		checkMultiCacheComponent();
		if (tables == null || tables.length == 0) {
			return null;
		}
		String ds = null;
		// ds is overwritten on each pass, so the last table decides the result, and any table that
		// cannot be resolved makes the whole result null. For example, tables ("A", "B") return
		// B's source.
		for (String table : tables) {
			ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(table);
			if (cacheManager == null || SwordComponentRef.cacheDataManager == null) {
				return null;
			}
			// 支持两级查询
			if (CacheManagerType.KEY_VALUE.equals(cacheManager.getManagerType())) {
				// A key/value manager does not answer the data-source query itself. The answer
				// comes from the manager named by getNextCache, and a missing name gives null.
				String nextCache = cacheManager.getNextCache();
				if (nextCache == null || "".equals(nextCache)) {
					return null;
				}
				// The query passes a null pool, a null key and 0, and the result is cast to the
				// data source name.
				ds = (String) SwordComponentRef.cacheMasterManager.getCacheManager(nextCache).getCacheQuery().query(null, (SwordHashKey) null, 0);
			} else {
				ds = (String) cacheManager.getCacheQuery().query(null, (SwordHashKey) null, 0);
			}
		}
		return ds;
	}

	/**
	 * 从数据库直接查询缓存池的数据（缓存池不装载数据时使用）：未指定主键时返回全部数据行，
	 * 主键个数与索引列相同时返回单行(无数据为null)，否则按分组索引返回数据行列表
	 *
	 */
	public static Object getFromDB(String poolName, Object... keys) throws SwordBaseCheckedException {
		checkMultiCacheComponent();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(poolName);
		if (cacheManager == null) {
			throw new SwordBaseCheckedException("缓存池" + poolName + "没有注册");
		}
		ISwordCachePool pool = cacheManager.getCachePool(poolName);
		String[] indexColumns = pool.getIndexColumns();
		// The single-row form applies only when the key count equals the index column count. With
		// index columns [A, B], keys (x, y) give one row, while keys (x) use the group-index SQL
		// and return a list.
		boolean single = keys != null && keys.length > 0 && indexColumns != null && indexColumns.length == keys.length;
		// No keys selects the pool's general query expression, which returns all rows.
		String sql = (keys == null || keys.length == 0) ? pool.getQueryExpr()
				: single ? pool.getQueryDataFromDBExpr() : pool.getQueryDataFromDBExprByGroupIndex();
		SQLParam param = new SQLParam();
		// The keys are bound as SQL parameters in the order they were passed.
		if (keys != null) {
			for (Object key : keys) {
				param.addParam(key);
			}
		}
		IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
		// The query is pointed at the cache manager's data source so it reads from the same source
		// the pool loads from.
		ps.setDatasouceName(cacheManager.getDataSource());
		// 行数据以结果集列名为键，与装载到缓存中的数据行相同
		List<Map<String, Object>> rows = ps.queryBySql("queryCacheDataFromDB_" + poolName, sql, new String[] { poolName }, param, rs -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// JDBC column indexes are 1-based, so the loop runs from 1 up to the column count
				// inclusive.
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnName(i), rs.getObject(i));
				}
				list.add(row);
			}
			return list;
		});
		if (single) {
			// In single mode the caller gets the first row, or null when nothing matched.
			return rows.isEmpty() ? null : rows.get(0);
		}
		return rows;
	}

	/**
	 * 检查数据是否全部加载
	 *
	 */
	public static void checkData(ISwordCacheManager cacheManager, String poolName) throws SwordBaseCheckedException {
		ISwordCachePool pool = cacheManager.getCachePool(poolName);
		// This lock-free fast path returns when the pool is already loaded. It also returns for a
		// pool that cannot refresh, even if that pool is not loaded.
		if (pool.isLoaded() || !pool.canRefresh()) {
			return;
		}
		// Locking on the pool and checking isLoaded again means concurrent callers that missed the
		// fast path start only one load.
		synchronized (pool) {
			if (!pool.isLoaded()) {
				cacheManager.getCacheDataManager().loadSingleCacheData(poolName, false);
			}
		}
	}
}
