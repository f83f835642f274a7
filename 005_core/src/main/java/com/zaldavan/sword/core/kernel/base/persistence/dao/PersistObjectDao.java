package com.zaldavan.sword.core.kernel.base.persistence.dao;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;

/**
 * <pre>
 * Summary: 持久化对象的 CRUD 操作
 *  </pre>
 */
public interface PersistObjectDao {
	
	/**
     * Description : 新增一条实体对象对应的记录
	 * @param obj entity
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean insert(IPersistObject obj) throws SwordBaseCheckedException;

	/**
     * Description : 批量新增实体对象对应的记录
	 * @param list entities
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean insertBatch(List<? extends IPersistObject> list) throws SwordBaseCheckedException;
	
	/**
     * Description : 保存或修改实体对象
	 * @param obj entity
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean saveOrUpdate(IPersistObject obj) throws SwordBaseCheckedException;

	/**
     * Description : 修改实体对象对应的记录
	 * @param obj entity
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean update(IPersistObject obj) throws SwordBaseCheckedException;

	/**
     * Description : 批量修改实体对象对应的记录
	 * @param list entities
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean updateBatch(List<? extends IPersistObject> list) throws SwordBaseCheckedException;

	/**
     * Description : 删除实体对象对应的记录
	 * @param obj entity
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean delete(IPersistObject obj) throws SwordBaseCheckedException;

	/**
	 * Description: 批量删除实体对象对应的记录
	 * @param list entities
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean deleteBatch(List<? extends IPersistObject> list) throws SwordBaseCheckedException;

	/**
     * Description : 根据主键删除实体对象对应的记录
	 * @param clazz entity class
	 * @param primaryKey primary key
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean deleteByprimaryKey(Class<? extends IPersistObject> clazz, Object primaryKey)
			throws SwordBaseCheckedException;

	/**
     * Description : 执行某id集合的删除操作
     * @param clazz entity class
	 * @param list primary keys
	 * @return true/false
	 * @throws SwordBaseCheckedException
	 */
	boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> clazz,List<? extends Object> list)
			throws SwordBaseCheckedException;

    /**
     * Description : 删除多个主键对应的记录
     * @param clazz entity class
     * @param primaryKes primary keys
     * @return true/false
     * @throws SwordBaseCheckedException
     */
	boolean deleteBatchByPrimaryKey(Class<? extends IPersistObject> clazz, Object... primaryKes)
            throws SwordBaseCheckedException;

	/**
     * Description : 根据实体唯一标识查询
     *
     * @param clazz entity class
	 * @param primaryKey entity's primary key value
	 * @return entity
	 */
	<T> T findOneByPrimaryKey(Class<? extends IPersistObject> clazz, Object primaryKey);

	/**
     * Description : 查询某个实体对象对应数据表的全部记录
	 * @param clazz
	 * @return a typed list
	 */
	<T> List<T> findAll(Class<? extends IPersistObject> clazz);

}
