package com.ibm.mq;

/**
 * Stand-in for IBM MQ's com.ibm.mq.MQException (no queue manager can run here): the failure of a
 * call on the in-memory queue managers of this module, with the reason code that 006_client reads:
 * 2019 for a queue or queue manager used after it was closed or disconnected, 2033 when no message
 * came within the wait.
 */
public class MQException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int reasonCode;

    /**
     * MQ's exception also carries a completionCode; this one keeps only the reason code.
     */
    public MQException(int reasonCode) {
        super("MQ reason code " + reasonCode);
        this.reasonCode = reasonCode;
    }
}
