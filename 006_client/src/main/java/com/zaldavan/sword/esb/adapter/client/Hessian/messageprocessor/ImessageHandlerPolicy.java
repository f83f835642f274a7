/*
 * Callback contract for a single no-argument handling step that may throw.
 */
package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

/**
 * 消息处理策略
 *
 */
public interface ImessageHandlerPolicy {

	void messageHandler()  throws Exception ;
	
}
