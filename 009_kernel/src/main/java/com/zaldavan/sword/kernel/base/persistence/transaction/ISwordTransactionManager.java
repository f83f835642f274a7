package com.zaldavan.sword.kernel.base.persistence.transaction;

import java.util.Map;

/**
 * @description 事务管理接口
 */
public interface ISwordTransactionManager {

	/**
	 * 增加事务控制实例
	 * @param dsName
	 * @param transactionManager
	 */
	void addTransactionManager(String dsName, ISwordDbTransactionManager transactionManager);

	/**
	 * 删除事务控制实例
	 * @param dsName
	 */
	void removeTransactionManager(String dsName);

	/**
	 * 获取事务控制实例映射
	 * @return
	 */
	Map<String, ISwordDbTransactionManager> getAllTransactionManagers();

	/**
	 * 获取JTA事务控制实例
	 * <1>添加临时事务控制实例, 在当前业务逻辑执行完毕会被系统删除
	 * <2>JTA事务必须有效
	 * @param dsName
	 * @return
	 */
	ISwordDbTransactionManager getJTATransactionManager(String dsName);
	
}
