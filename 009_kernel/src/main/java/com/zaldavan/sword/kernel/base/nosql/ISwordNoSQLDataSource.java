/*
 * Contract for a NoSQL data source typed by its raw connection C and its descriptor D.
 * getConnection wraps C in an ISwordNoSQLConnection.
 */
package com.zaldavan.sword.kernel.base.nosql;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * NoSQL数据源接口
 *
 * @param <C> NoSQL连接类型
 * @param <D> 数据源描述对象
 */
public interface ISwordNoSQLDataSource<C, D extends ISwordNoSQLDataSourceDescriptor> {

	/**
	 * 数据源类型
	 */
	public static enum DataSourceType {
		MONGODB;

		/**
		 * 按名称（不区分大小写）取数据源类型，不支持的类型返回null
		 */
		public static DataSourceType getType(String type) {
			// Matching ignores case, so "mongodb" gives MONGODB; null or an unknown name matches
			// nothing and falls through to null.
			for (DataSourceType t : values()) {
				if (t.name().equalsIgnoreCase(type)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * 停止数据源
	 */
	void stop() throws SwordBaseCheckedException;

	/**
	 * 获取连接
	 */
	ISwordNoSQLConnection<C> getConnection() throws SwordBaseCheckedException;

	/**
	 * 获取数据源描述对象
	 */
	D getDescriptor();
}
