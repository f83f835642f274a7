package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDataSource;

/**
 * Resolves data sources by name; the name is a datasource name from configuration.
 */
public interface ISwordDataSourceManager {
	/**
	 * 根据数据源名称取数据源
	 * @param name  数据源名称
	 * @return
	 */
	public ISwordDataSource getDsByName(String name);
}
