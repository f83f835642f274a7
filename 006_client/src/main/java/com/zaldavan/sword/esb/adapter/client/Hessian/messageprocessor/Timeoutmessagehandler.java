/*
 * Implements the message handling policy with a handler that does nothing.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

/**
 * 超时消息的处理策略
 *
 */
public class Timeoutmessagehandler implements ImessageHandlerPolicy {


	@Override
	public void messageHandler() throws Exception {
		
		
	}

}
