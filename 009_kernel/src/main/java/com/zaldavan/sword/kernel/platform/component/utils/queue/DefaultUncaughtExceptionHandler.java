/*
 * Replaces a processor thread that died from an uncaught throwable: it logs the error, unregisters
 * the dead thread from its queue, and starts a new instance of the same class with the same queue
 * and cycle.
 */
package com.zaldavan.sword.kernel.platform.component.utils.queue;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

/**
 * 数据处理线程中异常捕获类 本类会捕获异常，记录错误日志，并生成新的数据处理线程替换出错的线程
 * 
 * @see AbsSwordQueueProcesser
 * @see AbsSwordQueueProcesser#process(java.util.LinkedList)
 */
class DefaultUncaughtExceptionHandler<T> implements Thread.UncaughtExceptionHandler {
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(DefaultUncaughtExceptionHandler.class);
	private Class<? extends AbsSwordQueueProcesser> clazz;
	private SwordLinkedBlockingDataQueue<T> dataQueue;
	private long cycle;

	public DefaultUncaughtExceptionHandler(
			Class<? extends AbsSwordQueueProcesser> clazz,
			SwordLinkedBlockingDataQueue<T> dataQueue, long cycle) {
		this.clazz = clazz;
		this.dataQueue = dataQueue;
		this.cycle = cycle;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		log.error("数据处理线程执行过程中发生错误，生成新的线程继续进行数据处理", e);

		// The cast holds because run installs this handler on the processor thread itself.
		dataQueue.removeDataProcesser((AbsSwordQueueProcesser<T>) t);
		AbsSwordQueueProcesser<T> processer;
		try {
			// Requires an accessible no-argument constructor; if creation fails, only the error is
			// logged and no replacement starts.
			processer = clazz.newInstance();
		} catch (Exception ex) {
			// 无法创建新的处理器实例时只记录错误日志
			log.error("0", ex);
			return;
		}
		dataQueue.addDataProcesser(processer);
		processer.setDataQueue(dataQueue);
		processer.setCycle(cycle);
		processer.start();

	}
}
