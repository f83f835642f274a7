/*
 * Callbacks that receive a message, either as XML text or as an object, together with a string
 * acfg.
 */
package com.zaldavan.sword.esb.adapter.client.ibmmq.esbmq;

public interface IMQMessageFlowLogHandler {
	public void  xmlMessageHandler (String xml,String acfg)throws Exception;
	public void  objectMessageHandler (Object object,String acfg)throws Exception;
}
