/*
 * Holds one cached block of non-strict serial numbers, from min to max inclusive, where
 * currentValue is the next number to hand out.
 */
package com.zaldavan.sword.kernel.base.sequence.stragegy;

import java.util.concurrent.atomic.AtomicInteger;

public class UnforceSequenceInfo {
	int min = 0;
	int max = 0;
	AtomicInteger currentValue = null;

	public UnforceSequenceInfo(int min, int max) {
		this.min = min;
		this.max = max;
		currentValue = new AtomicInteger(min);
	}

	public int getMin() {
		return min;
	}

	/**
	 * Setting a new min restarts the counter at that value, which begins a new block.
	 */
	public void setMin(int min) {
		this.currentValue = new AtomicInteger(min);
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public AtomicInteger getCurrentValue() {
		return currentValue;
	}
}
