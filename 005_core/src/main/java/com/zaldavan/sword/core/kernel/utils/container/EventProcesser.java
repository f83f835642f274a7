/*
 * Adapts a Disruptor event handler to the queue's processor interface: each event's payload goes
 * to the processor, and the sequence and end-of-batch flags are ignored.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.lmax.disruptor.EventHandler;

class EventProcesser<T> implements EventHandler<ParameterEvent<T>> {
	private final SwordNonBlockingDataQueue.ISwordNonBlockingDataQueueProcesser<T> processer;

	public EventProcesser(SwordNonBlockingDataQueue.ISwordNonBlockingDataQueueProcesser<T> processer) {
		this.processer = processer;
	}

	@Override
	public void onEvent(ParameterEvent<T> event, long sequence, boolean endOfBatch) throws Exception {
		processer.onEvent(event.getValue());
	}
}
