package com.zaldavan.sword.esb.comm.connpool;

/**
 * 连接池类型
 */
public enum ConnectionFactoryType {

	/** IBM MQ 队列管理器连接 */
	IBMMQConnection;

	/**
	 * The constant name is the key that ESBConnectionPoolFactory uses to look up pools.
	 */
	public String getValue() {
		return name();
	}
}
