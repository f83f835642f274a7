package com.zaldavan.sword.kernel.base.mediation.service;

/**
 * 消息中间件适配器管理器的扩展接口，用于提供消息中间件服务的管理和控制能力。
 *
 */

public interface MediationComponentManagerMXBean {
	/**
	 * 强制立即刷新消息中间件路由信息。
	 * 
	 * @return
	 */
	public boolean refreshRemoteRouteInfo();
	
	/**
	 * 清除本地中间件路由表版本。
	 * 
	 */
	public void clearRouteVersion();
}
