/*
 * Wraps a Disruptor ring buffer as a queue: callers publish values, and each registered processer
 * receives every value on a thread of its own executor. Processers are gathered by the constructor
 * and addProcesser. start then builds the executor, the Disruptor and the ring buffer and wires
 * the processers in. publish needs start to have run first, because the ring buffer is null before
 * it. shutdown drops all of this and clears the processers, so a restart needs processers added
 * again.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.MultiThreadedClaimStrategy;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非阻塞(无锁结构)数据队列
 *
 * @param <T> 数据队列中数据类型
 */
public final class SwordNonBlockingDataQueue<T>{

	/**
	 * Ring buffer size handed to the claim strategy; the Disruptor expects a power of two.
	 */
	private final int bufferSize;
	private final WaitStrategy waitStrategy;
	/**
	 * Null until start and again after shutdown; start reads it to tell whether the queue is
	 * already running.
	 */
	private ExecutorService executor;
	private Disruptor<ParameterEvent<T>> disruptor;
	private RingBuffer<ParameterEvent<T>> ringBuffer;
	/**
	 * Handlers gathered before start; one added after start takes effect only at the next start.
	 */
	private final List<ISwordNonBlockingDataQueueProcesser<T>> processers = new LinkedList<SwordNonBlockingDataQueue.ISwordNonBlockingDataQueueProcesser<T>>();
	

	/**
	 * 等待策略
	 */
	public enum WaitStrategyType{
		BlockingWait,
		BusySpinWait,
		SleepingWait,
		YieldingWait
	}
	/**
	 * 事件处理器抽象接口
	 *
	 * @param <T>
	 */
	public static interface ISwordNonBlockingDataQueueProcesser<T>{

		/**
		 * 缓存队列事件通知接口
		 * 
		 * @param parameter
		 */
		public void onEvent(T parameter);
	}
	
	public SwordNonBlockingDataQueue(final int bufferSize , WaitStrategyType waitStrategy , 
			@SuppressWarnings("unchecked") final ISwordNonBlockingDataQueueProcesser<T> ... processers){
		this.bufferSize = bufferSize;
		switch (waitStrategy) {
		case BlockingWait:
			this.waitStrategy = new BlockingWaitStrategy();
			break;
		case BusySpinWait:
			this.waitStrategy = new BusySpinWaitStrategy();
			break;
		case SleepingWait:
			this.waitStrategy = new SleepingWaitStrategy();
			break;
		case YieldingWait:
			this.waitStrategy = new YieldingWaitStrategy();
			break;
		default:
			this.waitStrategy = new SleepingWaitStrategy();
		}
		// A null or empty varargs array leaves the processer list empty.
		if(processers != null && processers.length > 0){
			for (final ISwordNonBlockingDataQueueProcesser<T> processer : processers)
				this.processers.add(processer);
		}
	}
	
	public void addProcesser(@SuppressWarnings("unchecked") final ISwordNonBlockingDataQueueProcesser<T> ... processers) throws SwordBaseCheckedException{
		if(processers == null || processers.length <= 0)	return;
		for (final ISwordNonBlockingDataQueueProcesser<T> processer : processers)
			this.processers.add(processer);
	}
	
	public void start() throws SwordBaseCheckedException{
		if(this.executor != null)	return;
		// With exactly one processer a one-thread executor is used; any other count, including
		// zero, takes the multi-threaded path.
		if(this.processers.size() == 1){
			this.executor = Executors.newSingleThreadExecutor();
			this.disruptor = new Disruptor<ParameterEvent<T>>(new EventFactory<ParameterEvent<T>>(){
	            
				@Override
	            public ParameterEvent<T> newInstance(){
	                return new ParameterEvent<T>();
	            }
	        }, executor, new MultiThreadedClaimStrategy(this.bufferSize) , this.waitStrategy);
		}else{
			this.executor = Executors.newFixedThreadPool(this.processers.size());
			this.disruptor = new Disruptor<ParameterEvent<T>>(new EventFactory<ParameterEvent<T>>(){
	            
				@Override
	            public ParameterEvent<T> newInstance(){
	                return new ParameterEvent<T>();
	            }
	        }, executor, new MultiThreadedClaimStrategy(this.bufferSize) , this.waitStrategy);
		}
		// Each processer goes through its own handleEventsWith call, so each runs as a separate
		// consumer that sees every published value rather than a share of them.
		for (final ISwordNonBlockingDataQueueProcesser<T> processer : this.processers)
			this.disruptor.handleEventsWith(new EventHandler[]{new EventProcesser<T>(processer)});
       this.ringBuffer = disruptor.start();
	}
	
	public void publish(final T e){
		// Claims the next slot, waiting under the claim strategy while the buffer is full; the
		// slot's preallocated event is refilled with the value and only then published to
		// consumers.
		final long sequence = this.ringBuffer.next();
		final ParameterEvent<T> event = this.ringBuffer.get(sequence);
		event.setValue(e);
		this.ringBuffer.publish(sequence);
	}
	
	public void shutdown() throws SwordBaseCheckedException{
		// The Disruptor is stopped before the executor so its handlers halt before their thread
		// pool does; nulling executor lets start run again.
		this.disruptor.shutdown();
		this.executor.shutdown();
		
		this.disruptor = null;
		this.executor = null;
		this.ringBuffer = null;
		
		this.processers.clear();
	}
}
