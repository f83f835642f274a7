/*
 * Declares how the in-cluster communication platform is started for one named node, configured
 * from system property parameters, and how it is stopped. It also exposes the event listener that
 * carries the messages.
 */
package com.zaldavan.sword.core.kernel.base.clusterCommunication;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

public interface ISwordClusterCommunicationManager
{
    /**
     * 
     *@功能 startClusterCommunicationPlatform(启动集群内通信平台)
     *@param serverName 节点名称
     *@param systemPropertyParams 系统参数
     *@throws SwordBaseCheckedException void
     */
    public void startClusterCommunicationPlatform(String serverName, Map<String, String> systemPropertyParams) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 stopClusterCommunicationPlatform(停止集群内通信平台)
     */
    public void stopClusterCommunicationPlatform();
    
    /**
     * Callers register processers and send messages through the listener returned here.
     */
    public ISwordClusterCommunicationEventListener getEventListener();
}
