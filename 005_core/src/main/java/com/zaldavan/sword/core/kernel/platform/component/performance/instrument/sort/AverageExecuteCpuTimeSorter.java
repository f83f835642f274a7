/*
 * Orders statistics records by average CPU time, largest first through the default constructor;
 * methods that never ran average -1 and so come last.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;

public class AverageExecuteCpuTimeSorter extends AbstractSorter {

	@Override
	public int compare(PerformanceInfo info1, PerformanceInfo info2) {
		return compare(info1.getAverageExecuteCpuTime() - info2.getAverageExecuteCpuTime());
	}

}
