package com.zaldavan.sword.kernel.base.clusterCommunication;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * SWORD集群通信平台管理接口
 */
public interface ISwordClusterCommunicationManager {

	/**
	 * 启动SWORD集群通信平台组件
	 * 
	 * @param conf
	 * @throws SwordBaseCheckedException
	 */
	public void startClusterCommunicationPlatform(Map<String, String> conf)throws SwordBaseCheckedException;

	/**
	 * 停止SWORD集群通信平台组件
	 */
	public void stopClusterCommunicationPlatform();

	/**
	 * 取集群通信平台监听器
	 */
	public ISwordClusterCommunicationEventListener getEventListener();

}
