/*
 * Base for comparators that order statistics records by one value; compare turns a difference into
 * a sign, reversed for descending order.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;

import java.util.Comparator;

public abstract class AbstractSorter implements Comparator<PerformanceInfo> {
	protected final boolean isDesc;

	AbstractSorter() {
		this(true);
	}

	AbstractSorter(boolean isDesc) {
		this.isDesc = isDesc;
	}

	/**
	 * With isDesc true, a positive difference gives -1, which puts the larger value first.
	 */
	protected final int compare(long sub) {
		if (sub > 0) {
			return isDesc ? -1 : 1;
		} else if (sub < 0) {
			return isDesc ? 1 : -1;
		} else {
			return 0;
		}
	}

}
