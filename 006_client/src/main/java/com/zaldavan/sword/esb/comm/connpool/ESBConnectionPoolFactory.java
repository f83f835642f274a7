/*
 * Eagerly created singleton that creates each pool the first time its type is asked for and keeps
 * it. synchronized ensures only one pool is ever made per type. Only the IBMMQConnection type
 * builds a pool; any other type returns null.
 */
package com.zaldavan.sword.esb.comm.connpool;

import com.zaldavan.sword.esb.comm.connpool.impl.ESBmqConnectionPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类型（ConnectionFactoryType 的值）提供 ESB 连接池，每种类型一个
 */
public class ESBConnectionPoolFactory {

	private static final ESBConnectionPoolFactory instance = new ESBConnectionPoolFactory();

	private final Map<String, AESBConnectionPool<?>> pools = new HashMap<String, AESBConnectionPool<?>>();

	private ESBConnectionPoolFactory() {
	}

	public static ESBConnectionPoolFactory getInstance() {
		return instance;
	}

	public synchronized AESBConnectionPool<?> getESBConnection(String type) {
		AESBConnectionPool<?> pool = pools.get(type);
		if (pool == null && ConnectionFactoryType.IBMMQConnection.getValue().equals(type)) {
			pool = new ESBmqConnectionPool();
			pools.put(type, pool);
		}
		return pool;
	}
}
