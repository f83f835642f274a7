/*
 * Loads key/value cache tables from SQL query results into cache pools, either every table of a
 * cache manager in parallel or one table at a time, and reloads tables whose version has changed.
 * loadDataService hands each table descriptor to a parallel engine, whose tasks call back through
 * the data manager's loadSingleCacheData into loadSingleCacheDataService. That method builds a
 * fresh pool, fills it through loadKVCacheDataFromDB when needed, registers it and then destroys
 * the previous pool. Filling runs the pool's SQL, turns each row into a locked map and indexes it
 * by unique and group keys, and can store the whole pool as zlib-compressed Base64 JSON. A full
 * load resets the shared row counter on SwordKVCacheDataManager, and each table fill adds its own
 * rows to it.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManagerMXBean;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.platform.component.utils.CompressUtils;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordSecurityUtils;
import com.zaldavan.sword.kernel.utils.container.SwordMultiKeyMap;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据加载实现类
 * 
 */
@ServiceContainer
public class SwordKVCacheDataLoader {

	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordKVCacheDataLoader.class);

	@Service(serviceName = "Sword_loadCacheData", autoShare = false)
	public void loadDataService(final ISwordCacheDataManager cacheDataManager, Boolean lazyload) throws SwordBaseCheckedException {

		// Reset here so the closing log reports only rows loaded in this run.
		SwordKVCacheDataManager.rowCount.set(0);
		LinkedList<Map<String, Object>> cacheTableInfos = CacheInfoUtils.queryCacheTableInfos(cacheDataManager.getCacheManager().getName());

		// The parallelism setting comes from the data manager's MXBean, not from the manager
		// passed in.
		int loadCacheParallel = ((ISwordCacheDataManagerMXBean) SwordComponentRef.cacheDataManager).getLoadCacheParallel();

		// The third argument is the smaller of the table count and 32; for example, 50 tables give
		// 32 and 5 tables give 5.
		ISwordPCEngine pcEngine = SwordParallelComputingUtils.createPCEngine("LoadKVCacheDataFromDB", loadCacheParallel, Math.min(cacheTableInfos.size(), 32), SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		// The logged parallelism is the thread count capped at the table count; for example, 8
		// threads and 3 tables log 3.
		log.info("共需初始化缓存表" + cacheTableInfos.size() + "张，并行度:" + (pcEngine.getThreadCount() > cacheTableInfos.size() ? cacheTableInfos.size() : pcEngine.getThreadCount()));
		if (!SwordServerContext.isDevelopMode()) {
			pcEngine.enableProcesserIndependentTPMonitor();
		}

		// Each descriptor goes through the data manager rather than a direct call, so every table
		// is loaded through the Sword_loadSingleCacheData local service.
		pcEngine.fire(cacheTableInfos, new ISwordPCProcesser() {

			@Override
			public void processer(Object arg, Map result, AbsSwordPCEngine.WorkAchieved achieved) throws SwordBaseCheckedException {
				try {
					cacheDataManager.loadSingleCacheData((Map<String, Object>) arg, lazyload);
				} catch (SwordBaseCheckedException ex) {
					// The table descriptor is prefixed to the message before the exception is
					// rethrown.
					ex.setMessage("MC-00008:初化缓存表" + arg + "时发生错误:" + ex.getMessage());
					throw ex;
				} finally {
					// Progress is counted in finally, so failed tables are counted too, and the
					// success figure below is achieved minus exceptions.
					achieved.doWork(1);
				}
			}
		}, null, true);

		Collection<SwordBaseCheckedException> exceptions = pcEngine.getExceptions();
		// For example, 10 achieved tables with 2 exceptions log 8 succeeded and 2 failed.
		log.info("缓存初始化完毕，共需初化缓存表:" + pcEngine.getWorkload() + "张，成功初始化:" + (pcEngine.getAchieved() - exceptions.size()) + "张，失败:" + exceptions.size() + "张，记录总数:" + SwordKVCacheDataManager.rowCount.get());
	}

	@Service(serviceName = "Sword_loadSingleCacheData", autoShare = false)
	public void loadSingleCacheDataService(Map<String, Object> tableInfo, Boolean lazyLoad) throws SwordBaseCheckedException {

		String tableName = tableInfo.get("tableName").toString();

		// 查询缓存表需信息，如果是使用关键字触发的数据加载行为，则需要使用本段代码
		if (tableInfo.containsKey("$doQueryInfo$")) {
			// The stub built from a table name holds only a few keys, so it is replaced by the
			// full descriptor looked up by cache manager and table name.
			tableInfo = CacheInfoUtils.queryCacheTableInfo(tableInfo.get("cacheManager").toString(), tableName);
		}

		String cacheManagerName = tableInfo.get("cacheName").toString();
		ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManager(cacheManagerName);
		String dataSql = tableInfo.get("dataQuerySql").toString();
		// Columns are upper-cased and split on commas, so "id,code" becomes ID and CODE; they must
		// match result-set column names in indexData.
		String[] indexColumns = tableInfo.get("indexColumns").toString().toUpperCase().split(",");
		// A missing groupIndexColumns value means the table has no group index.
		String[] groupIndexColumns = tableInfo.get("groupIndexColumns") != null ? tableInfo.get("groupIndexColumns").toString().toUpperCase().split(",") : null;
		String defaultValueColumn = tableInfo.get("defaultValueColumn").toString();
		String version = tableInfo.get("version").toString();
		int rowCount = Integer.parseInt(tableInfo.get("rowCount").toString());
		// JSON is produced only when the cache manager allows it and the table's generateJson is
		// exactly "Y".
		boolean generateJSON = cacheManager.isGenerateJSON() && tableInfo.get("generateJson").equals("Y");
		// Concatenation turns a missing value into "null", so only a case-insensitive "Y" enables
		// querying from the database.
		boolean queryFromDB = ("" + tableInfo.get("queryFromDb")).equalsIgnoreCase("Y") ? true : false;

		// 1、初始化一个空的缓存池
		ISwordCachePool cachePool = cacheManager.createCachePoolObject(tableName, version, rowCount, cacheManager.getTimeOut(), true);
		// The old pool is fetched before the new one is registered, so it can be destroyed
		// afterwards.
		ISwordCachePool oldCachePool = cacheManager.getCachePool(tableName);

		// 2、装载数据
		cachePool.setQueryFromDB(queryFromDB);
		cachePool.setQueryExpr(dataSql);
		cachePool.setDefaultColumn(defaultValueColumn);
		cachePool.setIndexColumns(indexColumns);
		cachePool.setGroupIndexColumns(groupIndexColumns);
		cachePool.setGenerateJSON(generateJSON);

		// When the group columns equal the unique columns, unique indexing is dropped. Otherwise
		// indexData would first store the row under that key and then find a non-list value there,
		// skipping the group index with a warning.
		if (groupIndexColumns != null && groupIndexColumns.length > 0 && Arrays.equals(indexColumns, groupIndexColumns)) {
			cachePool.setIndexColumns(null);
		}

		// Data is loaded now only when the load is not lazy and either the pool is not
		// query-from-DB, so it needs local indexes, or JSON is wanted.
		if ((!cachePool.isQueryFromDB() || cachePool.isGenerateJSON()) && !lazyLoad) {
			loadKVCacheDataFromDB(cacheManager, cachePool, version);
		}

		// 3、将cachePool加入到缓存池管理器当中
		SwordCacheUtils.registerPool(cachePool);

		// The previous pool is destroyed only after its replacement has been registered.
		if (oldCachePool != null) {
			oldCachePool.destroy();
		}
	}

	/**
	 * 重载缓存数据
	 * 
	 * @param cacheManager
	 * @throws SwordBaseCheckedException
	 */
	@Service(autoShare = false, unitTest = false, memo = "Key/Value缓存热部署服务")
	public void refreshKVCacheData(ISwordCacheManager cacheManager) throws SwordBaseCheckedException {

		LinkedList<Map<String, Object>> cacheTableInfos = CacheInfoUtils.queryCacheTableInfos(cacheManager.getName());

		// 清除已删除表的缓存数据
		if (!cacheManager.getAllCachePool().isEmpty() && cacheManager.getAllCachePool().size() != cacheTableInfos.size()) {
			// Removal runs only when the pool count differs from the descriptor count. Pools whose
			// names appear in no descriptor are then unregistered.
			Set<String> poolNames = new HashSet<String>(cacheManager.getAllCachePool().size());
			Set<String> set = new HashSet<String>(cacheTableInfos.size());
			// The pool names are copied, so the loop does not walk the live key set while pools
			// are being unregistered.
			poolNames.addAll(cacheManager.getAllCachePool().keySet());
			for (Map<String, Object> cacheTableInfo : cacheTableInfos) {
				set.add(cacheTableInfo.get("tableName").toString());
			}
			for (String cachePoolName : poolNames) {
				if (!set.contains(cachePoolName)) {
					SwordCacheUtils.unRegisterPool(cachePoolName);
				}
			}
		}

		for (Map<String, Object> cacheTableInfo : cacheTableInfos) {

			String tableName = cacheTableInfo.get("tableName").toString();
			String version = cacheTableInfo.get("version").toString();
			ISwordCachePool cachePool = cacheManager.getCachePool(tableName);
			// The default lazy flag comes from the MXBean and can be forced to false below for a
			// loaded table whose version changed.
			boolean lazyLoad = ((ISwordCacheDataManagerMXBean) SwordComponentRef.cacheDataManager).isLazyload();

			if (cachePool != null) {
				// A null or different local version means the table changed. An unloaded pool only
				// records the new version, while a loaded pool is reloaded eagerly. A table with
				// no pool yet is loaded with the default lazy flag.
				if (cachePool.getVersion() == null || !version.equals(cachePool.getVersion())) {
					if (!cachePool.isLoaded()) {
						log.debug("缓存表" + tableName + "版本发生变化，由" + cachePool.getVersion() + "变为" + version + "，因为表数据未加载，跳过缓存数据重新加载");
						cachePool.setVersion(version);
						continue;
					} else {
						log.debug("缓存表" + tableName + "版本发生变化，由" + cachePool.getVersion() + "变为" + version + "，重新加载缓存数据");
						lazyLoad = false;
					}
				} else {
					log.debug("缓存表" + tableName + "的本地版本是" + cachePool.getVersion() + "，版本未发生变化，不再进行数据加载");
					continue;
				}
			}

			// A failure on one table is logged and the loop continues with the remaining tables.
			try {
				loadSingleCacheDataService(cacheTableInfo, lazyLoad);
			} catch (Throwable ex) {
				log.error("刷新缓存表" + tableName + "数据时发生错误", SwordExceptionParser.processException(ex));
			}
		}
	}

	public void loadKVCacheDataFromDB(ISwordCacheManager cacheManager, final ISwordCachePool cachePool, String version) throws SwordBaseCheckedException {

		log.info("开始加载" + cachePool.getPoolName() + "表数据" + (cachePool.isGenerateJSON() ? "" : "，不生成JSON格式数据"));
		long startTime = System.nanoTime();
		final boolean isGenerateJSON = cachePool.isGenerateJSON();

		// 清除缓存和数据
		cachePool.clearCache(true);
		// The version is set after clearing because indexData stores every entry under
		// cachePool.getVersion().
		cachePool.setVersion(version);

		String sqlKey = "loadCacheTableData_" + cachePool.getPoolName();
		// This small placeholder is kept when no query runs; JSON is never built in that case
		// because isGenerateJSON is false.
		StringBuilder json = new StringBuilder(1);
		int rowcount = 0;

		if (isGenerateJSON || !cachePool.isQueryFromDB()) {
			// The builder is sized at 128 characters per expected row; for example, an initial
			// capacity of 1000 gives 128000.
			json = new StringBuilder(128 * cachePool.getInitialCapacity());
			rowcount = processCacheData(cacheManager, cachePool, isGenerateJSON, sqlKey, json);
		}

		if (isGenerateJSON) {
			try {
				// The JSON is encoded as UTF-8 bytes, compressed with zlib and then Base64-encoded
				// before being stored as the pool's string data.
				cachePool.setStringData(SwordSecurityUtils.encodeBase64(CompressUtils.compressByteArrayByZLib(json.toString().getBytes("UTF-8"))));
			} catch (UnsupportedEncodingException ex) {
				throw new SwordBaseCheckedException("UT-13001:不支持UTF-8字符集");
			}
		}

		// refreshKVCacheData uses isLoaded to choose between reloading the table and only updating
		// its version.
		cachePool.setLoaded(true);
		cachePool.lock();

		log.info("成功从" + cachePool.getPoolName() + "表加载" + rowcount + "条数据，耗时(ms):" + ((System.nanoTime() - startTime) / 1000000));
		SwordKVCacheDataManager.rowCount.addAndGet(rowcount);
	}

	private int processCacheData(ISwordCacheManager cacheManager, final ISwordCachePool cachePool, final boolean isGenerateJSON, String sqlKey, final StringBuilder json) throws SwordBaseCheckedException {

		IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
		ps.setDatasouceName(cacheManager.getDataSource());
		// The execution timeout is set to 0 before the query runs.
		ps.setExecTimeout(0);

		// The pool name is the only query parameter, and the handler's return value is the row
		// count, unboxed from Integer.
		int rowcount = (Integer) ps.queryBySql(sqlKey, cachePool.getQueryExpr(), new String[] { cachePool.getPoolName() }, null, new ISwordResultHandler<Object>() {

			private static final long serialVersionUID = 8830216805848025762L;

			@Override
			public Object handleResult(ResultSet rs) throws SQLException {

				// The cursor moves to the first row before metadata is read; an empty result skips
				// the loop and returns 0.
				boolean hasNext = rs.next();
				int columnCount = rs.getMetaData().getColumnCount();
				int rowcount = 0;
				String[] columnNames = new String[columnCount];
				int[] columnTypes = new int[columnCount];
				int[] precisions = new int[columnCount];
				int[] scales = new int[columnCount];
				ResultSetMetaData metaData = rs.getMetaData();
				int cols = metaData.getColumnCount();

				while (hasNext) {
					SwordMultiKeyMap<Object> result = new SwordMultiKeyMap<Object>(cols);
					for (int i = 1; i <= cols; i++) {
						// Column metadata is read once on the first row and cached in the arrays
						// for every later row.
						String colName = columnNames[i - 1];
						int type = columnTypes[i - 1];
						Object value = null;
						// 获取结果集中的类型，保证字段值类型的一致性
						if (colName == null) {
							colName = metaData.getColumnName(i);
							columnNames[i - 1] = colName;

							type = metaData.getColumnType(i);
							columnTypes[i - 1] = type;

							precisions[i - 1] = metaData.getPrecision(i);
							scales[i - 1] = metaData.getScale(i);
						}
						value = getColumnValue(type, rs, i, precisions[i - 1], scales[i - 1]);

						result.put(colName, value);
					}

					result.lock();
					try {
						// Rows are indexed only for pools not queried from the database; otherwise
						// rows are only counted.
						if (!cachePool.isQueryFromDB()) {
							indexData(result, cachePool);
						}
					} catch (SwordBaseCheckedException ex) {
						// handleResult may throw only SQLException, so the checked exception is
						// wrapped, keeping its code as the message and its stack trace.
						SQLException e = new SQLException(ex.getCode());
						e.setStackTrace(ex.getStackTrace());
						throw e;
					}

					hasNext = rs.next();
					rowcount++;
				}
				return rowcount;
			}
		});

		if (isGenerateJSON) { // 生成全量的JSON数据
			// The full JSON is built from the pool's null-key lookup after all rows have been
			// indexed.
			ObjectUtils.toJSONString(cachePool.get((SwordHashKey) null, Integer.MAX_VALUE), json, true, 0, true, cacheManager.getLowerCaseForWebColumns());
		}
		return rowcount;
	}

	private void indexData(SwordMultiKeyMap<Object> tableData, ISwordCachePool cachePool) throws SwordBaseCheckedException {

		// The unique key is built from the column values in configured order. A missing column or
		// a null value throws, and that aborts the whole table load.
		String[] indexColumns = cachePool.getIndexColumns();
		if (indexColumns != null && indexColumns.length > 0) {
			Object[] keys = new Object[indexColumns.length];
			for (int i = 0; i < keys.length; i++) {
				if (!tableData.containsKey(indexColumns[i])) {
					throw new SwordBaseCheckedException("MC-00009:缓存表" + cachePool.getPoolName() + "查询结果集中不存在" + indexColumns[i] + "列，请检查数据索引列配置");
				}
				keys[i] = tableData.get(indexColumns[i]);
				if (keys[i] == null) {
					throw new SwordBaseCheckedException("MC-00010:缓存表" + cachePool.getPoolName() + "索引列" + indexColumns[i] + "的值为空");
				}
			}
			SwordHashKey indexKey = new SwordHashKey(keys);
			cachePool.put(indexKey, tableData, cachePool.getVersion());
		}

		String[] groupIndexColumns = cachePool.getGroupIndexColumns();
		if (groupIndexColumns != null && groupIndexColumns.length > 0) {
			Object[] groupKeys = new Object[groupIndexColumns.length];
			for (int i = 0; i < groupIndexColumns.length; i++) {
				if (!tableData.containsKey(groupIndexColumns[i])) {
					throw new SwordBaseCheckedException("MC-00009:缓存表" + cachePool.getPoolName() + "查询结果集中不存在" + groupIndexColumns[i] + "列，请检查数据索引列配置");
				}
				groupKeys[i] = tableData.get(groupIndexColumns[i]);
				if (groupKeys[i] == null) {
					throw new SwordBaseCheckedException("MC-00010:缓存表" + cachePool.getPoolName() + "索引列" + groupIndexColumns[i] + "的值为空");
				}
			}
			SwordHashKey groupIndexKey = new SwordHashKey(groupKeys);
			// A group key holds a list of rows; a non-list value there means a unique entry
			// already uses the same key, so the group entry is skipped.
			Object row = cachePool.get(groupIndexKey, Integer.MAX_VALUE);
			if (row != null && !(row instanceof List)) {
				log.warn(new Object[] { "MC-00022:缓存表", cachePool.getPoolName(), "的唯一索引与分组索引值存在重复，忽略分组索引:", groupKeys });
				return;
			}
			List<Object> group = (List<Object>) row;
			if (group == null) {
				// The first row of a group starts a new list, and the list is put back into the
				// pool after each addition.
				group = new LinkedList<Object>();
			}
			group.add(tableData);
			cachePool.put(groupIndexKey, group, cachePool.getVersion());
		}
	}

	private Object getColumnValue(int type, ResultSet resultSet, int i, int precision, int scale) throws SQLException {
		Object value;
		// Fractional types are NUMERIC or DECIMAL with a nonzero scale, NUMERIC with zero
		// precision and scale, and DOUBLE. NUMERIC(10,2) gives a Double, NUMERIC(20,2) a
		// BigDecimal, and precision 0 a BigDecimal.
		if (type == Types.NUMERIC && scale != 0 || (type == Types.NUMERIC && precision == 0 && scale == 0) || type == Types.DECIMAL && scale != 0 || type == Types.DOUBLE) {
			if (precision <= 18 && precision != 0) { // 限制double类型，不然精度会有差异
				value = resultSet.getDouble(i);
			} else {
				value = resultSet.getBigDecimal(i);
			}
		} else if (type == Types.NUMERIC && scale == 0 || type == Types.DECIMAL && scale == 0 || type == Types.INTEGER ||
				type == Types.BIGINT || type == Types.BIT) { // bit类型在mysql中表示1或0，默认长度为1
			// Whole-number precision decides the Java type: 19 and above give BigDecimal, 9 to 18
			// give Long, and up to 8 give Integer. For example, NUMERIC(10,0) gives a Long and
			// NUMERIC(5,0) an Integer.
			if (precision > 18) { // 最大数要超过Long类型
				value = resultSet.getBigDecimal(i);
			} else if (precision > 8) {
				value = resultSet.getLong(i);
			} else {
				value = resultSet.getInt(i);
			}
		} else {
			value = resultSet.getObject(i);
		}
		// getInt, getLong and getDouble return 0 for SQL NULL, so wasNull is needed to keep nulls
		// as null.
		if (resultSet.wasNull()) {
			value = null;
		}

		return value;
	}
}
