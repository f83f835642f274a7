package com.zaldavan.sword.kernel.base.multiLevelCache;

import java.io.Serializable;

/**
 * 定义缓存Key标准操作
 */
public interface ISwordCacheKey extends Serializable{
	/**
	 * 取Key数组
	 * @return
	 */
	public Object[] keys();
}
