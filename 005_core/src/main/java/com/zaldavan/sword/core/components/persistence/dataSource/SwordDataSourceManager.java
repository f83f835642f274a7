/*
 * Hands out ISwordDatasource instances by name, creating each one on its first request. Each
 * instance stays in a static map for the life of the class. On a miss, the persistence
 * configuration is loaded via SwordDatasourceConf.getInfo. The named entry is then looked up and
 * built with DruidDatasourceFactory.
 */
package com.zaldavan.sword.core.components.persistence.dataSource;

import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordDatasourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.druid.DruidDatasourceFactory;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SwordDataSourceManager {

	private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordDataSourceManager.class);

	private static SwordPersistenceInfo swordPersistenceInfo = null;

	/**
	 * Cache keyed by data source name; every access is synchronized on the map itself.
	 */
	private static Map<String, ISwordDatasource> dataSourceContainer = Collections.synchronizedMap(new HashMap<>());

	/**
	 * 根据数据源名称, 获得对应的dataSource.
	 * 不存在时按配置信息创建并缓存.
	 * @param dataSourceName 数据源名称
	 * @return 数据源
	 */
	public static ISwordDatasource getDataSource(String dataSourceName) {

		logger.debug("获取数据源：{}", dataSourceName);

		// This is a double check: the unlocked containsKey avoids locking once a name is cached,
		// and the second check under the map's lock stops two threads from creating the same name
		// twice.
		if (!dataSourceContainer.containsKey(dataSourceName)) {
			synchronized (dataSourceContainer) {
				if (!dataSourceContainer.containsKey(dataSourceName)) {
					logger.debug("数据源{}不存在，准备创建...", dataSourceName);
					// swordPersistenceInfo is read and written only while the map's lock is held.
					if (swordPersistenceInfo == null) {
						// 第一次读取
						logger.debug("读取sowrdPersistenceInfo...");
						swordPersistenceInfo = SwordDatasourceConf.getInfo();
					}

					SwordDatasourceInfo dsInfo = swordPersistenceInfo
							.getSwordDatasourceInfo(dataSourceName);
					ISwordDatasource dataSource = DruidDatasourceFactory.createSwordDatasource(dsInfo);
					logger.info("根据配置信息：{} 创建新的datasource:{} 完成!",
							dsInfo, dataSource);
					dataSourceContainer.put(dataSourceName, dataSource);
				}

			}
		}

		// The value is read back from the map, so the fast path and the creating path both return
		// the cached instance.
		return dataSourceContainer.get(dataSourceName);

	}

}
