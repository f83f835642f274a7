package com.zaldavan.sword.kernel.base.mediation.service;

import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;

/**
 * 消息队列中间件适配器管理器。
 * 负责管理中间件接入点和路由信息的同步。
 */

public interface IMediationComponentManager  extends MediationComponentManagerMXBean {
	
	/**
	 * 获取消息发送器接入点。
	 * null表示消息发送器接入点不存在。
	 * @return
	 */
	public IMessageSender getMessageSender();
	
	/**
	 * 是否需要立即进行路由同步。
	 * @return true表示立即进行同步。
	 */
	public boolean isRefreshRemoteRouteInfoNow();
}
