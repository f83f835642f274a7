package com.ibm.mq;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQQueueManager: a connection to an in-memory queue manager of
 * this JVM, made on first use of its name together with its queues. The connection properties
 * (host, port, channel of a real queue manager) are not needed in memory and are ignored.
 */
public class MQQueueManager {

    /** The messages of every queue, by queue manager name and queue name. */
    private static final Map<String, Map<String, LinkedList<MQMessage>>> QUEUES = new ConcurrentHashMap<>();

    /** The puts made under syncpoint, delivered by commit and dropped by backout. */
    final List<Runnable> uncommitted = new ArrayList<>();

    private final String name;

    private boolean connected = true;

    public MQQueueManager(String queueManagerName, Hashtable<?, ?> properties) throws MQException {
        this.name = queueManagerName;
    }

    /**
     * Opens a queue of this queue manager, or of the one named by queueManagerName when given.
     */
    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName,
            String alternateUserId) throws MQException {
        checkConnected();
        String qm = queueManagerName == null ? name : queueManagerName;
        // Any queue name gets a queue and openOptions is ignored; MQ rejects unknown queues and
        // puts or gets the open options exclude.
        return new MQQueue(this, QUEUES.computeIfAbsent(qm, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(queueName, k -> new LinkedList<>()));
    }

    public void commit() throws MQException {
        checkConnected();
        uncommitted.forEach(Runnable::run);
        uncommitted.clear();
    }

    public void backout() throws MQException {
        checkConnected();
        uncommitted.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() throws MQException {
        connected = false;
    }

    public void close() throws MQException {
        connected = false;
    }

    private void checkConnected() throws MQException {
        if (!connected) {
            throw new MQException(2019);
        }
    }
}
