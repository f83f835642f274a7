package com.zaldavan.sword.kernel.base.nosql;

/**
 * NoSQL组件管理器接口
 */
public interface ISwordNoSQLComponentManager {

	/**
	 * 获取NoSQL数据源管理器
	 */
	ISwordNoSQLDataSourceManager getDataSourceManager();

	/**
	 * 获取DBObject对象工厂
	 */
	ISwordNoSQLDBObjectFactory getDBObjectFactory();
}
