/*
 * Pairs a package head with its body bytes as one serializable object, which stringToObject
 * restores from Base64 text.
 */
package com.zaldavan.sword.esb.comm.vo;

import java.io.Serializable;

/**
 * 车购税数据包：包头及报文体
 */
public class VPTDataEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 包头 */
	private Head messageHead;

	/** 报文体 */
	private byte[] messageBody;

	public Head getMessageHead() {
		return messageHead;
	}

	public void setMessageHead(Head messageHead) {
		this.messageHead = messageHead;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public byte[] getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}
}
