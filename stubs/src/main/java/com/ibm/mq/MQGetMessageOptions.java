package com.ibm.mq;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQGetMessageOptions: the get options that MQQueue.get reads
 * (MQConstants.MQGMO_WAIT with waitInterval in milliseconds, matchOptions
 * MQConstants.MQMO_MATCH_CORREL_ID).
 */
public class MQGetMessageOptions {

    public int options;

    /**
     * Starts at 0 here, so any message matches; in MQ it starts as MQMO_MATCH_MSG_ID plus
     * MQMO_MATCH_CORREL_ID.
     */
    public int matchOptions;

    public int waitInterval;
}
