/*
 * Wraps a Druid connection pool behind ISwordDatasource: the constructor builds the pool from the
 * given property map and names it, and getDataSource hands that pool out.
 */
package com.zaldavan.sword.core.components.persistence.dataSource.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.zaldavan.sword.core.components.persistence.dataSource.ISwordDatasource;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 本类是基于Druid连接池实现的数据库连接池，并提供了ISwordDatasource接口。
 */
public class DruidDatasource implements ISwordDatasource {
	
	/** 该连接池的名字。 */
	private String dataSourceName = null;
	
	/** 基于Druid连接池实现的数据库连接池。 */
	private DataSource ds = null;
	
	/**
	 * 创建Druid连接池
	 * @param name -- 该连接池的名字。
	 * @param properties -- 该连接池的属性。
	 * @throws Exception -- 创建时发生的异常
	 */
	public DruidDatasource(String name, Map<String, String> properties) throws Exception {
		this.dataSourceName = name;
		// Errors from the factory leave the constructor; the cast reaches setName, which
		// DataSource lacks.
		ds = DruidDataSourceFactory.createDataSource(properties);
		((DruidDataSource)ds).setName(name);
	}
	
	@Override
	public DataSource getDataSource() {
		return ds;
	}

}
