/*
 * Wraps one cached service value together with the time it was created.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.service.ISwordServiceValueCacheObject;

/**
 * 服务值缓存类
 */
class SwordServiceValueCacheObject implements ISwordServiceValueCacheObject {
	private static final long	serialVersionUID	= 1L;
	private final long			createTime;
	private final Object		obj;
	
	SwordServiceValueCacheObject(Object obj) {
		this.obj = obj;
		// The time is taken in wall-clock milliseconds when the value is wrapped, not when it was
		// computed.
		this.createTime = System.currentTimeMillis();
	}
	
	@Override
	public Object getValueObject() {
		return this.obj;
	}
	
	@Override
	public long getCreateTime() {
		return this.createTime;
	}
	
}
