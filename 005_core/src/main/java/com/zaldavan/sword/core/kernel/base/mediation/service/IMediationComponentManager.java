package com.zaldavan.sword.core.kernel.base.mediation.service;

import com.zaldavan.sword.core.kernel.base.mediation.client.IMessageSender;

/**
 * 
 * 接口名称：IMediationComponentManager
 * 功能说明：消息中介管理接口
 */
public interface IMediationComponentManager extends MediationComponentManagerMXBean{

	/**
	 * 取得消息发送接口
	 * 
	 * @return IMessageSender
	 */
	public IMessageSender getMessageSender();
}
