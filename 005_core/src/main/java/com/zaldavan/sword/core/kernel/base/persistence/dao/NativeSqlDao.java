package com.zaldavan.sword.core.kernel.base.persistence.dao;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Summary: 基于NATIVE SQL 的Dao
 * Description: a)-	提供DML操作方法。
 *              b)-	提供DQL操作方法。
 * </pre>
 */
public interface NativeSqlDao {

	/**
	 * Summary: return JDBC Connection
	 *  Description: 
	 * @return Connection
	 * @throws SwordUnCheckedException
	 */
	Connection getJdbcConnection() throws SwordUnCheckedException;
	
	/**
	 * Summary: 基于原生的SQL语句实现相关数据的插入
	 *  Description: 
	 * @param sql
	 * @param params
	 * @return 影响的行数
	 * @throws SwordBaseCheckedException
	 */
	int insertBySql(String sql, Object... params) throws SwordBaseCheckedException;
	
	/**
	 * Summary: 基于原生的SQL语句实现相关数据的修改
	 *   Description:
	 * @param sql
	 * @param params
	 * @return 更新的行数
	 * @throws SwordBaseCheckedException
	 */
	int updateBySql(String sql, Object... params) throws SwordBaseCheckedException;
	
	/**
	 * Summary: 基于原生的SQL语句实现相关数据的删除
	 * Description:
	 * @param sql
	 * @param params
	 * @return 删除的行数
	 * @throws SwordBaseCheckedException
	 */
	int deleteBySql(String sql, Object... params) throws SwordBaseCheckedException;

    /*---------------------------------------------------------------------Query*/

    /**
     * Description : 基于SQL语句根据条件获取唯一的记录，以Map形式返回(字段名称：字段数据)
     * @param sql 
     * @param params
     * @return Map<String, Object>
     */
	Map<String, Object> findOneBySql(String sql, Object... params);

    /**
     * Description : 基于SQL语句根据条件获取唯一的记录
     *
     * @param resultClass
     * @param sql
     * @param params
     * @return typed object result.
     */
	<T> T findOneBySql(Class<? extends IValueObject> resultClass,String sql, Object... params);

    /**
     * Description : 基于SQL语句根据条件获取符合条件的所有记录
     *
	 * @param sql
	 * @param params
	 * @return List<Map<String, Object>> result
	 */
	List<Map<String, Object>> findAllBySql(String sql, Object... params);

    /**
     * Description : 基于SQL语句根据条件获取符合条件的所有实体对象
     *
     * @param resultClass
     * @param sql
     * @param params
     * @return List<T> result
     */
	<T> List<T> findAllBySql(Class<? extends IValueObject> resultClass,String sql, Object... params);

    /*---------------------------------------------- Query with paging */
	
	/**
	 * Summary: 基于NATIVE SQL语句实现根据条件获取符合条件的所有实体对象(带有分页）
	 * Description: 
	 * @param resultClass
	 * @param sql
	 * @param firstResult query begin no.
	 * @param maxResults
	 * @param params
	 * @return List<T> result
	 */
	<T> List<T> findAllBySqlWithPaging(Class<? extends IValueObject> resultClass, String sql,
			int firstResult, int maxResults, Object... params);
	


	/**
	 * Description : 基于NATIVE SQL语句实现根据条件获取符合条件的所有记录(带有分页）
	 * @param sql
	 * @param firstResult
	 * @param maxResults
	 * @param params
	 * @return
	 */
	List<Map<String, Object>> findAllBySqlWithPaging(String sql,
			int firstResult, int maxResults, Object... params);

}
