/*
 * Starts and stops the performance component. Start builds a monitor from the parameter map,
 * attaches and starts one log-writing processor, and publishes this manager as the global
 * reference. Stop closes the processors and drops the monitor.
 */
package com.zaldavan.sword.kernel.platform.component.performance;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.performance.AbsPerformanceComponentManager;
import com.zaldavan.sword.kernel.base.performance.IPerformanceMonitor;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.util.Map;

/**
 * 性能管理器实现
 *
 */
public class PerformanceManager extends AbsPerformanceComponentManager {
	private volatile IPerformanceMonitor monitor;

	@Override
	public void start(Map<String, String> parameter) {
		// state: 1 starting, 2 running, 3 stopped
		if (3 != state) {
			return;
		}
		state = 1;
		long maxTimeOut = 0;
		// A missing maxTimeOut means 0, so every finished root call is queued.
		if(parameter.get("maxTimeOut")!=null){
			maxTimeOut = Long.parseLong(parameter.get("maxTimeOut"));
		}
		PerformanceDataProcesser dataProcesser = new PerformanceDataProcesser();
		this.monitor = new PerformanceMonitor();
		this.monitor.setServiceFilter(parameter.get("servicePattern"));
		// dataQueueCapacity and dataProcessCycle have no default, so parsing throws if either is
		// absent or not numeric.
		this.monitor.setDataQueueCapacity(Integer.valueOf(parameter.get("dataQueueCapacity")));
		this.monitor.setDataProcessCycle(Long.valueOf(parameter.get("dataProcessCycle")));
		// Capacity must already be set at this point, because that step creates the queue the
		// processor is bound to.
		this.monitor.addDataProcesser(dataProcesser);
		this.monitor.setMaxTimeOut(maxTimeOut);
		// A case-insensitive "all" turns on the memory figures in rendered logs.
		this.monitor.setAllLog(parameter.get("loglevel")!=null && parameter.get("loglevel").equalsIgnoreCase("all"));
		// Adding the processor set the monitor's cycle from the processor, and that value is
		// copied back onto the processor before it starts.
		dataProcesser.setCycle(this.monitor.getDataProcessCycle());
		dataProcesser.start();
		// Other classes reach the monitor through this global reference.
		SwordComponentRef.performanceManager = this;
		state = 2;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		state = 3;
		this.monitor.closeAllDataProcesser();
		this.monitor = null;
	}

	@Override
	public void reload() throws SwordBaseCheckedException {
	}

	@Override
	public IPerformanceMonitor getMonitor() {
		return this.monitor;
	}
}
