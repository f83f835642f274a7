package com.zaldavan.sword.core.kernel.base.mediation.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.mediation.message.RouteBaseInfo;

/**
 * 类 名 称：MediationComponentManagerMXBean
 * 内容摘要：消息中介管理MXBean
 */
public interface MediationComponentManagerMXBean {
	/**
	 * 方法名：refreshRemoteRouteInfo
	 * 功能说明：刷新到远程中心服务器获得路由信息
	 * 
	 * return：true-刷新成功、false-刷新失败
	 */
	public boolean refreshRemoteRouteInfo();
	
	/**
	 * 方法名：clearRouteVersion
	 * 功能说明：让消息路由刷新后服务器的路由版本为null
	 * 
	 * return：void
	 */
	public void clearRouteVersion();
	
	/**
	 * 方法名：isRefreshRemoteRouteInfoNow
	 *              功能说明：查看在初始化构件时是否立即从服务器抓取服务路由映射表
	 * 
	 * @return boolean
	 */
	public boolean isRefreshRemoteRouteInfoNow();
	
	/**
	 * 方法名：getLastRefreshTime
	 * 功能说明：获取消息中介服务器的缓存刷新时期
	 * @return 刷新的时期
	 */
	public String getLastRefreshTime();
	
	/**
	 * 方法名：queryRemoteServiceRouteInfo
	 *              功能说明：查询远程服务路由信息
	 * 
	 * @param servers 服务列表
	 * @return RouteBaseInfo
	 * @throws SwordBaseCheckedException
	 */
	public RouteBaseInfo queryRemoteServiceRouteInfo(String servers)
			throws SwordBaseCheckedException;
}
