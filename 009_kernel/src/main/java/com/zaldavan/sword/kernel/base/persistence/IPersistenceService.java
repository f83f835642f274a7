/*
 * Write side of the persistence layer over IQueryService. It runs updates by SQL key, by a list of
 * SQL statements or by persistent object, calls stored procedures and runs SQL as temporary
 * database jobs. It also controls transactions: commit and rollback act on the current data
 * source, while commitAll and rollbackAll act on every data source in the session. The timeout and
 * row processors are set on the service and apply to the statements and queries it runs
 * afterwards.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordRowProcessor;

import java.util.Collection;
import java.util.List;

/**
 * 持久化服务接口，在查询功能之上提供按SQL键、SQL语句及持久对象的更新、存储过程调用和事务控制。
 */
public interface IPersistenceService extends IQueryService {

	/**
	 * 按SQL键批量执行更新，每个参数执行一次
	 * 
	 * @return 更新的记录数
	 */
	public int executeBatchByKey(String sqlKey, Collection<SQLParam> params) throws SwordBaseCheckedException;

	/**
	 * 批量执行多条SQL，第i条SQL使用第i个参数；参数列表为null时各SQL均不带参数
	 * 
	 * @return 更新的记录数
	 */
	public int executeBatchBySQLs(List<SwordSQL> sqls, List<SQLParam> params) throws SwordBaseCheckedException;

	/**
	 * 按SQL键执行一次更新
	 * 
	 * @return 更新的记录数
	 */
	public int executeByKey(String sqlKey, SQLParam param) throws SwordBaseCheckedException;

	/**
	 * 按名称调用存储过程
	 * 
	 * @return 输出参数值列表
	 */
	public List<Object> executeProcedure(String name, SQLParam param) throws SwordBaseCheckedException;

	/**
	 * 按SQL键配置的存储过程名调用存储过程
	 * 
	 * @return 输出参数值列表
	 */
	public List<Object> executeProcedureByKey(String sqlKey, SQLParam param) throws SwordBaseCheckedException;

	/**
	 * 将SQL包装为数据库临时任务执行
	 */
	public void executeTempJob(String sql, SQLParam param) throws SwordBaseCheckedException;

	/**
	 * 将SQL键配置的SQL包装为数据库临时任务执行
	 */
	public void executeTempJobByKey(String sqlKey, SQLParam param) throws SwordBaseCheckedException;

	/**
	 * insertPO through deletePOs work on persistent objects instead of SQL keys; each
	 * single-object form has a plural form that accepts a collection of any IPersistObject
	 * subtype.
	 */
	public int insertPO(IPersistObject po) throws SwordBaseCheckedException;

	public int insertPOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException;

	public int updatePO(IPersistObject po) throws SwordBaseCheckedException;

	public int updatePOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException;

	public int deletePO(IPersistObject po) throws SwordBaseCheckedException;

	public int deletePOs(Collection<? extends IPersistObject> pos) throws SwordBaseCheckedException;

	/**
	 * 按给定的where条件更新持久对象
	 * 
	 * @param condition where条件子句
	 * @param param where条件子句中的参数值
	 * @return 更新的记录数
	 */
	public int updatePOWithSQLExpr(IPersistObject po, String condition, BaseDataElement<?>[] param) throws SwordBaseCheckedException;

	/**
	 * 提交当前数据源的事务
	 */
	public void commit() throws SwordBaseCheckedException;

	/**
	 * 提交当前会话中全部数据源的事务
	 */
	public void commitAll() throws SwordBaseCheckedException;

	/**
	 * 回滚当前数据源的事务
	 */
	public void rollback() throws SwordBaseCheckedException;

	/**
	 * 回滚当前会话中全部数据源的事务
	 */
	public void rollbackAll() throws SwordBaseCheckedException;

	/**
	 * 当前数据源在本会话的事务中是否已有未提交的数据修改
	 */
	public boolean dataChanged() throws SwordBaseCheckedException;

	/**
	 * 设置语句执行超时时间(秒)，0表示不限制
	 */
	public void setExecTimeout(int seconds);

	/**
	 * 设置查询时的行处理器，查询结果的每一行都交给行处理器处理，结束时调用其end方法
	 */
	public void setRowProcessors(ISwordRowProcessor<?>[] rowProcessors);
}
