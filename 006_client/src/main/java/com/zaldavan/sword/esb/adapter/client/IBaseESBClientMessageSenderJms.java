/*
 * Adds XML sends carrying a session id and node code, or a wait flag.
 */
package com.zaldavan.sword.esb.adapter.client;

public interface IBaseESBClientMessageSenderJms extends IBaseESBClientMessageSender{
	
	public String sendXML(String xml,String sessionid,String nodecode) throws Exception;
	public String sendXML(String xml,boolean isWaiteRtnMsg) throws Exception;
}
