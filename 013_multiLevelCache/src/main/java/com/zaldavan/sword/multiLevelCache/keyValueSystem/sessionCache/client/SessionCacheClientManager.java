/*
 * Manages the client side of a session cache spread over several servers. It reads the server list
 * and network options from a configuration map, builds Netty boss, worker and execution pools that
 * every client shares, and keeps a consistent-hash container holding the servers that currently
 * answer. startClient launches a background thread that sends a heartbeat to each remote server
 * every round and connects or reconnects as needed. That thread also adds or removes each server's
 * destination in the container. Each destination turns put, get and remove into socket requests,
 * encoding values by the compress and serialize settings, and serves the local server in process.
 * stopClient ends the thread, disconnects remote clients and releases the pools.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.client;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.container.SwordConsistentHash;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base.DefaultRequestHandler;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base.ISwordSessionCacheClientMXBean;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.nio.SwordNioClient;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.server.ServerComponentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

import org.jboss.netty.channel.socket.nio.NioClientBossPool;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.handler.execution.ExecutionHandler;

 class SessionCacheClientManager implements ISwordSessionCacheClientMXBean {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SessionCacheClientManager.class);

	//一致性哈希容器, 保存当前可用的缓存服务器
	private SwordConsistentHash<Object> serverContainer = new SwordConsistentHash<Object>();

	//整个缓存链接的缓存服务器列表
	private final List<ServerInfo> serverList;

	//与缓存服务器建立的client链接
	private final Map<String, SwordNioClient> clients = new ConcurrentHashMap<String, SwordNioClient>();

	//消息的最大长度
	private final int maxObjectSize;

	/**
	 * When true, put and delete are sent as synchronous calls; get is synchronous regardless.
	 */
	private final boolean syncPutAndRemove;

	/**
	 * Compress takes precedence over serialize, both when encoding request values and when
	 * decoding responses.
	 */
	private final boolean enableCompress;

	private final boolean enableSerialize;

	private final NioClientBossPool bossPool;

	private final NioWorkerPool workerPool;

	private final ExecutionHandler executionHandler;

	private final DefaultRequestHandler localRequestHandler;

	//当前运行的心跳线程
	private volatile HeartBeatDetector heartBeatDetector;

	/**
	 * servers is required and is read as comma-separated host:port entries; for example "a:7001,
	 * b:7002" yields two entries after trimming, and an entry without a colon makes parsing throw.
	 */
	@SuppressWarnings("unchecked")
	public SessionCacheClientManager(Map<String, String> cacheInfo) throws SwordBaseCheckedException {

		String servers = cacheInfo.get("servers");
		String[] serverNames = servers.split(",");
		this.serverList = new ArrayList<ServerInfo>(serverNames.length);
		for (String server : serverNames) {
			String[] serverInfos = server.split(":");
			String host = serverInfos[0].trim();
			String port = serverInfos[1].trim();
			ServerInfo s = new ServerInfo(host, Integer.valueOf(port));
			this.serverList.add(s);
		}

		if (cacheInfo.get("maxObjectSize") != null) {
			this.maxObjectSize = Integer.valueOf(cacheInfo.get("maxObjectSize"));
		} else {
			this.maxObjectSize = -1;
		}

		// Boolean.valueOf yields true only for "true" in any case, so any other present value
		// turns the option off; the defaults are serialize on, compress off and sync on.
		if (cacheInfo.get("serialize") != null) {
			this.enableSerialize = Boolean.valueOf(cacheInfo.get("serialize"));
		} else {
			this.enableSerialize = true;
		}

		if (cacheInfo.get("compress") != null) {
			this.enableCompress = Boolean.valueOf(cacheInfo.get("compress"));
		} else {
			this.enableCompress = false;
		}

		if (cacheInfo.get("syncPutAndRemove") != null) {
			this.syncPutAndRemove = Boolean.valueOf(cacheInfo.get("syncPutAndRemove"));
		} else {
			this.syncPutAndRemove = true;
		}

		// A null thread factory goes to every pool, and count is reused for the three sizes; each
		// size falls back to its default when its key is missing or blank: 1 boss, 3 workers, 5
		// execution threads.
		ThreadFactory threadFactory = null;
		String NAME = "SessionCacheClientManager";
		int count = 0;
		if (cacheInfo.get("bossCount") != null && !cacheInfo.get("bossCount").trim().equals("")) {
			count = Integer.valueOf(cacheInfo.get("bossCount"));
		} else {
			count = 1;
		}
		Executor bossExecutor = SwordThreadPoolManager
				.newCachedThreadPool(NAME, NAME + "-NioClientBossPool", threadFactory);
		this.bossPool = new NioClientBossPool(bossExecutor, count);

		if (cacheInfo.get("workerCount") != null && !cacheInfo.get("workerCount").trim().equals("")) {
			count = Integer.valueOf(cacheInfo.get("workerCount"));
		} else {
			count = 3;
		}
		Executor workerExecutor = SwordThreadPoolManager.newCachedThreadPool(NAME, NAME + "-NioClientWorkerPool",
				threadFactory);
		this.workerPool = new NioWorkerPool(workerExecutor, count);

		if (cacheInfo.get("executionPoolSize") != null && !cacheInfo.get("executionPoolSize").trim().equals("")) {
			count = Integer.valueOf(cacheInfo.get("executionPoolSize"));
		} else {
			count = 5;
		}
		Executor executor = SwordThreadPoolManager.newFixedThreadPool(NAME, NAME + "-ClientExecutionHandler", count,
				threadFactory);
		this.executionHandler = new ExecutionHandler(executor);

		// The boss, worker and execution pools are shared by every SwordNioClient this manager
		// creates.
		this.localRequestHandler = new DefaultRequestHandler();
	}

	public void startClient() throws SwordBaseCheckedException {
		// 拉起heartbeat线程
		HeartBeatDetector detector = new HeartBeatDetector(this.serverList);
		this.heartBeatDetector = detector;
		detector.start();

		// 将mbean注册到mbean server中,以便后期监控
		SwordPlatformMXBeanManager.registerMBean(null, "SessionCacheClientManager", this);

		log.info("SessionCache: Client端已启动......");
	}

	public void stopClient() throws SwordBaseCheckedException {
		// Clearing the field makes the loop condition false; the interrupt wakes the five-second
		// sleep, and the catch then breaks because the detector is no longer current.
		HeartBeatDetector detector = this.heartBeatDetector;
		this.heartBeatDetector = null;
		if (detector != null) {
			detector.interrupt();
		}
		// Local servers are served in process and have no connection to close.
		for (ServerInfo server : this.serverList) {
			if (this.isLocal(server)) {
				continue;
			}
			SwordNioClient client = this.clients.get(server.getId());
			if (client != null) {
				client.disconnect();
			}
		}
		// Pools are released only after the remote clients that use them have been disconnected.
		this.executionHandler.releaseExternalResources();
		this.workerPool.releaseExternalResources();
		this.bossPool.releaseExternalResources();

		log.info( "SessionCache: Client端已停止......");
	}

	public SwordConsistentHash<Object> getServerContainer() {
		return this.serverContainer;
	}

	private boolean isLocal(ServerInfo server) {
		return server.getId().equals(ServerComponentManager.getLocalDestinationName());
	}

	@Override
	public String getCurrentServerList() {
		// Each destination prints as its server id through NodeDestination.toString; a null
		// collection gives an empty string.
		Collection<SwordConsistentHash.IHashDestination<Object>> coll = this.serverContainer.getAllDestination();
		if (coll != null) {
			return coll.toString();
		}
		return "";
	}


	/**
	 * Adapts one cache server to the consistent-hash destination interface; its name is the server
	 * id, the same key used in clients and destinations.
	 */
	@SuppressWarnings({ "cast", "unchecked", "rawtypes" })
	private class NodeDestination implements SwordConsistentHash.IHashDestination<Object> {

		private final SwordNioClient client;

		private final ServerInfo target;

		public NodeDestination(ServerInfo server, SwordNioClient client) {
			this.target = server;
			this.client = client;
		}

		@Override
		public String getName() {
			return target.getId();
		}

		@Override
		public void put(Object[] key, Object obj) throws SwordBaseCheckedException {
			Object[] values = (Object[]) obj;
			Object[] params = { key, values[0], Long.valueOf(values[1].toString()) };
			SwordSocketRequest request = this.createRequest(syncPutAndRemove, "Sword_Cache_Data_put", params);
			this.sendRequest(request);
		}

		@Override
		public Object get(Object[] key) throws SwordBaseCheckedException {
			SwordSocketRequest request = this.createRequest(true, "Sword_Cache_Data_get", new Object[] { key });
			return this.sendRequest(request);
		}

		@Override
		public Object remove(Object[] key) throws SwordBaseCheckedException {
			SwordSocketRequest request = this.createRequest(syncPutAndRemove, "Sword_Cache_Data_delete",
					new Object[] { key });
			return this.sendRequest(request);
		}

		private SwordSocketRequest createRequest(boolean sync, String serviceName, Object[] params)
				throws SwordBaseCheckedException {
			SwordSocketRequest request = new SwordSocketRequest();
			request.setServiceName(serviceName);
			request.setParameter(params);
			request.setSyncCall(sync);
			return request;
		}

		// Only the second parameter is encoded: the value in put. Get and delete carry just the
		// key, so their parameters pass unchanged; the array is changed in place.
		private Object sendRequest(SwordSocketRequest request) throws SwordBaseCheckedException {
			SwordSocketResponse res = null;
			log.debug("向服务器", this.target.getId(), "发送请求", request.getServiceName());
			Object[] params = request.getParameter();
			if (params.length > 1 && params[1] != null) {
				if (enableCompress) {
					params[1] = ObjectUtils.objectToByteArrayByGZIP(params[1]);
				} else if (enableSerialize) {
					params[1] = ObjectUtils.objectToByteArray(params[1]);
				}
			}
			// 本地缓存服务器，不走网络
			if (isLocal(this.target)) {
				log.debug("向本地发送请求: " + request.getServiceName());
				res = localRequestHandler.processRequest(request);
			} else {
				res = this.client.sendMessage(request);
			}
			// With compress or serialize on, a non-null response value must be a byte array for
			// the cast; with both off it is returned as received.
			if (res != null && res.getResponseValue() != null) {
				if (enableCompress) {
					res.setResponseValue(ObjectUtils.byteArrayToObjectByGZIP((byte[]) res.getResponseValue()));
				} else if (enableSerialize) {
					res.setResponseValue(ObjectUtils.byteArrayToObject((byte[]) res.getResponseValue()));
				}
			}

			return (res != null) ? res.getResponseValue() : null;
		}

		@Override
		public int size() throws SwordBaseCheckedException {
			// No count is fetched from the server; every destination reports -1.
			return -1;
		}

		@Override
		public String toString() {
			return this.getName();
		}
	}


	/**
	 * Runs as a daemon, so it does not keep the JVM alive; connection and container changes for
	 * remote servers happen on this thread.
	 */
	private class HeartBeatDetector extends Thread {

		private final SwordLogUtils log = SwordLogUtils.getLogger(HeartBeatDetector.class);

		private SwordSocketRequest heartBeatRequest;

		private List<ServerInfo> targetList;

		/**
		 * Maps server id to its NodeDestination for remote servers; a replacement detector takes
		 * over this map, so existing destinations are reused.
		 */
		private Map<String, NodeDestination> destinations = new HashMap<String, NodeDestination>(0);

		public HeartBeatDetector(List<ServerInfo> list) {
			this.setName("HeartBeatDetector");
			this.setDaemon(true);
			this.targetList = new ArrayList<ServerInfo>();
			// The local server goes straight into the container and is never heartbeat-checked.
			// Its client is built but not started, since sendRequest bypasses it. Only remote
			// servers enter targetList.
			for (ServerInfo target : list) {
				if (isLocal(target)) {
					SwordNioClient client = new SwordNioClient(bossPool, workerPool, executionHandler,
							target.getHost(), target.getPort(), maxObjectSize);
					NodeDestination node = new NodeDestination(target, client);
					this.heartbeatSuccessful(node);
				} else {
					this.targetList.add(target);
				}
			}

			this.heartBeatRequest = new SwordSocketRequest();
			this.heartBeatRequest.setServiceName("Sword_Cache_Data_Heartbeat_Event");
			this.heartBeatRequest.setSyncCall(true);

			this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable e) {
					// A detector that was already stopped or replaced is not restarted; otherwise
					// the new one gets the remote-only targetList and the same destinations map.
					if (heartBeatDetector != t) {
						return;
					}
					log.error("服务器心跳线程崩溃, 重新启动");
					HeartBeatDetector detector = new HeartBeatDetector(targetList);
					detector.destinations = destinations;
					heartBeatDetector = detector;
					detector.start();
				}
			});
		}

		@Override
		public void run() {

			while (heartBeatDetector == this) {

				for (ServerInfo target : this.targetList) {
					SwordNioClient client = clients.get(target.getId());

					// A non-null reply keeps the server and skips reconnecting. An exception
					// disconnects the client and removes the server. A null reply removes nothing;
					// both fall through to a reconnect attempt.
					if (client != null) {
						try {
							SwordSocketResponse response = client.sendMessage(this.heartBeatRequest);
							if (response != null && response.getResponseValue() != null) {
								this.heartbeatSuccessful(destinations.get(target.getId()));
								continue;
							}
						} catch (Throwable ex) {
							log.error("向服务器", client.getHost(), ":", client.getPort(), "发送心跳消息时异常", ex);
							client.disconnect();
							this.heartbeatFailure(destinations.get(target.getId()));
						}
					}

					try {
						log.debug("开始连接缓存服务器", target.getHost(), ":", target.getPort(), "......");
						// The client and its destination are created once per server id; later
						// rounds only call start again on the existing client.
						if (client == null) {
							client = new SwordNioClient(bossPool, workerPool, executionHandler, target.getHost(),
									target.getPort(), maxObjectSize);

							NodeDestination node = new NodeDestination(target, client);

							clients.put(target.getId(), client);
							destinations.put(target.getId(), node);
						}
						client.start();
						log.debug("成功建立与缓存服务器", target.getHost(), ":", target.getPort(), "的连接");
						this.heartbeatSuccessful(destinations.get(target.getId()));
					} catch (Throwable ex) {
						log.warn("目标缓存服务器", target.getHost(), ":", target.getPort(), "连接失败，稍候重试......");
						// A failed connect removes the server from the container until a later
						// round reconnects it.
						this.heartbeatFailure(destinations.get(target.getId()));
					}
				}

				try {
					// The sleep comes after each round, so rounds start five seconds apart plus
					// the time the round itself took.
					Thread.sleep(5000);
				} catch (InterruptedException ex) {
					// An interrupt while still current is only logged and the loop goes on.
					if (heartBeatDetector != this) {
						break;
					}
					log.error("等待进入下一个心跳检查周期时发生错误", ex);
				}
			}
		}

		/**
		 * Adds only when no destination with this name exists, so repeated successes leave the
		 * container unchanged; container errors are logged, not thrown.
		 */
		private void heartbeatSuccessful(NodeDestination node) {
			try {
				if (serverContainer.findDestination(node.getName()) == null) {
					serverContainer.addDestination(node);
					log.debug("向一致性容器中添加服务器", node.target.getHost(), ":", node.target.getPort());
				}
			} catch (SwordBaseCheckedException e) {
				log.error("缓存服务器", node.target.getHost(), ":", node.target.getPort(), "心跳成功, 添加服务器时异常", e);
			}
		}

		/**
		 * Removes by name only when present, so repeated failures change nothing; container errors
		 * are logged, not thrown.
		 */
		private void heartbeatFailure(NodeDestination node) {
			try {
				if (serverContainer.findDestination(node.getName()) != null) {
					serverContainer.removeDestination(node.getName());
					log.debug("从一致性容器中删除服务器", node.target.getHost(), ":", node.target.getPort());
				}
			} catch (SwordBaseCheckedException e) {
				log.error("缓存服务器", node.target.getHost(), ":", node.target.getPort(), "心跳失败, 删除服务器时异常", e);
			}
		}

	}

}
