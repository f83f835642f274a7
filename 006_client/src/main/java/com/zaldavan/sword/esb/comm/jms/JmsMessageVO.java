/*
 * Holds the settings for one JMS exchange: where to look up the connection factory and destination
 * over JNDI, the timeouts and cache size for that lookup, the message's correlation and sequence
 * IDs, and flags for queue or topic, sync or async, reply and reconciliation. It only stores
 * values and checks nothing.
 */
package com.zaldavan.sword.esb.comm.jms;

/**
 * JMS 通讯参数
 */
public class JmsMessageVO {

	/** JNDI 上下文工厂类 */
	private String contextFactory;

	/** 连接工厂 JNDI 名称 */
	private String connFactory;

	/** 发送队列/主题 JNDI 名称 */
	private String jndiName;

	/** JNDI 服务地址 */
	private String url;

	/** JNDI 查找超时（秒） */
	private String jndiRequestTimeout;

	/** 网络通信超时（秒） */
	private String rmiRequestTimeout;

	/** 初始 JMS 连接数 */
	private String jmsInitCacheCount;

	/** 消息关联ID */
	private String correlationID;

	/** 消息序号（日志用） */
	private String sequenceID;

	/** 通信方式 true：队列 false：发布订阅 */
	private boolean queue = true;

	/** true：同步 false：异步 */
	private boolean syn;

	/** 异步消息是否需要接收方回复 */
	private boolean needReply;

	/** 是否需要对账 */
	private boolean balanceAccount;

	public String getContextFactory() {
		return contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	public String getConnFactory() {
		return connFactory;
	}

	public void setConnFactory(String connFactory) {
		this.connFactory = connFactory;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Timeouts and the cache count are kept as text; nothing here parses or checks them, so a
	 * value like "abc" is stored as given.
	 */
	public String getJndiRequestTimeout() {
		return jndiRequestTimeout;
	}

	public void setJndiRequestTimeout(String jndiRequestTimeout) {
		this.jndiRequestTimeout = jndiRequestTimeout;
	}

	public String getRmiRequestTimeout() {
		return rmiRequestTimeout;
	}

	public void setRmiRequestTimeout(String rmiRequestTimeout) {
		this.rmiRequestTimeout = rmiRequestTimeout;
	}

	public String getJmsInitCacheCount() {
		return jmsInitCacheCount;
	}

	public void setJmsInitCacheCount(String jmsInitCacheCount) {
		this.jmsInitCacheCount = jmsInitCacheCount;
	}

	public String getCorrelationID() {
		return correlationID;
	}

	public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}

	public String getSequenceID() {
		return sequenceID;
	}

	public void setSequenceID(String sequenceID) {
		this.sequenceID = sequenceID;
	}

	/**
	 * Defaults to true, so a VO that never calls setQueue uses point-to-point queues.
	 */
	public boolean isQueue() {
		return queue;
	}

	public void setQueue(boolean queue) {
		this.queue = queue;
	}

	/**
	 * Defaults to false, so sending is asynchronous unless setSyn(true) is called.
	 */
	public boolean isSyn() {
		return syn;
	}

	public void setSyn(boolean syn) {
		this.syn = syn;
	}

	/**
	 * Defaults to false, as isBalanceAccount does.
	 */
	public boolean isNeedReply() {
		return needReply;
	}

	public void setNeedReply(boolean needReply) {
		this.needReply = needReply;
	}

	public boolean isBalanceAccount() {
		return balanceAccount;
	}

	public void setBalanceAccount(boolean balanceAccount) {
		this.balanceAccount = balanceAccount;
	}
}
