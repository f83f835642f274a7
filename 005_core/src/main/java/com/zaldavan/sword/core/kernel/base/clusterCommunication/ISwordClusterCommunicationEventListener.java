/*
 * Declares a cluster message listener with a start and stop lifecycle, a registry of event
 * processers, and receive and send operations. sendMsg targets a single node by name and may fail
 * with a checked exception.
 */
package com.zaldavan.sword.core.kernel.base.clusterCommunication;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordClusterCommunicationEventListener
{
    /**
     * The parameter is typed as Object, so its meaning is left to each implementation.
     */
    public void startListener(Object parameter);
    
    public void stopListener();
    
    public void registerEventProcesser(AbsSwordClusterCommunicationEventProcesser processer);
    
    public void unRegisterEventProcesser(AbsSwordClusterCommunicationEventProcesser processer);
    
    public int countProcesser();
    
    public void receiveMsg(SwordClusterCommunicationEvent msg);

    public void sendMsg(String serverName, SwordClusterCommunicationEvent msg) throws SwordBaseCheckedException;
}
