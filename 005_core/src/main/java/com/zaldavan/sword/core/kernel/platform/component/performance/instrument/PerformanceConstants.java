/*
 * Holds the system property key that turns call-relation collection on.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument;

public interface PerformanceConstants {
	public static final String PERFORMANCE_COLLECT_CALL_RELATIONS="pccr";
}
