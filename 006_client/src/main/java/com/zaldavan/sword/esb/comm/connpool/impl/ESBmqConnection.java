/*
 * Wraps an MQ queue manager connection. accessQueue opens a queue through it and remembers the
 * result as either the send queue or the reply queue, replacing any queue remembered before in
 * that role. connPool is a back-reference that callers set so the connection can be returned to or
 * rebuilt by its pool.
 */
package com.zaldavan.sword.esb.comm.connpool.impl;

import com.zaldavan.sword.esb.comm.connpool.AESBConnectionPool;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/**
 * 连接池中的一个 IBM MQ 队列管理器连接，及经它打开的发送队列与应答队列
 */
public class ESBmqConnection {

	private final String queueManagerName;

	/**
	 * Package-private so code in this package can use the queue manager directly.
	 */
	final MQQueueManager queueManager;

	private MQQueue queue;

	private MQQueue replyQueue;

	private AESBConnectionPool<ESBmqConnection> connPool;

	public ESBmqConnection(String queueManagerName, MQQueueManager queueManager) {
		this.queueManagerName = queueManagerName;
		this.queueManager = queueManager;
	}

	/**
	 * 打开队列管理器 queueManagerName 上的队列；isSendQueue 为 true 时记为发送队列，否则记为应答队列
	 */
	public MQQueue accessQueue(String queueManagerName, String queueName, int openOptions, boolean isSendQueue)
			throws MQException {
		// The last two arguments of MQ's accessQueue, the dynamic queue name and the alternate
		// user id, are passed as null. openOptions takes values such as those of AccessTypeEnum.
		MQQueue q = queueManager.accessQueue(queueName, openOptions, queueManagerName, null, null);
		if (isSendQueue) {
			queue = q;
		} else {
			replyQueue = q;
		}
		return q;
	}

	public void commit() throws MQException {
		// Commits the queue manager's unit of work, which covers the messages on every queue
		// opened through this connection.
		queueManager.commit();
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public MQQueue getQueue() {
		return queue;
	}

	public MQQueue getReplyQueue() {
		return replyQueue;
	}

	public AESBConnectionPool<ESBmqConnection> getConnPool() {
		return connPool;
	}

	public void setConnPool(AESBConnectionPool<ESBmqConnection> connPool) {
		this.connPool = connPool;
	}
}
