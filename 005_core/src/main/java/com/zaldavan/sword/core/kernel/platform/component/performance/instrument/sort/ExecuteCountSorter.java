/*
 * Orders statistics records by call count, most called first, since the implicit constructor
 * chooses descending order.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.sort;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;

public class ExecuteCountSorter extends AbstractSorter {

	@Override
	public int compare(PerformanceInfo info1, PerformanceInfo info2) {
		return compare(info1.getExecuteCount() - info2.getExecuteCount());
	}

}
