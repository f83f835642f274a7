/*
 * Builds component executors from the java.util.concurrent factory methods and substitutes a
 * naming thread factory whenever the caller passes none. Each pool gets its own counter, so its
 * threads are named poolName-1, poolName-2 and so on, in creation order.
 */
package com.zaldavan.sword.kernel.platform.component.threadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器，创建组件使用的线程池；未指定线程工厂时，线程以“线程池名-序号”命名
 */
public final class SwordThreadPoolManager {

	private SwordThreadPoolManager() {
	}

	/**
	 * 创建可缓存线程池
	 * 
	 * @param componentName 使用线程池的组件名
	 * @param poolName 线程池名
	 * @param threadFactory 线程工厂，可以为null
	 */
	public static ExecutorService newCachedThreadPool(String componentName, String poolName, ThreadFactory threadFactory) {
		return Executors.newCachedThreadPool(threadFactory != null ? threadFactory : namedThreadFactory(poolName));
	}

	/**
	 * 创建固定大小线程池
	 * 
	 * @param componentName 使用线程池的组件名
	 * @param poolName 线程池名
	 * @param nThreads 线程数
	 * @param threadFactory 线程工厂，可以为null
	 */
	public static ExecutorService newFixedThreadPool(String componentName, String poolName, int nThreads, ThreadFactory threadFactory) {
		return Executors.newFixedThreadPool(nThreads, threadFactory != null ? threadFactory : namedThreadFactory(poolName));
	}

	/**
	 * Each call creates a fresh AtomicInteger, so numbering is separate per pool. It is atomic
	 * because a pool may create threads from several submitting threads at once.
	 */
	private static ThreadFactory namedThreadFactory(final String poolName) {
		final AtomicInteger count = new AtomicInteger();
		return r -> new Thread(r, poolName + "-" + count.incrementAndGet());
	}
}
