/*
 * Lets the generic pool open and close IBM MQ queue-manager connections. setParamList sets the
 * size cap and the per-name settings, and createConnection and destroyConnection are the pool's
 * hooks. Creation reads the table, so setParamList must be called first.
 */
package com.zaldavan.sword.esb.comm.connpool.impl;

import com.zaldavan.sword.esb.comm.connpool.AESBConnectionPool;
import com.zaldavan.sword.esb.comm.vo.MQMessageParmsVO;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

/**
 * IBM MQ 连接池：按队列管理器名称取其 MQMessageParmsVO 的连接参数创建连接
 */
public class ESBmqConnectionPool extends AESBConnectionPool<ESBmqConnection> {

	private Hashtable<String, MQMessageParmsVO> paramList;

	public void setParamList(int maxPoolSize, Hashtable<String, MQMessageParmsVO> paramList) {
		this.maxPoolSize = maxPoolSize;
		this.paramList = paramList;
	}

	@Override
	protected ESBmqConnection createConnection(String name) throws Exception {
		// The key is passed as the queue manager name, and only the entry's properties are used. A
		// name that is not in the table fails with NullPointerException.
		return new ESBmqConnection(name, new MQQueueManager(name, paramList.get(name).getProperties()));
	}

	@Override
	protected void destroyConnection(ESBmqConnection conn) {
		try {
			conn.queueManager.disconnect();
		} catch (MQException e) {
			// 连接已失效，断开失败可忽略
		}
	}
}
