/*
 * Carries the common header fields of a request sent over the ESB channels, exposed through
 * IESBAccessMessage and serializable for object messages. With field access, JAXB names each XML
 * element after its field, so tranSeq becomes <tranSeq>.
 */
package com.zaldavan.sword.esb.comm.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * ESB 接入请求 Bean（WebService 中为 reqbaseBean 元素，JMS/MQ 中为对象消息）
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ESBAipAccessMessageReq implements IESBAccessMessage {

	/**
	 * Fixed so the Java-serialized form stays readable across builds that keep the same fields.
	 */
	private static final long serialVersionUID = 1L;

	private String tranID;

	private String tranSeq;

	private String systemID;

	private String destinationID;

	private String IP;

	private String nodeCode;

	private String transferMode;

	private String ywsjbs;

	public String getTranID() {
		return tranID;
	}

	public void setTranID(String tranID) {
		this.tranID = tranID;
	}

	public String getTranSeq() {
		return tranSeq;
	}

	public void setTranSeq(String tranSeq) {
		this.tranSeq = tranSeq;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getDestinationID() {
		return destinationID;
	}

	public void setDestinationID(String destinationID) {
		this.destinationID = destinationID;
	}

	public String getIP() {
		return IP;
	}

	/**
	 * The field is spelled IP, so its XML element is <IP>, and the parameter name differs only in
	 * case.
	 */
	public void setIP(String iP) {
		IP = iP;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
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
