/*
 * Carries per-session data for Sword service calls: user and organisation IDs, a lazily generated
 * session ID, the protocol type, a transaction manager, a performance prober, three shared context
 * maps, the list of servers the session has passed through, and a counter of nested remote-call
 * depth. The copy constructor shares the maps and transaction manager with the source, but gives
 * the copy its own call-depth counter and its own prober. clear() resets the session for reuse and
 * then records the current server again.
 */
package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordTransactionManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sword服务会话
 */
public class SwordSession {

	private String sessionId;
	private String userID; //用户ID
	private String orgID; //机构ID
	private transient IProtocolConf.ProtocolType protocolType = null;
	private transient volatile ISwordTransactionManager transactionManager = null;
	private transient volatile IPerformanceProber performanceProber;
	private transient volatile AtomicInteger serviceCallLevel = null;
	private volatile ConcurrentHashMap<Object, Object> systemContext = null;
	private volatile ConcurrentHashMap<Object, Object> applicationContext = null;
	private volatile ConcurrentHashMap<Object, Object> tmpData = null;
	private volatile String[] servers = null;

	public SwordSession() {

	}

	/**
	 * A null source leaves every field null. The server list is not carried over, so the copy
	 * starts without one.
	 */
	public SwordSession(SwordSession fromSwordSession) {
		if (fromSwordSession == null) {
			return;
		}
		this.sessionId = fromSwordSession.sessionId;
		this.userID = fromSwordSession.userID;
		this.orgID = fromSwordSession.orgID;
		this.protocolType = fromSwordSession.protocolType;
		this.transactionManager = fromSwordSession.transactionManager;
		// The depth restarts at 0 rather than being shared, so calls made through the copy do not
		// change the source's depth.
		this.serviceCallLevel = new AtomicInteger(0);
		this.systemContext = fromSwordSession.systemContext;
		this.applicationContext = fromSwordSession.applicationContext;
		this.tmpData = fromSwordSession.tmpData;
		// The prober comes from copy() rather than being assigned by reference, unlike the other
		// fields.
		this.performanceProber = fromSwordSession.performanceProber == null ? null : fromSwordSession.performanceProber
				.copy();
	}

	public IPerformanceProber getPerformanceProber() {
		return this.performanceProber;
	}

	public void setPerformanceProber(IPerformanceProber performanceProber) {
		// The first non-null prober wins. To install a different one, call
		// clearPerformanceProber() first.
		if (this.performanceProber != null) { //已设置时不覆盖
			return;
		}
		this.performanceProber = performanceProber;
	}

	public void clearPerformanceProber() {
		this.performanceProber = null;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public ISwordTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(ISwordTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	/**
	 * On first read with no ID set, a random UUID string is created and kept, so later reads
	 * return the same value.
	 */
	public String getSessionId() {
		if (sessionId == null) {
			this.sessionId = UUID.randomUUID().toString();
		}
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public ConcurrentHashMap<Object, Object> getSystemContext() {
		return systemContext;
	}

	/**
	 * The unchecked cast only widens the generic type. The map itself is stored by reference.
	 */
	@SuppressWarnings("unchecked")
	public void setSystemContext(ConcurrentHashMap<?, ?> systemContext) {
		this.systemContext = (ConcurrentHashMap<Object, Object>) systemContext;
	}

	public ConcurrentHashMap<Object, Object> getApplicationContext() {
		return applicationContext;
	}

	@SuppressWarnings("unchecked")
	public void setApplicationContext(ConcurrentHashMap<?, ?> applicationContext) {
		this.applicationContext = (ConcurrentHashMap<Object, Object>) applicationContext;
	}

	public ConcurrentHashMap<Object, Object> getTmpData() {
		return tmpData;
	}

	@SuppressWarnings("unchecked")
	public void setTmpData(ConcurrentHashMap<?, ?> tmpData) {
		this.tmpData = (ConcurrentHashMap<Object, Object>) tmpData;
	}

	public IProtocolConf.ProtocolType getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(IProtocolConf.ProtocolType protocolType) {
		this.protocolType = protocolType;
	}

	/**
	 * 返回当前线程内调用远程服务体的深度
	 */
	public int getServiceCallLevel() {
		// The counter is null after clear() or on a new session, so it is created here and the
		// read returns 0.
		if (this.serviceCallLevel == null) {
			this.serviceCallLevel = new AtomicInteger(0);
		}
		return this.serviceCallLevel.get();
	}

	/**
	 * 修改当前线程内调用远程服务体的深度
	 */
	public int changeServiceCallLevel(int count) {
		// Pass a negative count to step back out. For example, 0 with +1 gives 1, then -1 gives 0
		// again.
		if (this.serviceCallLevel == null) {
			this.serviceCallLevel = new AtomicInteger(0);
		}
		return this.serviceCallLevel.addAndGet(count);
	}

	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	/**
	 * Puts this server's name at the front unless it is already first. For example, ["B"] on
	 * server A becomes ["A","B"]; a second call on A leaves it unchanged.
	 */
	public synchronized String[] addThisServer() {
		if (this.servers == null) {
			this.servers = new String[] { SwordServerContext.getServerName() };
		} else {
			if (!this.servers[0].equals(SwordServerContext.getServerName())) {
				String[] newServers = new String[this.servers.length + 1];
				System.arraycopy(this.servers, 0, newServers, 1, this.servers.length);
				newServers[0] = SwordServerContext.getServerName();
				this.servers = newServers;
			}
		}
		return this.servers;
	}

	/**
	 * The performance prober is not reset here.
	 */
	public SwordSession clear() {
		sessionId = null;
		userID = null;
		orgID = null;
		protocolType = null;
		transactionManager = null;
		serviceCallLevel = null;
		systemContext = null;
		applicationContext = null;
		tmpData = null;
		servers = null;
		// After the reset, servers holds just this server's name.
		addThisServer();
		return this; //自身返回，用于链式处理
	}
}
