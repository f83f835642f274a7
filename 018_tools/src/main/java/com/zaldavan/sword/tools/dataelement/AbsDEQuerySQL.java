/*
 * Base for database-specific variants that register the data-element query SQL filtered by the
 * YX_BJ list given as yxbj.
 */
package com.zaldavan.sword.tools.dataelement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

abstract class AbsDEQuerySQL {
	/**
	 * 注册SQL
	 * @param yxbj
	 * @throws SwordBaseCheckedException
	 */
	public abstract void initSQL(String yxbj) throws SwordBaseCheckedException;
}
