/*
 * Keeps timing statistics for one instrumented method: call count, wall and CPU minimum and
 * maximum, and a 50-slot sample of recent times that the averages are taken from. The manager
 * creates one of these per method and feeds it through record, and sorters read it through the
 * getters. Each slot holds -1 until it is filled, and clear returns every field to that state.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceInfo implements Serializable {

	/**
	 * Size of each sample array, so an average covers at most this many recorded times.
	 */
	private final int EXECUTE_TIMES_COUNT = 50;
	private final int INIT_VALUE = -1;

	private static final long serialVersionUID = -6475985197608393289L;
	public final int INDEX;
	public final String className, methodName, desc;
	private final AtomicLong executeCount = new AtomicLong(0L);
	private volatile int maxExecuteTime = INIT_VALUE;
	private volatile int minExecuteTime = INIT_VALUE;
	private volatile int executeTimes[];
	private volatile int maxExecuteCpuTime = INIT_VALUE;
	private volatile int minExecuteCpuTime = INIT_VALUE;
	private volatile int executeCpuTimes[];
	/**
	 * Set from the constructor's collect flag; the prober pushes this method onto its call stack
	 * only while this is true.
	 */
	volatile boolean notCollectCallRelations = true;
	final Set<Integer> callRelations;

	PerformanceInfo(int index, String className, String methodName, String desc, boolean collectCallRelations) {
		this.INDEX = index;
		this.className = className.replace('/', '.');
		this.methodName = methodName;
		this.desc = desc;
		this.executeTimes = new int[EXECUTE_TIMES_COUNT];
		this.executeCpuTimes = new int[EXECUTE_TIMES_COUNT];
		Arrays.fill(executeTimes, INIT_VALUE);
		Arrays.fill(executeCpuTimes, INIT_VALUE);
		notCollectCallRelations = collectCallRelations;
		if (collectCallRelations) {
			callRelations = new LinkedHashSet<Integer>(10, 0.1f);
		} else {
			callRelations = null;
		}
	}

	void record(int executeTime, int executeCpuTime) {
		// Picks a slot from the current nanoTime, so a new time overwrites an arbitrary earlier
		// one; for example, a nanoTime ending in 123 lands in slot 23.
		int index = (int) Math.abs(System.nanoTime() % EXECUTE_TIMES_COUNT);
		executeTimes[index] = executeTime;
		// The first record always exceeds the initial max of -1, so min stays -1 and is then set
		// by the check below; for example, 30 then 10 gives max 30 and min 10.
		if (executeTime > maxExecuteTime) {
			maxExecuteTime = executeTime;
		} else if (executeTime < minExecuteTime) {
			minExecuteTime = executeTime;
		}
		if (minExecuteTime < 0) {
			minExecuteTime = executeTime;
		}

		executeCpuTimes[index] = executeCpuTime;
		if (executeCpuTime > maxExecuteCpuTime) {
			maxExecuteCpuTime = executeCpuTime;
		} else if (executeCpuTime < minExecuteCpuTime) {
			minExecuteCpuTime = executeCpuTime;
		}
		if (minExecuteCpuTime < 0) {
			minExecuteCpuTime = executeCpuTime;
		}
		executeCount.incrementAndGet();
	}

	synchronized void recordCallRelations(int subIndex) {
		callRelations.add(subIndex);
	}

	public long getExecuteCount() {
		return executeCount.get();
	}

	public long getMaxExecuteTime() {
		return maxExecuteTime;
	}

	public long getMinExecuteTime() {
		return minExecuteTime;
	}

	public long getAverageExecuteTime() {
		// A method never recorded, or just cleared, yields -1; otherwise the result is the mean of
		// the filled slots, so 100 and 300 give 200.
		if (executeCount.get() <= 0L) {
			return -1L;
		}
		long sum = 0;
		int count = 0;
		for (int i = 0; i < executeTimes.length; i++) {
			if (executeTimes[i] == INIT_VALUE) {
				continue;
			}
			sum += executeTimes[i];
			count++;
		}
		return sum / count;
	}

	public long getMaxExecuteCpuTime() {
		return maxExecuteCpuTime;
	}

	public long getMinExecuteCpuTime() {
		return minExecuteCpuTime;
	}

	public long getAverageExecuteCpuTime() {
		if (executeCount.get() <= 0L) {
			return -1L;
		}
		long sum = 0;
		int count = 0;
		for (int i = 0; i < executeCpuTimes.length; i++) {
			if (executeCpuTimes[i] == INIT_VALUE) {
				continue;
			}
			sum += executeCpuTimes[i];
			count++;
		}
		return sum / count;
	}

	public void clear() {
		maxExecuteTime = INIT_VALUE;
		minExecuteTime = INIT_VALUE;
		Arrays.fill(executeTimes, INIT_VALUE);
		maxExecuteCpuTime = INIT_VALUE;
		minExecuteCpuTime = INIT_VALUE;
		Arrays.fill(executeCpuTimes, INIT_VALUE);
		executeCount.set(0L);
	}

}
