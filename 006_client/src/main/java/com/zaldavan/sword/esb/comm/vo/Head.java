/*
 * Describes one package of a message split into several: which message and session it belongs to,
 * how many packages there are, its position, and the total and own body sizes.
 * makeVehiclePurchaseTaxHead writes these seven values, in field order, into the 1024-byte package
 * head.
 */
package com.zaldavan.sword.esb.comm.vo;

import java.io.Serializable;

/**
 * 分包报文的包头
 */
public class Head implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本包内容标识 */
	private String contentId;

	/** 报文标识（同一报文各包相同） */
	private String messageId;

	/** 会话标识 */
	private String sessionId;

	/** 包总数 */
	private int messageNum;

	/** 包序号（从 0 开始） */
	private int messageSort;

	/** 报文总字节数 */
	private long messageTotalSize;

	/** 本包报文体字节数 */
	private long currentMessageSize;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * For a 200000-byte body sent in 130048-byte packages: messageNum is 2, messageSort is 0 then
	 * 1, and currentMessageSize is 130048 then 69952.
	 */
	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}

	public int getMessageSort() {
		return messageSort;
	}

	public void setMessageSort(int messageSort) {
		this.messageSort = messageSort;
	}

	/**
	 * Sizes are long while counts are int.
	 */
	public long getMessageTotalSize() {
		return messageTotalSize;
	}

	public void setMessageTotalSize(long messageTotalSize) {
		this.messageTotalSize = messageTotalSize;
	}

	public long getCurrentMessageSize() {
		return currentMessageSize;
	}

	public void setCurrentMessageSize(long currentMessageSize) {
		this.currentMessageSize = currentMessageSize;
	}
}
