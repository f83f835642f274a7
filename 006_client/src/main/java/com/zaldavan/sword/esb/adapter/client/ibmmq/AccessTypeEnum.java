package com.zaldavan.sword.esb.adapter.client.ibmmq;

/**
 * This is the enumeration of connection type of MQ.<br>
 * 
 */
public enum AccessTypeEnum {
	/**
	 * Each value() is an MQ open-options integer handed to accessQueue.
	 */
	QUEUE_GET {
		@Override
		public int value() {
			return 1;
		}
	},

	/**
	 * MQOO_OUTPUT i.e. 同步__输出模式，消息只往队列中放，没有回消息
	 */
	QUEUE_PUT {
		@Override
		public int value() {
			// QUEUE_PUT and QUEUE_PUT2 have the same value.
			return 8208;
		}
	},
	

	/**
	 * MQOO_OUTPUT  i.e. 异步__输出模式，消息只往队列中放，没有回消息
	 */
	QUEUE_PUT2 {
		@Override
		public int value() {
			return 8208;
		}
	},

	/**
	 * MQOO_INPUT_SHARED    i.e. 异步__输入模式，接受消息
	 */
	QUEUE_GET2 {
		@Override
		public int value() {
			return 8194;
		}
	};

	public abstract int value();

}
