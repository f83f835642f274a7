/*
 * Receives an XML string and returns an XML string in reply.
 */
package com.zaldavan.sword.esb.adapter.client;

public interface IXmlMessageReceiver {
	
	
	public String receiveXML(String xml) throws Exception;

}
