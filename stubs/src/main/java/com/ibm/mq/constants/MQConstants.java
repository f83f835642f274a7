package com.ibm.mq.constants;

/**
 * Stand-in for IBM MQ's com.ibm.mq.constants.MQConstants: only the option values that 006_client
 * names, with the values its own comments give (66 = new message id + syncpoint, 3 = wait +
 * syncpoint, match option 2 = by correlation id, message type 1 = request).
 */
public interface MQConstants {

    int MQPMO_SYNCPOINT = 2;

    int MQPMO_NEW_MSG_ID = 64;

    int MQGMO_WAIT = 1;

    int MQGMO_SYNCPOINT = 2;

    int MQMO_MATCH_CORREL_ID = 2;

    int MQMT_REQUEST = 1;
}
