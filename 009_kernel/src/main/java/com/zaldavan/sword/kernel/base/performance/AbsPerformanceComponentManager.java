/*
 * Base for the performance component manager; each subclass supplies the IPerformanceMonitor that
 * getMonitor returns.
 */
package com.zaldavan.sword.kernel.base.performance;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;

/**
 * 性能监控系统组件接口。
 *
 */

public abstract class AbsPerformanceComponentManager extends AbsSwordComponentManager {
	
	
	public abstract IPerformanceMonitor getMonitor();


}
