/*
 * Carries an ESB reply: the parsed reply message as a Service, plus the node code, transfer mode
 * and ywsjbs of the request. JAXB maps each field to an element of the same name.
 */
package com.zaldavan.sword.esb.comm.response;

import com.zaldavan.sword.esb.comm.apimessage.Service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * ESB 返回 Bean：返回报文（service）及请求的节点、传输方式等信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ESBAipReturnMessageRes implements IESBReturnMessage {

	private static final long serialVersionUID = 1L;

	private String IP;

	private String nodeCode;

	private Service service;

	private String transferMode;

	private String ywsjbs;

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	/**
	 * Null until set; the web service test reads the return code through getService().getHead().
	 */
	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public String getTransferMode() {
		return transferMode;
	}

	public void setTransferMode(String transferMode) {
		this.transferMode = transferMode;
	}

	public String getYwsjbs() {
		return ywsjbs;
	}

	public void setYwsjbs(String ywsjbs) {
		this.ywsjbs = ywsjbs;
	}
}
