package com.zaldavan.sword.core.kernel.base.service;

import java.io.Serializable;

/**
 * <p>
 * Description:服务调用结果缓存对象，所有放到分布式缓存中的对象都需要包装成该对象
 */
public interface ISwordServiceValueCacheObject extends Serializable {
	
	/**
	 * 获得缓存值
	 * 
	 * @return
	 */
	public Object getValueObject();
	
	/**
	 * 当前缓存值的创建时间
	 * @return
	 */
	public long getCreateTime();
}
