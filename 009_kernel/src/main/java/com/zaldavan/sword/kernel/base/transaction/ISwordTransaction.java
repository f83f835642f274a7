package com.zaldavan.sword.kernel.base.transaction;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 框架事物处理接口
 * 
 */

public interface ISwordTransaction {

	/**
	 * 开启事物
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void beginTransaction() throws SwordBaseCheckedException;

	/**
	 * 提交事物
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void commit() throws SwordBaseCheckedException;

	/**
	 * 事物回滚
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void rollBack() throws SwordBaseCheckedException;

	/**
	 * 清理事物相关资源
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void clear() throws SwordBaseCheckedException;
}
