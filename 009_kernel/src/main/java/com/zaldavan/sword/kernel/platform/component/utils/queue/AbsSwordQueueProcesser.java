/*
 * Runs a consumer thread that keeps draining all pending items from a SwordLinkedBlockingDataQueue
 * as one batch and passes each non-empty batch to the subclass's process method. Between drains it
 * sleeps for cycle milliseconds, or yields when cycle is 0 or below. The queue and cycle must be
 * set before start, because run reads the queue with no null check and builds its
 * uncaught-exception handler from both values at that moment. stopProcesser interrupts the loop,
 * which then drops its queue reference and ends.
 */
package com.zaldavan.sword.kernel.platform.component.utils.queue;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.LinkedList;

/**
 * 队列数据处理抽象类。
 * <p>
 * 本处理抽象类直接依赖{@link SwordLinkedBlockingDataQueue}实现类，按照队列获取数据规则先进先出，
 * 读取{@link SwordLinkedBlockingDataQueue}中等待处理的数据进行过程处理，两次数据读取动作之间间隔时间通过配置参数{@link #cycle}实现；
 * 当未设置大于0的周期时，使线程尝试让出时间片，即让别的线程可以运行；
 * 默认情况下在数据处理过程中如果发生异常，会重启新的线程进行数据处理，可以替换本类中的方法来改变异常处理行为。
 * </p>
 * <p>
 * 本类继承{@link Thread}，所以可以实现多线程并发处理。
 * </p>
 * 
 * @see SwordLinkedBlockingDataQueue
 */
public abstract class AbsSwordQueueProcesser<T> extends Thread {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(AbsSwordQueueProcesser.class);

	private SwordLinkedBlockingDataQueue<T> dataQueue;

	public void setDataQueue(SwordLinkedBlockingDataQueue<T> dataQueue) {
		this.dataQueue = dataQueue;
	}

	/**
	 * 读取中间件缓存的时间间隔(毫秒为单位)<br/>
	 * -1(默认): 相当于设置cycle为0(ms)<br/>
	 * 0: 无等待 相当于直接调线程的yield方法<br/>
	 * 其他>0： 等待指定毫秒
	 */
	private long cycle = -1;

	/**
	 * 设置数据处理器的周期
	 */
	public void setCycle(long cycle) {
		this.cycle = cycle;
	}

	/**
	 * 获取数据处理器的周期
	 */
	public long getCycle() {
		return cycle;
	}

	/**
	 * 处理过程
	 */
	@Override
	public final void run() {
		// 绑定对处理线程程序的异常处理方式
		this.setUncaughtExceptionHandler(this.getUncaughtExceptionHandler(
				dataQueue, cycle));

		while (true) {
			if (this.isInterrupted()) {
				dataQueue = null;
				return;
			}

			// Takes the whole pending list at once and leaves a fresh empty one, so a batch may
			// hold zero, one or many items; if process throws, that batch is not put back.
			LinkedList<T> data = dataQueue.pollDataQueu();

			if (data.size() > 0)
				this.process(data);

			if (cycle > 0) {
				try {
					Thread.sleep(cycle);
				} catch (InterruptedException ex) {
					// 主控线程进入等待状态时发生异常
					log.error("主控线程进入等待状态时发生异常", ex);
					// Sleep clears the interrupt flag when it throws, so setting it again lets the
					// next pass see isInterrupted and stop.
					Thread.currentThread().interrupt();
				}
			} else {
				// 当前线程暂停，若其他的有等待状态线程，那他们会执行
				Thread.yield();
			}
		}
	}

	/**
	 * 停止数据处理
	 */
	public void stopProcesser() {
		this.interrupt();
	}

	/**
	 * 数据处理过程
	 */
	public abstract void process(LinkedList<T> data);

	/**
	 * 默认情况下,出现了异常之后,就会创建一个新的实例运行run()，并把当前这个消息处理组件从队列中移除<br/>
	 * 如果要自定义异常处理的话,覆盖本方法
	 */
	protected UncaughtExceptionHandler getUncaughtExceptionHandler(
			SwordLinkedBlockingDataQueue<T> dataQueue, long cycle) {
		// Passes the runtime subclass, not this base class, so a replacement of the same concrete
		// type can be created.
		return new DefaultUncaughtExceptionHandler<T>(this.getClass(),
				dataQueue, cycle);
	}
}
