/*
 * Extends the JMS send settings with what a synchronous exchange needs: where and how the reply
 * arrives, how long to wait for it, what to return and whether to block. Like its parent, it
 * stores values without checks.
 */
package com.zaldavan.sword.esb.comm.jms;

/**
 * JMS 同步通讯参数：在发送参数之上加应答队列及超时
 */
public class SynJmsMessageVO extends JmsMessageVO {

	/** 应答连接工厂 JNDI 名称 */
	private String replyConnFactory;

	/** 应答队列/主题 JNDI 名称 */
	private String replyJndiName;

	/** 应答 JNDI 服务地址 */
	private String replyUrl;

	/** 应答方式，replyHessianType 时经内存会话池接收应答 */
	private String replyProtocolType;

	/** 应答端 JMS 连接数 */
	private int replyJmsCount;

	/** 等待应答的超时时间（毫秒），0 为不限时 */
	private int timeout;

	/** 返回类型 */
	private int returnType;

	/** 回调服务 */
	private String callBackService;

	/** 替代 replyUrl 发给接收方的应答地址 */
	private String wzys;

	/** 是否应答至发送端 */
	private boolean replytoSendPoint;

	/** 不阻塞：发送后不等待应答 */
	private boolean unBlock;

	public String getReplyConnFactory() {
		return replyConnFactory;
	}

	public void setReplyConnFactory(String replyConnFactory) {
		this.replyConnFactory = replyConnFactory;
	}

	public String getReplyJndiName() {
		return replyJndiName;
	}

	public void setReplyJndiName(String replyJndiName) {
		this.replyJndiName = replyJndiName;
	}

	public String getReplyUrl() {
		return replyUrl;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}

	public String getReplyProtocolType() {
		return replyProtocolType;
	}

	public void setReplyProtocolType(String replyProtocolType) {
		this.replyProtocolType = replyProtocolType;
	}

	/**
	 * Starts at 0 when not set; nothing here enforces a minimum.
	 */
	public int getReplyJmsCount() {
		return replyJmsCount;
	}

	public void setReplyJmsCount(int replyJmsCount) {
		this.replyJmsCount = replyJmsCount;
	}

	/**
	 * The int field starts at 0, so a VO whose timeout is never set waits for a reply without
	 * limit.
	 */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Held as a bare int with default 0; no constants for its values appear in this class.
	 */
	public int getReturnType() {
		return returnType;
	}

	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	public String getCallBackService() {
		return callBackService;
	}

	public void setCallBackService(String callBackService) {
		this.callBackService = callBackService;
	}

	public String getWzys() {
		return wzys;
	}

	public void setWzys(String wzys) {
		this.wzys = wzys;
	}

	/**
	 * Defaults to false and is only stored here.
	 */
	public boolean isReplytoSendPoint() {
		return replytoSendPoint;
	}

	public void setReplytoSendPoint(boolean replytoSendPoint) {
		this.replytoSendPoint = replytoSendPoint;
	}

	/**
	 * Defaults to false, so the sender waits for the reply unless this is set.
	 */
	public boolean isUnBlock() {
		return unBlock;
	}

	public void setUnBlock(boolean unBlock) {
		this.unBlock = unBlock;
	}
}
