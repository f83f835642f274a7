package com.ibm.mq;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQPutMessageOptions: the put options that MQQueue.put reads
 * (MQConstants.MQPMO_SYNCPOINT, MQConstants.MQPMO_NEW_MSG_ID).
 */
public class MQPutMessageOptions {

    public int options;
}
