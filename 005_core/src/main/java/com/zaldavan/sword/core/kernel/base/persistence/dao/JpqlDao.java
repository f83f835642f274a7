package com.zaldavan.sword.core.kernel.base.persistence.dao;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Summary: 基于JPQL的Dao
 *  </pre>
 */
public interface JpqlDao {
	
	/**
	 * Summary: 基于JPQL根据条件获取唯一的记录
	 * Description: 
	 * @param resultClass
	 * @param jpql
	 * @param params
	 */
	<T> T findOneByJpql(Class<? extends IValueObject> resultClass,
			String jpql, Object... params);
	
	
	/**
	 * Summary: 基于JPQL根据条件获取唯一的记录
	 * Description: 以map的形式封装查询结果集的数据（字段名称：字段数据）
	 * @param jpql
	 * @param params
	 * @return
	 */
	Map<String, Object> findOneByJpql(String jpql, Object... params);

	/**
	 * Summary:基于JPQL实现根据条件获取符合条件的所有实体对象
	 *  Description: 
	 * @param resultClass
	 * @param jpql
	 * @param params
	 * @return
	 */
	<T> List<T> findAllByJpql(Class<? extends IValueObject> resultClass,
			String jpql, Object... params);
	
	/**
	 * Summary:基于JPQL实现根据条件获取符合条件的所有记录
	 *  Description: find by Jpql with Map<> result
	 * @param jpql
	 * @param params
	 * @return
	 */
	List<Map<String, Object>> findAllByJpql(String jpql, Object... params);

	
	/**
	 * Summary:基于JPQL实现根据条件获取符合条件的所有实体对象(带有分页）
	 *  Description: 
	 * @param resultClass
	 * @param jpql
	 * @param firstResult
	 * @param maxResults
	 * @param params
	 * @return
	 */
	<T> List<T> findAllByJpqlWithPaging(
			Class<? extends IValueObject> resultClass, String jpql,
			int firstResult, int maxResults, Object... params);

	/**
	 * Summary: 基于JPQL实现根据条件获取符合条件的所有记录(带有分页） - Map<String, Object>
	 *  Description: 
	 * @param jpql
	 * @param firstResult
	 * @param maxResults
	 * @param params
	 * @return
	 */
	List<Map<String, Object>> findAllByJpqlWithPaging(String jpql,
			int firstResult, int maxResults, Object... params);
	

	/**
	 * Summary:基于JPQL实现根据条件删除实体对象
	 * Description: 
	 * @param jpql
	 * @param params
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	int deleteByJpql(String jpql, Object... params)
			throws SwordBaseCheckedException;

}
