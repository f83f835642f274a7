/*
 * Links a ThreadPoolExecutor to the component and pool name it belongs to, and describes the
 * pool's current state as text.
 */
package com.zaldavan.sword.core.kernel.platform.component.threadPool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池信息：所属组件、线程池名称及线程池
 */
class ThreadPoolInfo {

	final String componentName;

	final String poolName;

	final ThreadPoolExecutor executor;

	ThreadPoolInfo(String componentName, String poolName, ThreadPoolExecutor executor) {
		this.componentName = componentName;
		this.poolName = poolName;
		this.executor = executor;
	}

	/**
	 * 线程池当前运行状况
	 */
	@Override
	public String toString() {
		// Each figure is read from the executor one after another, so they do not form one
		// consistent snapshot while the pool is busy.
		return new StringBuilder("组件:").append(componentName)
				.append(",线程池:").append(poolName)
				.append(",最大线程数:").append(executor.getMaximumPoolSize())
				.append(",当前线程数:").append(executor.getPoolSize())
				.append(",活动线程数:").append(executor.getActiveCount())
				.append(",排队任务数:").append(executor.getQueue().size())
				.append(",已完成任务数:").append(executor.getCompletedTaskCount())
				.append(",是否已关闭:").append(executor.isShutdown())
				.toString();
	}
}
