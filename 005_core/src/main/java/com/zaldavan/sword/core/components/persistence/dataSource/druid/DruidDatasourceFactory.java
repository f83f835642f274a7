package com.zaldavan.sword.core.components.persistence.dataSource.druid;

import com.zaldavan.sword.core.components.persistence.dataSource.ISwordDatasource;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordDatasourceInfo;

/**
 * 通过该工厂可以获取到Druid连接池的数据库连接池实例。
 */
public class DruidDatasourceFactory {
	
	/**
	 * 通过该方法可以创建出基于Druid连接池的数据库连接池，并提供了ISwordDatasource接口
	 * @param dsInfo -- 需要创建的连接池的属性
	 * @return 创建的数据库连接池
	 * @throws IllegalStateException 未配置该数据源或连接池创建失败时
	 */
	public static ISwordDatasource createSwordDatasource(SwordDatasourceInfo dsInfo) {
		// Any failure building the pool, a missing configuration included, is thrown with its
		// cause, so no null pool is handed out.
		ISwordDatasource dataSource = null;
		
		try {
			dataSource = new DruidDatasource(dsInfo.getSwordDatasourceName(), dsInfo.getAllProperties());
		} catch (Exception e) {
			throw new IllegalStateException("创建数据库连接池失败: " + dsInfo, e);
		}
		
		return dataSource;
	}
}
