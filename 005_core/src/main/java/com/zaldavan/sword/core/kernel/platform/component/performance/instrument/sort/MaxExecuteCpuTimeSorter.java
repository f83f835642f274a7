/*
 * Orders statistics records by longest CPU time, largest first by default; methods not yet run
 * keep a maximum of -1.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;

public class MaxExecuteCpuTimeSorter extends AbstractSorter {

	@Override
	public int compare(PerformanceInfo info1, PerformanceInfo info2) {
		return compare(info1.getMaxExecuteCpuTime() - info2.getMaxExecuteCpuTime());
	}

}
