/*
 * Adapts java.util.Observer to cluster events: update casts each notified message to
 * SwordClusterCommunicationEvent and hands it to the subclass's eventProcess.
 */
package com.zaldavan.sword.kernel.base.clusterCommunication;

import java.util.Observable;
import java.util.Observer;

/**
 * 集群事件处理器
 */
public abstract class AbsSwordClusterCommunicationEventProcesser implements
		Observer {

	@Override
	public void update(Observable o, Object msg) {
		eventProcess((SwordClusterCommunicationEvent) msg);
	}

	public abstract void eventProcess(SwordClusterCommunicationEvent event);
}
