package com.zaldavan.sword.esb.comm.connpool;

/**
 * 打开 MQ 队列的方式（MQ 打开选项）
 */
public enum AccessTypeEnum {

	/** MQOO_INPUT_AS_Q_DEF，按队列定义的方式接收 */
	QUEUE_GET(1),

	/** MQOO_OUTPUT + MQOO_FAIL_IF_QUIESCING，只往队列中放消息 */
	QUEUE_PUT(8208),

	/** MQOO_INPUT_SHARED + MQOO_FAIL_IF_QUIESCING，共享方式接收消息 */
	QUEUE_GET2(8194),

	/** 发送报文时打开队列的选项：MQOO_OUTPUT + MQOO_FAIL_IF_QUIESCING */
	openOptions(8208);

	private final int value;

	private AccessTypeEnum(int value) {
		this.value = value;
	}

	/**
	 * This is the MQ open-options integer passed to accessQueue; QUEUE_PUT and openOptions have
	 * the same value.
	 */
	public int value() {
		return value;
	}
}
