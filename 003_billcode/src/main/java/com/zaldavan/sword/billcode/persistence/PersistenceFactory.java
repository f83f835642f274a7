/*
 * Gives every caller the same LocalPersistence singleton as its sequence persistence.
 */
package com.zaldavan.sword.billcode.persistence;

import com.zaldavan.sword.kernel.base.sequence.ISequencePersistence;

/**
 * 持久层创建工厂，用于获取持久层类
 */
public final class PersistenceFactory {

	/**
	 * 获取非强制连续号的持久层类, 现采用本地缓存方案
	 */
	public static final ISequencePersistence getPersistence() {
		return LocalPersistence.getInstance();
	}
}
