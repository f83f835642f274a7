package com.zaldavan.sword.kernel.base.clusterCommunication;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * SWORD集群事件注册监听器接口
 */
public interface ISwordClusterCommunicationEventListener {

	/**
	 * 开启监听器
	 * 
	 * @param config
	 */
	public void startListener(Object config);

	/**
	 * 停止监听器
	 */
	public void stopListener();

	/**
	 * 注册SWORD集群事件处理器
	 * 
	 * @param eventProcesser
	 */
	public void registerEventProcesser(AbsSwordClusterCommunicationEventProcesser eventProcesser);

	/**
	 * 移除一个SWORD集群事件处理器
	 * 
	 * @param eventProcesser
	 */
	public void unRegisterEventProcesser(
			AbsSwordClusterCommunicationEventProcesser eventProcesser);

	/**
	 * 返回已注册的集群事件处理器的数量
	 * 
	 * @return
	 */
	public int countProcesser();

	/**
	 * 接收消息
	 * 
	 * @param event
	 */
	public void receiveMsg(SwordClusterCommunicationEvent event);

	/**
	 * 发送消息
	 * 
	 * @param serverName
	 * @param event
	 */
	public void sendMsg(String serverName, SwordClusterCommunicationEvent event)
			throws SwordBaseCheckedException;
}
