/*
 * Keeps every thread pool it creates in a static index by pool name, so execute and shutdown can
 * reach a pool by name alone and stop can close all of them in one pass. A pool created under a
 * name already in use takes that name's index entry. start registers the manager's MBean and sets
 * state 2, and stop sets state 3 after closing the pools.
 */
package com.zaldavan.sword.core.kernel.platform.component.threadPool;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地线程池管理器：按名称创建、索引和关闭组件使用的线程池；
 * 未指定线程工厂时，线程以“线程池名-序号”命名
 */
public class SwordThreadPoolManager extends AbsSwordComponentManager {

	/** 线程池索引，以线程池名称为键 */
	static final Map<String, ThreadPoolInfo> threadPoolIndex = new ConcurrentHashMap<String, ThreadPoolInfo>();

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		SwordPlatformMXBeanManager.registerMBean(null, "ThreadPoolManager", new SwordThreadPoolMXBean());
		state = 2;
	}

	/**
	 * 立即关闭全部线程池
	 */
	@Override
	public void stop() throws SwordBaseCheckedException {
		// Iterating the ConcurrentHashMap's keys while shutdown removes them is allowed; each pool
		// is closed with now set to true.
		for (String poolName : threadPoolIndex.keySet())
			shutdown(poolName, true);
		state = 3;
	}

	/**
	 * 创建固定大小线程池，同名线程池被替换
	 * 
	 * @param componentName 使用线程池的组件名
	 * @param poolName 线程池名
	 * @param nThreads 线程数
	 * @param threadFactory 线程工厂，可以为null
	 */
	public static ExecutorService newFixedThreadPool(String componentName, String poolName, int nThreads, ThreadFactory threadFactory) {
		// Core and maximum sizes are both nThreads and the queue is unbounded, so at most nThreads
		// tasks run at once and the rest wait in the queue.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory != null ? threadFactory : namedThreadFactory(poolName));
		threadPoolIndex.put(poolName, new ThreadPoolInfo(componentName, poolName, executor));
		return executor;
	}

	/**
	 * 创建缓存线程池：最多maxThreads个线程，空闲60秒的线程被回收，同名线程池被替换
	 * 
	 * @param componentName 使用线程池的组件名
	 * @param poolName 线程池名
	 * @param maxThreads 最大线程数
	 * @param threadFactory 线程工厂，可以为null
	 */
	public static ExecutorService newCachedThreadPool(String componentName, String poolName, int maxThreads, ThreadFactory threadFactory) {
		// Core and maximum are both maxThreads over an unbounded queue, so a new thread starts for
		// each task until there are maxThreads and later tasks queue; allowCoreThreadTimeOut lets
		// threads end after 60 idle seconds, down to none.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory != null ? threadFactory : namedThreadFactory(poolName));
		executor.allowCoreThreadTimeOut(true);
		threadPoolIndex.put(poolName, new ThreadPoolInfo(componentName, poolName, executor));
		return executor;
	}

	/**
	 * 在指定线程池中执行任务
	 * 
	 * @throws SwordBaseCheckedException 线程池不存在
	 */
	public static void execute(String poolName, Runnable task) throws SwordBaseCheckedException {
		ThreadPoolInfo info = threadPoolIndex.get(poolName);
		if (info == null) {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", poolName);
			// The pool name goes into the exception as parameter p0.
			throw new SwordBaseCheckedException(2000010019, infoParams);
		}
		info.executor.execute(task);
	}

	/**
	 * 关闭并移除线程池，线程池不存在时不做处理
	 * 
	 * @param now true时中断正在执行的任务并丢弃排队的任务，false时执行完已提交的任务后关闭
	 */
	public static void shutdown(String poolName, boolean now) {
		// Removing the entry first means a second shutdown of the same name finds nothing and
		// returns.
		ThreadPoolInfo info = threadPoolIndex.remove(poolName);
		if (info == null)
			return;
		if (now) {
			// 丢弃的排队任务若是Future则取消，使等待其结果者不再阻塞
			for (Runnable task : info.executor.shutdownNow())
				if (task instanceof Future)
					((Future<?>) task).cancel(false);
		} else
			info.executor.shutdown();
	}

	private static ThreadFactory namedThreadFactory(final String poolName) {
		final AtomicInteger count = new AtomicInteger();
		// Each factory has its own counter starting at 1, so a pool named io names its threads
		// io-1, io-2 and so on, and a replacement pool of the same name starts again at io-1.
		return r -> new Thread(r, poolName + "-" + count.incrementAndGet());
	}
}
