package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 数据库持久化操作过滤器
 * 
 * 
 */
public interface ISwordPersistenceFilter {

	/**
	 * SQL 操作类型枚举
	 * 
	 * 
	 */
	public enum Type {

		/** 查询操作 */
		SELECT,
		/** 插入操作 */
		INSERT,
		/** 批量插入操作 */
		BATCH_INSERT,
		/** 更新操作 */
		UPDATE,
		/** 批量更新操作 */
		BATCH_UPDATE,
		/** 删除操作 */
		DELETE,
		/** 批量删除操作 */
		BATCH_DELETE,
		/** 插入或更新 */
		INSERT_OR_UPDATE,
		/** 执行存储过程 */
		PROCEDURE,
		/** 执行函数 */
		FUNCTION,
		/** 执行DDL操作 */
		DDL,
		/** 其他操作 */
		OTHERS;
	}

	/**
	 * 持久化操作前执行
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
	public void before(Type type, String dataSourceName, String sql, String operName, String[] parameters, int batchSize)
			throws SwordBaseCheckedException;

	/**
	 * 持久化操作后执行
	 * 
	 * @param resultCount
	 * @throws SwordBaseCheckedException
	 */
	public void after(int resultCount) throws SwordBaseCheckedException;

}
