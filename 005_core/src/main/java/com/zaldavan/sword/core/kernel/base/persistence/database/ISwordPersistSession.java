package com.zaldavan.sword.core.kernel.base.persistence.database;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;

/**
 * <pre>
 * Summary: 持久化会话的DAO操作
 *  </pre>
 */
public interface ISwordPersistSession {
	
    /*--------------------------------------------------*/
	/* Session Status */
	/*-------------------------------------------------*/

	/**
     * Description : 查看是否只读
     *
	 * @return
	 */
	public boolean isReadOnly();

    /*--------------------------------------------------*/
    /* Connection                                   	*/
    /*--------------------------------------------------*/

	/**
	 * Summary: 暴露JDBC资源
	 *  Description: 
	 * @return
	 * @throws SwordUnCheckedException
	 */
	public Connection getJdbcConnection() throws SwordUnCheckedException;
	
	/**
     * Description : 提交当前数据库连接上的所有数据
     *
	 */
	public void todoCommit();

	
	/**
     * Description : 回滚当前数据库连接上的所有数据
     *
	 */
	public void todoRollback();

    /*--------------------------------------------------*/
    /* CRUD operator                             		*/
	/*--------------------------------------------------*/

	
	/**
     * Description : 新增实体
     *
     * @param obj
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean insert(IPersistObject obj) throws SwordBaseCheckedException;
	
	/**
     * Description : 批量新增实体
     *
     * @param list
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean insertBatch(List<? extends IPersistObject> list)
			throws SwordBaseCheckedException;
	
	/**
     * Description : 基于原生的SQL语句实现相关数据的插入
     *
     * @param sql
     * @param params
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int insertBySql(String sql, List<Object> params)
			throws SwordBaseCheckedException;

	
	/**
     * Description : 修改实体
     *
     * @param obj
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean update(IPersistObject obj) throws SwordBaseCheckedException;
	
	/**
     * Description : 批量修改
     *
     * @param list
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean updateBatch(List<? extends IPersistObject> list)
			throws SwordBaseCheckedException;
	
	/**
     * Description : 基于原生的SQL语句实现相关数据的修改
     *
     * @param sql
     * @param params
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int updateBySql(String sql, List<Object> params)
			throws SwordBaseCheckedException;

	
	/**
     * Description : 基于条件修改
     *
     * @param criteria
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int updateByCriteriaQuery(
			CriteriaUpdate<? extends IPersistObject> criteria)
			throws SwordBaseCheckedException;

	
	/**
     * Description : 删除实体
     *
     * @param obj
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean delete(IPersistObject obj) throws SwordBaseCheckedException;
	
	/**
     * Description : 批量删除
     *
     * @param list
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean deleteBatch(List<? extends IPersistObject> list)
			throws SwordBaseCheckedException;
	
	/**
     * Description : 执行某id的删除操作
     *
     * @param clazz
     * @param primaryKey
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean deleteByPrimaryKey(Class<? extends IPersistObject> clazz,
			Object primaryKey) throws SwordBaseCheckedException;
	
	/**
     * Description : 执行某id集合的删除操作
     *
     * @param clazz
     * @param primaryKeys
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean deleteBatchByPrimaryKey(
			Class<? extends IPersistObject> clazz, List<? extends Object> primaryKeys)
			throws SwordBaseCheckedException;
	
	/**
     * Description : 基于原生的SQL语句实现相关数据的删除
     *
     * @param sql
     * @param params
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int deleteBySql(String sql, List<Object> params)
			throws SwordBaseCheckedException;
	
	/**
     * Description : 基于条件删除
     *
     * @param criteria
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public int deleteByCriteriaQuery(
			CriteriaDelete<? extends IPersistObject> criteria)
			throws SwordBaseCheckedException;

	/**
     * Description : 保存或者修改实体
     *
	 * @param obj
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public boolean saveOrUpdate(IPersistObject obj) throws SwordBaseCheckedException;

    /*--------------------------------------------------*/
    /* Criteria operator                                */
    /*--------------------------------------------------*/    

    /**
     * 函数功能说明
     * <p>
     * 创建条件查询构建器
     *
	 * @return CriteriaBuilder
     * @exception SwordBaseCheckedException
     */
	public CriteriaBuilder createCriteriaBuilder() throws SwordBaseCheckedException;
	
	/**
     * 函数功能说明
     * <p>
     * 基于条件查询唯一的记录值
     *
     * @param criteria
	 * @return
	 * @throws SwordBaseCheckedException
	 */	
	public <T> T findOneByCriteriaQuery(CriteriaQuery<T> criteria) throws SwordBaseCheckedException;
	
	
	/**
	 * 函数功能说明
	 * <p>
	 * 基于条件查询符合条件的所有实体对象
	 * @param criteria
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T> List<T> findAllByCriteriaQuery(CriteriaQuery<T> criteria) throws SwordBaseCheckedException;
	
	/**
	 * 函数功能说明
	 * <p>
	 * 基于条件查询符合条件的所有实体对象（带有分页）
	 * @param criteria
	 * @param firstResult query begin no.
	 * @param maxResults
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public <T> List<T> findAllByCriteriaQueryWithPaging(CriteriaQuery<T> criteria,
			int firstResult, int maxResults) throws SwordBaseCheckedException;
	
    /**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句根据条件获取唯一的记录
	 *
     * @param sql
     * @param params
	 * @return Map<String, Object>
	 * @exception SwordBaseCheckedException
	 */
	public Map<String, Object> findOneBySql(String sql, List<Object> params)
			throws SwordBaseCheckedException;

    /**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句根据条件获取唯一的记录
	 *
     * @param sql
     * @param params
     * @param resultClass
	 * @return T
	 * @exception SwordBaseCheckedException
	 */
	public <T> T findOneBySql
			(String sql, List<Object> params, Class<? extends IValueObject> resultClass) throws SwordBaseCheckedException;
	
	/**
	 * 函数功能说明
	 * <p>
	 * 根据唯一标识查找
	 *
     * @param clazz
     * @param primaryKey
	 * @return T
	 * @exception SwordBaseCheckedException
	 */
	public <T> T findOneByPrimaryKey
			(Class<? extends IPersistObject> clazz, Object primaryKey) throws SwordBaseCheckedException;
	
	/**
	 * 函数功能说明
	 * <p>
	 * 获取实体对应表中所有的数据
	 *
	 * @param clazz
	 * @return List<T>
	 * @exception SwordBaseCheckedException
	 */
	public <T> List<T> findAll(Class<? extends IPersistObject> clazz)
			throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句实现根据条件获取符合条件的所有记录
	 * @param sql
	 * @param params
	 * @return List<Map<String, Object>>
	 * @exception SwordBaseCheckedException
	 */
	public List<Map<String, Object>> findAllBySql(String sql, List<Object> params)
			throws SwordBaseCheckedException;

	
	/**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句实现根据条件获取符合条件的所有记录(带有分页） - Map<String, Object>
	 *
	 * @param sql
	 * @param params
	 * @param firstResult
	 * @param maxResults
	 * @return List<Map<String, Object>>
	 * @throws SwordBaseCheckedException
	 */
	public List<Map<String, Object>> findAllBySqlWithPaging
						(String sql, List<Object> params, int firstResult, int maxResults)
			throws SwordBaseCheckedException;
	
	/*-------------------------------------------------------------------------*/
    /* SQL语句返回ResultList根据Class                                        	*/ 
    /*-------------------------------------------------------------------------*/
	/**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句实现根据条件获取符合条件的所有实体对象
	 *
	 * @param sql
	 * @param params
	 * @param resultClass
	 * @return List<T>
	 * @exception SwordBaseCheckedException
	 */
	public <T> List<T> findAllBySql(String sql, List<Object> params, Class<? extends IValueObject> resultClass)
			throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于SQL语句实现根据条件获取符合条件的所有实体对象(带有分页）
	 *
	 * @param sql
	 * @param params
	 * @param firstResult
	 * @param maxResults
	 * @param resultClass
	 * @return List<T>
	 * @throws SwordBaseCheckedException
	 */
	public <T> List<T> findAllBySqlWithPaging
			(String sql, List<Object> params, int firstResult, int maxResults, Class<? extends IValueObject> resultClass) 
			throws SwordBaseCheckedException;
	
	/*-------------------------------------------------------------------------*/
    /* JPQL语句返回ResultList                                                	*/ 
    /*-------------------------------------------------------------------------*/
	
	/**
	 * 函数功能说明(带有分页）
	 * <pre>
	 * 基于JPQL实现根据条件获取符合条件的所有实体对象(带有分页）
	 * </pre>
	 * @param jpql
	 * @param params
	 * @param firstResult
	 * @param maxResults
	 * @param resultClass
	 * @return List<T>
	 * @throws SwordBaseCheckedException
	 */
	public <T> List<T> findAllByJpqlWithPaging(String jpql, List<Object> params,
			int firstResult, int maxResults, Class<? extends IValueObject> resultClass)
			throws SwordBaseCheckedException;
	
	/**
	 * 函数功能说明(带有分页）
	 * <pre>
	 * 基于JPQL实现根据条件获取符合条件的所有记录(带有分页）
	 * </pre>
	 * @param jpql
	 * @param params
	 * @param firstResult
	 * @param maxResults
	 * @return List<Map<String, Object>>
	 * @throws SwordBaseCheckedException
	 */
	public List<Map<String, Object>> findAllByJpqlWithPaging(String jpql, List<Object> params,
			int firstResult, int maxResults)
			throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于JPQL实现根据条件获取符合条件的所有实体对象
	 * @param jpql
	 * @param params
	 * @param resultClass
	 * @return List<T>
	 * @exception SwordBaseCheckedException
	 */
	public <T> List<T> findAllByJpql(String jpql, List<Object> params,
			Class<? extends IValueObject> resultClass) throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于JPQL实现根据条件获取符合条件的所有记录
	 *
	 * @param jpql
	 * @param params
	 * @return List<Map<String, Object>>
	 * @throws SwordBaseCheckedException
	 */
	public List<Map<String, Object>> findAllByJpql(String jpql, List<Object> params)
			throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于JPQL实现根据条件获取唯一的记录
	 *
	 * @param jpql
	 * @param params
	 * @param resultClass
	 * @return <T>
	 * @throws SwordBaseCheckedException
	 */
	public <T> T findOneByJpql(String jpql, List<Object> params,
			Class<? extends IValueObject> resultClass) throws SwordBaseCheckedException;
	
	/**
	 * 函数功能说明
	 * <p>
	 * 基于JPQL实现根据条件获取唯一的记录
	 *
	 * @param jpql
	 * @param params
	 * @return Map<String, Object>
	 * @throws SwordBaseCheckedException
	 */
	public Map<String, Object> findOneByJpql(String jpql, List<Object> params)
			throws SwordBaseCheckedException;

	/**
	 * 函数功能说明
	 * <p>
	 * 基于JPQL实现根据条件删除实体对象
	 *
	 * @param jpql
	 * @param params
	 * @return int
	 * @throws SwordBaseCheckedException
	 */
	public int deleteByJpql(String jpql,List<Object> params) throws SwordBaseCheckedException;
}
