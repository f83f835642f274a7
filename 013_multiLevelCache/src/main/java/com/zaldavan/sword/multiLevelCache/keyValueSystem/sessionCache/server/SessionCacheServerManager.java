/*
 * Runs the session cache's network side. startServer reads optional tuning values, builds the
 * Netty boss, worker and execution thread pools, and starts a SwordNioServer that hands requests
 * to a DefaultRequestHandler. It then registers itself as a management bean and starts a
 * background thread that periodically purges expired entries. The management methods read and
 * change the cleaning interval and default timeout at run time, and forward clearing, counting and
 * lookups to SwordSessionCacheDataManager. stopServer shuts the server down and releases the three
 * pools, while the daemon cleaner keeps running.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.server;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base.DefaultRequestHandler;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base.ISwordSessionCacheServerMXBean;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.handler.IRequestHandler;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.nio.SwordNioServer;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.dataManager.SwordSessionCacheDataManager;

import java.util.Map;
import java.util.concurrent.ThreadFactory;

import org.jboss.netty.channel.socket.nio.NioServerBossPool;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * cache服务端管理
 * 
 */
class SessionCacheServerManager implements ISwordSessionCacheServerMXBean {
	
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SessionCacheServerManager.class);
	
	// Netty服务端
	private SwordNioServer server;
	// 端口号
	private int port = 0;// 端口
	/**
	 * Both intervals are in milliseconds, and 300000 is five minutes. They are volatile because
	 * the cleaner thread and the request handler read them while the management setters change
	 * them from other threads.
	 */
	private volatile long dataCleanInterval = 300000;// 数据清理间隔
	private volatile long defaultDataTimeout = 300000;// 数据过期间隔
	/**
	 * -1 is passed unchanged to SwordNioServer when maxObjectSize is not configured.
	 */
	private volatile int maxObjectSize = -1;// 最大对象尺寸
	private Integer bossCount = 1;// 连接线程数
	private Integer workerCount = 3;// 工作线程数
	private Integer executionPoolSize = 5;// 工作线程池尺寸
	// 数据处理器
	private IRequestHandler requestHandler = null;
	private NioServerBossPool bossPool;
	private NioWorkerPool workerPool;
	private ExecutionHandler executionHandler;

	public void startServer(int port, Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		initParameter(port, cacheInfo);

		// 初始化数据处理器
		requestHandler = new DefaultRequestHandler();
		// The handler's timeout is set through a static method, before the server starts accepting
		// requests.
		DefaultRequestHandler.setDefaultDataTimeout(defaultDataTimeout);

		// 定制Netty线程池
		ThreadFactory threadFactory = null;
		String NAME = "SessionCacheServerManager";
		// These named pools are freed in stopServer.
		bossPool = new NioServerBossPool(
				SwordThreadPoolManager.newCachedThreadPool(NAME, NAME+"-ServerBossPool", threadFactory),
				this.bossCount);
		workerPool = new NioWorkerPool(
				SwordThreadPoolManager.newCachedThreadPool(NAME, NAME+"-ServerWorkerPool", threadFactory),
				this.workerCount);
		// A fixed pool of executionPoolSize threads, five by default, runs request handling off
		// the Netty worker threads.
		executionHandler = new ExecutionHandler(
				SwordThreadPoolManager.newFixedThreadPool(NAME, NAME+"-ServerExecutionHandler", this.executionPoolSize, threadFactory));
		
		// 启动NIO服务器
		server = new SwordNioServer(bossPool, workerPool, executionHandler, this.port, requestHandler, maxObjectSize);
		// The server starts before the MBean is registered and the cleaner is launched, so a
		// failure here leaves neither in place.
		server.start();
		
		// 注册MBean
		SwordPlatformMXBeanManager.registerMBean((String)null, "SessionCacheServerManager", this);

		// 启动数据清理线程
		new CacheDataCleaner("SwordSessionCacheServerDataCleaner").start();

		log.info(new Object[]{"SessionCache: Server端已启动, 开始监听", Integer.valueOf(this.port), "端口......"});
	}

	// 停止服务器
	public void stopServer() throws SwordBaseCheckedException {
		// server is assigned only after all three pools are built, so they are non-null whenever
		// this branch runs.
		if (server != null) {
			server.shutdown();
			// 释放线程池资源
			bossPool.releaseExternalResources();
			workerPool.releaseExternalResources();
			executionHandler.releaseExternalResources();

			log.info("SessionCache: Server端已停止......");
		}
	}

	// 初始化参数
	private void initParameter(int port, Map<String, String> cacheInfo) {
		this.port = port;

		String tmp = null;
		// 数据清理间隔
		tmp = cacheInfo.get("dataCleanInterval");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			// Seconds are converted to milliseconds, so a value of 60 gives 60000. Non-numeric
			// text makes Integer.valueOf throw and aborts startServer.
			this.dataCleanInterval = Integer.valueOf(tmp) * 1000L;
		}
		// 数据过期间隔
		tmp = cacheInfo.get("defaultDataTimeout");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			this.defaultDataTimeout = Integer.valueOf(tmp) * 1000L;
		}
		// 最大对象尺寸
		tmp = cacheInfo.get("maxObjectSize");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			// Taken as is, with no unit conversion.
			this.maxObjectSize = Integer.valueOf(tmp);
		}
		// 连接线程数
		tmp = cacheInfo.get("bossCount");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			this.bossCount = Integer.valueOf(tmp);
		}

		// 工作线程数
		tmp = cacheInfo.get("workerCount");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			this.workerCount = Integer.valueOf(tmp);
		}
		// 工作池尺寸
		tmp = cacheInfo.get("executionPoolSize");
		if (tmp != null && !(tmp = tmp.trim()).equals("")) {
			this.executionPoolSize = Integer.valueOf(tmp);
		}
	}

	/**
	 * 缓存数据清理线程
	 *
	 */
	private class CacheDataCleaner extends Thread {
		final SwordLogUtils log = SwordLogUtils.getLogger(CacheDataCleaner.class);
		
		/**
		 * Daemon, so it does not keep the JVM alive.
		 */
		CacheDataCleaner(String name) {
			super(name);
			this.setDaemon(true);
			// If the loop dies from an uncaught error, a new cleaner with the same name takes
			// over, so purging continues.
			this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					log.error("缓存数据清理器线程崩溃, 重新启动", e);
					new CacheDataCleaner(t.getName()).start();
				}
			});
		}

		@Override
		public void run() {
			while (true) {
				// Cleans first and then sleeps, so the first purge runs at start-up. The interval
				// is re-read each round, so a new value from setDataCleanIntervalInSeconds applies
				// after the current sleep.
				SwordSessionCacheDataManager.clearTimeoutData();
				try {
					Thread.sleep(dataCleanInterval);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop carries on.
					log.error("缓存数据清理器线程中断异常", e);
				}
			}
		}
	}

	@Override
	public void clearTimeoutData() {
		SwordSessionCacheDataManager.clearTimeoutData();
	}

	@Override
	public void clearAllData() {
		SwordSessionCacheDataManager.clearAllData();
	}

	@Override
	public boolean hasCacheData(String keysString) {
		// The argument is a comma-separated key path; for example, "user,42" looks up leaf 42
		// under node user, with every key compared as a String.
		String[] keys = keysString.split(",");
		return (SwordSessionCacheDataManager.get(keys) != null);
	}

	@Override
	public long getDataCleanIntervalInSeconds() {
		// Every stored value is a whole number of seconds times 1000, so the division is exact.
		return dataCleanInterval / 1000L;
	}

	@Override
	public void setDataCleanIntervalInSeconds(long dataCleanInterval) {
		this.dataCleanInterval = dataCleanInterval * 1000L;
	}

	@Override
	public long getDefaultDataTimeoutInSeconds() {
		return defaultDataTimeout / 1000L;
	}

	@Override
	public void setDefaultDataTimeoutInSeconds(long dataTimeout) {
		this.defaultDataTimeout = dataTimeout * 1000L;
		// Passed on to the handler as well; stored entries keep the final timeout they were
		// created with.
		DefaultRequestHandler.setDefaultDataTimeout(defaultDataTimeout);
	}

	@Override
	public int getMaxObjectSize() {
		return maxObjectSize;
	}

	@Override
	public int getDataCount() {
		// Walks the whole tree on each call.
		return SwordSessionCacheDataManager.size();
	}

	@Override
	public int getPort() {
		return port;
	}
}
