/*
 * Adapts java.util.Observer so that an Observable's notifications reach subclasses as cluster
 * communication events through eventProcess.
 */
package com.zaldavan.sword.core.kernel.base.clusterCommunication;

import java.util.Observable;
import java.util.Observer;

/**
 * 
 *    * 【描述】 消息处理器父类
 *   
 * 
 */
public abstract class AbsSwordClusterCommunicationEventProcesser implements Observer
{
    public void update(Observable o, Object arg)
    {
        // A null argument is passed through as null, while any argument that is not an event fails
        // this cast with ClassCastException.
        eventProcess((SwordClusterCommunicationEvent)arg);
    }
    
    public abstract void eventProcess(SwordClusterCommunicationEvent event);
    
}
