package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 持久化操作过滤器管理器
 * 
 * 
 */
public interface ISwordPersistenceFilterManager {

	/**
	 * 注册 过滤器
	 * 
	 * @param filter
	 *            需要注册的过滤器
	 */
	public void register(ISwordPersistenceFilter filter);

	/**
	 * 注销 过滤器
	 * @param filter
	 *            需要注销的过滤器
	 */
	public void unRegister(ISwordPersistenceFilter filter);

	/**
	 * 持久化操作前处理
	 * 
	 * @param type
	 *            数据库操作类型
	 * @param dataSourceName
	 *            数据源名称
	 * @param sql
	 *            执行SQL
	 * @param operName
	 *            操作名
	 * @param parameters
	 *            SQL 参数集
	 * @param batchSize
	 *            批量处理的数量
	 * @throws SwordBaseCheckedException
	 */
	public void before(ISwordPersistenceFilter.Type type, String dataSourceName, String sql, String operName,
			String[] parameters, int batchSize) throws SwordBaseCheckedException;

	/**
	 * 持久化操作后处理
	 *  
	 * @param resultCount
	 * @throws SwordBaseCheckedException
	 */
	public void after(int resultCount) throws SwordBaseCheckedException;

}
