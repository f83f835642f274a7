package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;

import java.util.List;
import java.util.Map;

/**
 * 持久化操作功能接口。 以通过SQL数据集的标识符实现各种SQL的执行。
 * 
 */

public interface IQueryService {
	/**
	 * 以SQL执行模式进行查询，本方法可以用来装载任何SQL语句的查询指令。
	 * 
	 * @param database
	 *            数据库名
	 * @param sql
	 *            执行语句
	 * @param columns
	 *            结果集列定义
	 * @param sqlParam
	 *            参数
	 * @param resultHandler
	 *            结果处理集
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T> T queryBySql(String database, String sql, String[] columns, SQLParam sqlParam, ISwordResultHandler<T> resultHandler)
			throws SwordBaseCheckedException;

	/**
	 * 以SQL执行模式进行查询，本方法可以用来装载任何SQL语句的查询指令。
	 * 
	 * @param database
	 *            数据库名
	 * @param sql
	 *            执行语句
	 * @param columns
	 *            结果集列定义
	 * @param sqlParam
	 *            参数
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public List<Map<String, Object>> queryMapListBySql(String database, String sql, String[] columns, SQLParam sqlParam) throws SwordBaseCheckedException;

	/**
	 * 执行main表申明的SQL查询，返回对象列表。
	 * 
	 * @param sqlKey
	 *            SQL查询指令定义键
	 * @param sqlParam
	 *            参数
	 * @param resultHandler
	 * 
	 * @return 结果
	 * @throws SwordBaseCheckedException
	 */
	public <T> T queryByKey(String sqlKey, SQLParam sqlParam, ISwordResultHandler<T> resultHandler) throws SwordBaseCheckedException;

	/**
	 * 列出指定实体类型的数据实例对象。
	 * 
	 * @param <T>
	 * @param sqlKey
	 *            该类型数据的SQL查询键值
	 * @param sqlParam
	 *            参数
	 * @param clazz
	 *            数据类型
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T extends IPersistObject> T queryPOByKey(String sqlKey, SQLParam sqlParam, Class<T> clazz) throws SwordBaseCheckedException;

	/**
	 * 列出指定实体类型的数据实例对象。
	 * 
	 * @param <T>
	 * @param sqlKey
	 *            该类型数据的SQL查询键值
	 * @param sqlParam
	 *            参数
	 * @param clazz
	 *            数据类型
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T extends IPersistObject> List<T> queryPOListByKey(String sqlKey, SQLParam sqlParam, Class<T> clazz) throws SwordBaseCheckedException;

	/**
	 * 列出指定实体类型的数据实例对象。
	 * 
	 * @param <T>
	 * @param sqlKey
	 *            该类型数据的SQL查询键值
	 * @param sqlParam
	 *            参数
	 * @param clazz
	 *            数据类型
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T extends IValueObject> T queryVOByKey(String sqlKey, SQLParam sqlParam, Class<T> clazz) throws SwordBaseCheckedException;

	/**
	 * 列出指定实体类型的数据实例对象。
	 * 
	 * @param <T>
	 * @param sqlKey
	 *            该类型数据的SQL查询键值
	 * @param sqlParam
	 *            参数
	 * @param clazz
	 *            数据类型
	 * 
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T extends IValueObject> List<T> queryVOListByKey(String sqlKey, SQLParam sqlParam, Class<T> clazz) throws SwordBaseCheckedException;

	/**
	 * 执行main表申明的SQL查询，返回单例数据。
	 * 
	 * @param sqlKey
	 *            SQL查询指令定义键
	 * @param sqlParam
	 *            参数
	 * @param columnIndex
	 *            列定义位置
	 * 
	 * @return 结果
	 * @throws SwordBaseCheckedException
	 */
	public Object queryColumnByKey(String sqlKey, SQLParam sqlParam, int columnIndex) throws SwordBaseCheckedException;

	/**
	 * 执行main表申明的SQL查询，返回单列数据。
	 * 
	 * @param sqlKey
	 *            SQL查询指令定义键
	 * @param sqlParam
	 *            参数
	 * @param columnIndex
	 *            列定义位置
	 * 
	 * @return 结果
	 * @throws SwordBaseCheckedException
	 */
	public List<?> queryColumnListByKey(String sqlKey, SQLParam sqlParam, int columnIndex) throws SwordBaseCheckedException;

	/**
	 * 执行main表申明的SQL查询，返回单例哈希表数据。
	 * 
	 * @param sqlKey
	 *            SQL查询指令定义键
	 * @param sqlParam
	 *            参数
	 * 
	 * @return 结果
	 * @throws SwordBaseCheckedException
	 */
	public Map<String, Object> queryMapByKey(String sqlKey, SQLParam sqlParam) throws SwordBaseCheckedException;

	/**
	 * 执行main表申明的SQL查询。
	 * 
	 * @param sqlKey
	 *            SQL查询指令定义键
	 * @param sqlParam
	 *            参数
	 * 
	 * @return 结果
	 * @throws SwordBaseCheckedException
	 */
	public List<Map<String, Object>> queryMapListByKey(String sqlKey, SQLParam sqlParam) throws SwordBaseCheckedException;

	/**
	 * 以sql方式执行一次依赖DBMS数据库供应商的复杂SQL指令的单条更新。 应用在对DBMS有依赖或经验证能编译过的SQL语句。
	 * 
	 * @param database
	 *            数据库名
	 * @param sql
	 *            SQL语句
	 * @param columns
	 *            数据项定义
	 * @param sqlParam
	 *            参数列表对象
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int executeUpdateBySql(String database, String sql, String[] columns, SQLParam sqlParam) throws SwordBaseCheckedException;

	/**
	 * 修改当前的数据源。
	 * 
	 * @param name
	 */
	public void setDatasouceName(String name);
}
