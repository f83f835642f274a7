package com.zaldavan.sword.core.kernel.base.persistence.dao;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;

/**
 * <pre>
 * Summary: 基于 JPA Criteria API 的Dao
 * Description: 通过 CriteriaQuery、CriteriaUpdate、CriteriaDelete 构建查询、修改和删除操作。
 *  </pre>
 */
public interface CriteriaDao {

    /**
     * Summary: 基于条件批量修改
     *  Description: 
     * @param criteriaUpdate
     * @return update return effect row 
     * @throws SwordBaseCheckedException
     */
	int updateByCriteriaQuery(CriteriaUpdate<? extends IPersistObject> criteriaUpdate) throws SwordBaseCheckedException;
	
	/**
	 * Summary: 基于条件批量删除
	 *     Description: 
	 * @param criteriaDelete
	 * @return delete return effect row 
	 * @throws SwordBaseCheckedException
	 */
	int deleteByCriteriaQuery(CriteriaDelete<? extends IPersistObject> criteriaDelete) throws SwordBaseCheckedException;
	
	
    /**
     * Summary: 基于条件查询唯一的记录值
     *  Description: 
     * @param criteria
     * @return select / count - return T
     */
	<T> T findOneByCriteriaQuery(CriteriaQuery<T> criteria);
	
	/**
	 * Summary: 查询不分页
	 *  Description: 
	 * @param criteria
	 * @return select / count - return List<T>
	 */
	<T> List<T> findAllByCriteriaQuery(CriteriaQuery<T> criteria);
	
	/**
	 * Summary: 普通分页查询
	 *  Description: 
	 * @param criteria
	 * @param firstResult
	 * @param maxResults
	 * @return List<T>
	 */
	<T> List<T> findAllByCriteriaQueryWithPaging(CriteriaQuery<T> criteria,
			int firstResult, int maxResults);
	
	
    /**
     * Summary: 方便构建CriteriaQuery. CriteriaDelete. CriteriaUpdate等
     *  Description: 
     * @return Criteria Builder 接口
     */
	CriteriaBuilder createCriteriaBuilder();

}
