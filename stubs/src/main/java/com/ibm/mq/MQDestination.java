package com.ibm.mq;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQDestination: an object opened through an in-memory
 * MQQueueManager; it stays open until closed or until its queue manager is disconnected.
 */
public abstract class MQDestination {

    final MQQueueManager queueManager;

    private boolean open = true;

    MQDestination(MQQueueManager queueManager) {
        this.queueManager = queueManager;
    }

    public boolean isOpen() {
        return open && queueManager.isConnected();
    }

    public void close() throws MQException {
        open = false;
    }
}
