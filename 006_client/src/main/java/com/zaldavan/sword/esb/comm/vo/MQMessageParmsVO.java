/*
 * Holds everything needed to reach one IBM MQ queue and shape its messages: the queue manager and
 * the request and reply queues, the connection properties handed to the queue manager, message
 * attributes, the reply wait and the send mode. Values are stored as given, and the pool keys
 * these VOs by queue manager name.
 */
package com.zaldavan.sword.esb.comm.vo;

import java.util.Hashtable;

/**
 * IBM MQ 消息参数：队列管理器、队列及消息属性
 */
public class MQMessageParmsVO {

	/** 队列管理器名称 */
	private String queueManagerName;

	/** 发送队列名称 */
	private String queueName;

	/** 接收应答的队列名称 */
	private String replyQueueName;

	/** 应答队列所在的队列管理器名称（写入消息的 replyToQueueManagerName） */
	private String replyQueueMqnagerName;

	/** 接收方应答的队列名称（写入消息的 replyToQueueName） */
	private String jsfReplyQueueName;

	/** 队列管理器连接参数（主机、端口、通道等） */
	private Hashtable<String, Object> properties = new Hashtable<String, Object>();

	/** 消息有效期（0.1秒），不大于 0 时不设置 */
	private int expiry;

	/** 消息持久性 */
	private int persistence;

	/** 消息字符集（CCSID） */
	private int messageCharacterSet;

	/** 消息编码 */
	private int messageEncoding;

	/** 消息格式 */
	private String messageFormat;

	/** 同步等待应答的毫秒数 */
	private int replyTimeOut;

	/** true：异步发送 */
	private boolean async;

	/** true：以 writeUTF（双字节）写字符串，false：以 writeString 写 */
	private boolean utfString;

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getReplyQueueName() {
		return replyQueueName;
	}

	public void setReplyQueueName(String replyQueueName) {
		this.replyQueueName = replyQueueName;
	}

	public String getReplyQueueMqnagerName() {
		return replyQueueMqnagerName;
	}

	public void setReplyQueueMqnagerName(String replyQueueMqnagerName) {
		this.replyQueueMqnagerName = replyQueueMqnagerName;
	}

	public String getJsfReplyQueueName() {
		return jsfReplyQueueName;
	}

	public void setJsfReplyQueueName(String jsfReplyQueueName) {
		this.jsfReplyQueueName = jsfReplyQueueName;
	}

	/**
	 * Returns the table itself, not a copy, so entries added through it change this VO; the table
	 * starts empty rather than null.
	 */
	public Hashtable<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Hashtable<String, Object> properties) {
		this.properties = properties;
	}

	/**
	 * In tenths of a second: 300 means 30 seconds.
	 */
	public int getExpiry() {
		return expiry;
	}

	public void setExpiry(int expiry) {
		this.expiry = expiry;
	}

	/**
	 * Persistence, character set and encoding default to 0, and the format defaults to null, when
	 * never set.
	 */
	public int getPersistence() {
		return persistence;
	}

	public void setPersistence(int persistence) {
		this.persistence = persistence;
	}

	public int getMessageCharacterSet() {
		return messageCharacterSet;
	}

	public void setMessageCharacterSet(int messageCharacterSet) {
		this.messageCharacterSet = messageCharacterSet;
	}

	public int getMessageEncoding() {
		return messageEncoding;
	}

	public void setMessageEncoding(int messageEncoding) {
		this.messageEncoding = messageEncoding;
	}

	public String getMessageFormat() {
		return messageFormat;
	}

	public void setMessageFormat(String messageFormat) {
		this.messageFormat = messageFormat;
	}

	/**
	 * In milliseconds: the tests use 3000 for a normal wait and 200 to force a timeout.
	 */
	public int getReplyTimeOut() {
		return replyTimeOut;
	}

	public void setReplyTimeOut(int replyTimeOut) {
		this.replyTimeOut = replyTimeOut;
	}

	/**
	 * Defaults to false, so sending is synchronous unless this is set.
	 */
	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	/**
	 * The accessors are named UTFString while the field is utfString; it is false by default, so
	 * writeString is used.
	 */
	public boolean isUTFString() {
		return utfString;
	}

	public void setUTFString(boolean utfString) {
		this.utfString = utfString;
	}
}
