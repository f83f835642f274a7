/*
 * Holds the per-request state of one thread: caller identity, call depths, the chain of servers
 * the request has crossed, per-request resource managers and the context maps. Both the no-arg
 * constructor and clear() end by putting this server at the head of the servers chain, so a new or
 * reset session starts with exactly one entry. The copy constructor gives another thread a
 * snapshot. It shares the three context maps, the server array and the async job index by
 * reference, copies the call stack and the prober, and leaves persistence, locks and local temp
 * data unset.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.lock.ISwordLockManager;
import com.zaldavan.sword.core.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceProber;
import com.zaldavan.sword.core.kernel.base.persistence.database.ISwordPersistSessionManager;
import com.zaldavan.sword.core.kernel.platform.component.service.async.SwordAsyncServiceJobIndex;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sword服务会话，每个线程一个（见SwordServerContext.getSession()）
 */
public class SwordSession {

	private String sessionId;
	/** 复制本会话的源会话ID（异步服务、并行计算线程） */
	private String parentSessionId;
	private String userID;
	private String orgID;
	private String serviceName;
	/** 远程调用层次，随请求传递 */
	private int callLevel;
	/** 本地同名服务的递归调用深度 */
	private final AtomicInteger serviceCallLevel = new AtomicInteger(0);
	/**
	 * Set at construction and reset by clear(); the copy constructor carries over the source's
	 * value, so a copy reports the original request's start.
	 */
	private long startTime = System.currentTimeMillis();
	private boolean inPCEngine;
	/**
	 * Only setHasAsyncServiceCall sets this, and only clear() resets it to false.
	 */
	private boolean hasAsyncServiceCall;
	private IProtocolConf.ProtocolType protocolType;
	/**
	 * volatile, so a set or clearPerformanceProber on one thread is seen by other threads reading
	 * this session.
	 */
	private volatile IPerformanceProber performanceProber;
	private ISwordPersistSessionManager persistSessionManager;
	private ISwordLockManager lockManager;
	private SwordAsyncServiceJobIndex asyncServiceJobIndex;
	/** 当前线程正在执行的服务，栈顶为最内层服务 */
	private LinkedList<String> serviceCallStack = new LinkedList<String>();
	private ConcurrentHashMap<Object, Object> systemContext;
	private ConcurrentHashMap<Object, Object> applicationContext;
	private ConcurrentHashMap<Object, Object> tmpData;
	/**
	 * Unlike the three concurrent maps above, the copy constructor does not carry this over, so
	 * every copy starts with null.
	 */
	private Map<Object, Object> localTempData;
	/**
	 * Servers the request has passed through, with this server first; shared by reference with
	 * copies, and addThisServer swaps in a new array instead of changing the old one.
	 */
	private String[] servers;

	public SwordSession() {
		// Starts the chain with this server's name, e.g. ["A"].
		addThisServer();
	}

	/**
	 * 复制会话供其他线程使用：上下文数据与异步服务索引同源会话共用，
	 * 持久化会话与锁不复制，父会话ID为源会话ID
	 */
	public SwordSession(SwordSession from) {
		// Reading through getSessionId creates the source's ID if it had none, so the source and
		// the copy end with the same ID, and that ID is also the copy's parent ID.
		this.sessionId = from.getSessionId();
		this.parentSessionId = from.getSessionId();
		this.userID = from.userID;
		this.orgID = from.orgID;
		this.serviceName = from.serviceName;
		this.callLevel = from.callLevel;
		this.startTime = from.startTime;
		this.inPCEngine = from.inPCEngine;
		this.protocolType = from.protocolType;
		// Each thread gets its own prober copy; a null prober stays null.
		this.performanceProber = from.performanceProber == null ? null : from.performanceProber.copy();
		// Going through the synchronized getter creates the index on the source if needed, so both
		// sessions hold one shared instance.
		this.asyncServiceJobIndex = from.getAsyncServiceJobIndex();
		// A new list with the same entries, so pushes and pops in the copy leave the source's
		// stack alone.
		this.serviceCallStack = new LinkedList<String>(from.serviceCallStack);
		this.systemContext = from.systemContext;
		this.applicationContext = from.applicationContext;
		this.tmpData = from.tmpData;
		this.servers = from.servers;
	}

	/**
	 * 未设置时生成新的会话ID
	 */
	public String getSessionId() {
		if (sessionId == null)
			sessionId = UUID.randomUUID().toString();
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getParentSessionId() {
		return parentSessionId;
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

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getCallLevel() {
		return callLevel;
	}

	public void setCallLevel(int callLevel) {
		this.callLevel = callLevel;
	}

	/**
	 * 修改本地服务递归调用深度
	 * 
	 * @return 修改后的深度
	 */
	public int changeServiceCallLevel(int count) {
		// Atomic add: from level 2, a count of -1 returns 1. Each session, copies included, starts
		// its own counter at 0.
		return serviceCallLevel.addAndGet(count);
	}

	/**
	 * 会话开始（创建或清除）的时间，毫秒
	 */
	public long getStartTime() {
		return startTime;
	}

	public boolean isInPCEngine() {
		return inPCEngine;
	}

	public void setInPCEngine(boolean inPCEngine) {
		this.inPCEngine = inPCEngine;
	}

	/**
	 * 标记本会话发起过异步服务调用
	 */
	public void setHasAsyncServiceCall() {
		this.hasAsyncServiceCall = true;
	}

	public IProtocolConf.ProtocolType getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(IProtocolConf.ProtocolType protocolType) {
		this.protocolType = protocolType;
	}

	public IPerformanceProber getPerformanceProber() {
		return performanceProber;
	}

	public void setPerformanceProber(IPerformanceProber performanceProber) {
		this.performanceProber = performanceProber;
	}

	public void clearPerformanceProber() {
		this.performanceProber = null;
	}

	public ISwordPersistSessionManager getPersistSessionManager() {
		return persistSessionManager;
	}

	public void setPersistSessionManager(ISwordPersistSessionManager persistSessionManager) {
		this.persistSessionManager = persistSessionManager;
	}

	public ISwordLockManager getLockManager() {
		return lockManager;
	}

	public void setLockManager(ISwordLockManager lockManager) {
		this.lockManager = lockManager;
	}

	/**
	 * 本会话的异步服务索引，首次读取时创建
	 */
	public synchronized SwordAsyncServiceJobIndex getAsyncServiceJobIndex() {
		// Created under the session's monitor, so two threads asking at once get the same index.
		if (asyncServiceJobIndex == null)
			asyncServiceJobIndex = new SwordAsyncServiceJobIndex();
		return asyncServiceJobIndex;
	}

	public LinkedList<String> getServiceCallStack() {
		// Returns the live list, not a copy; callers change the stack through it directly.
		return serviceCallStack;
	}

	public ConcurrentHashMap<Object, Object> getSystemContext() {
		return systemContext;
	}

	public void setSystemContext(ConcurrentHashMap<Object, Object> systemContext) {
		this.systemContext = systemContext;
	}

	public ConcurrentHashMap<Object, Object> getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ConcurrentHashMap<Object, Object> applicationContext) {
		this.applicationContext = applicationContext;
	}

	public ConcurrentHashMap<Object, Object> getTmpData() {
		return tmpData;
	}

	public void setTmpData(ConcurrentHashMap<Object, Object> tmpData) {
		this.tmpData = tmpData;
	}

	/**
	 * 只在本地（本次请求）使用、不随请求传递的临时数据
	 */
	public Map<Object, Object> getLocalTempData() {
		return localTempData;
	}

	public void setLocalTempData(Map<Object, Object> localTempData) {
		this.localTempData = localTempData;
	}

	public String[] getServers() {
		return servers;
	}

	public void setServers(String[] servers) {
		this.servers = servers;
	}

	/**
	 * 将本服务器加入调用链头部（已在头部时不重复加入）
	 */
	public synchronized String[] addThisServer() {
		String name = SwordServerContext.getServerName();
		// A null or empty chain becomes just this server's name.
		if (servers == null || servers.length == 0) {
			servers = new String[] { name };
		} else if (servers[0] == null ? name != null : !servers[0].equals(name)) {
			// Builds an array one longer with the name in front, e.g. ["B","C"] on server A
			// becomes ["A","B","C"]; copies that share the old array keep seeing it unchanged.
			String[] newServers = new String[servers.length + 1];
			System.arraycopy(servers, 0, newServers, 1, servers.length);
			newServers[0] = name;
			servers = newServers;
		}
		return servers;
	}

	/**
	 * 清除会话数据，开始新的请求
	 * 
	 * @return 本会话
	 */
	public SwordSession clear() {
		// Resets every field for the next request on this thread.
		sessionId = null;
		parentSessionId = null;
		userID = null;
		orgID = null;
		serviceName = null;
		callLevel = 0;
		serviceCallLevel.set(0);
		startTime = System.currentTimeMillis();
		inPCEngine = false;
		hasAsyncServiceCall = false;
		protocolType = null;
		performanceProber = null;
		persistSessionManager = null;
		lockManager = null;
		asyncServiceJobIndex = null;
		// A new list is assigned, so a list handed out earlier by getServiceCallStack is not
		// emptied.
		serviceCallStack = new LinkedList<String>();
		systemContext = null;
		applicationContext = null;
		tmpData = null;
		localTempData = null;
		servers = null;
		// servers was nulled above, so the chain restarts with this server alone.
		addThisServer();
		return this;
	}
}
