package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQQueue: an in-memory queue of a queue manager of this module.
 * A put under syncpoint is delivered when the queue manager commits; a get takes the first message
 * (the first with the same correlation id when matchOptions asks so), waiting up to waitInterval
 * ms under MQGMO_WAIT, and takes it at once, without syncpoint.
 */
public class MQQueue extends MQDestination {

    private final LinkedList<MQMessage> messages;

    MQQueue(MQQueueManager queueManager, LinkedList<MQMessage> messages) {
        super(queueManager);
        this.messages = messages;
    }

    public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
        checkOpen();
        if ((pmo.options & MQConstants.MQPMO_NEW_MSG_ID) != 0 || Arrays.equals(message.messageId, new byte[24])) {
            message.messageId = Arrays.copyOf(UUID.randomUUID().toString().replace("-", "").getBytes(), 24);
        }
        MQMessage copy = new MQMessage();
        message.copyTo(copy);
        if ((pmo.options & MQConstants.MQPMO_SYNCPOINT) != 0) {
            queueManager.uncommitted.add(() -> deliver(copy));
        } else {
            deliver(copy);
        }
    }

    public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
        checkOpen();
        long deadline = System.currentTimeMillis() + ((gmo.options & MQConstants.MQGMO_WAIT) != 0 ? gmo.waitInterval : 0);
        synchronized (messages) {
            while (true) {
                for (Iterator<MQMessage> it = messages.iterator(); it.hasNext();) {
                    MQMessage m = it.next();
                    // Message ids are never matched here; MQ also matches them under
                    // MQMO_MATCH_MSG_ID.
                    if ((gmo.matchOptions & MQConstants.MQMO_MATCH_CORREL_ID) == 0 || Arrays.equals(m.correlationId, message.correlationId)) {
                        // The message is removed for good even under MQGMO_SYNCPOINT; MQ would put
                        // it back on backout.
                        it.remove();
                        m.copyTo(message);
                        return;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new MQException(2033);
                }
                try {
                    messages.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new MQException(2033);
                }
            }
        }
    }

    private void deliver(MQMessage message) {
        synchronized (messages) {
            messages.add(message);
            messages.notifyAll();
        }
    }

    private void checkOpen() throws MQException {
        if (!isOpen()) {
            throw new MQException(2019);
        }
    }
}
