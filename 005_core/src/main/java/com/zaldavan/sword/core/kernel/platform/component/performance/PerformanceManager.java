/*
 * Starts and stops the performance component from a parameter map. start runs only when state is
 * 3. It reads runstate, timeout, service pattern, log level and buffer size, then builds a
 * PerformanceMonitor whose log queue is drained by PerformanceDataProcesser. It then registers an
 * MBean, publishes itself in SwordComponentRef and sets state 2. stop sets state 3, shuts the
 * queue down and drops the monitor.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import com.zaldavan.sword.core.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.performance.AbsPerformanceComponentManager;
import com.zaldavan.sword.core.kernel.base.performance.IPerformanceLog;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.utils.container.SwordNonBlockingDataQueue;

import java.util.Map;

/**
 * 性能管理器 
 * 
 */
@ComponentManager
public class PerformanceManager extends AbsPerformanceComponentManager {

    @Override
    public void reload()
            throws SwordBaseCheckedException
    {
    }

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		if(3 != state){
			return ;
		}
		// Run state is on only when runstate equals "start", ignoring case; a missing value counts
		// as off.
		this.setRunstate("start".equalsIgnoreCase(parameter.get("runstate") == null ?"false":parameter.get("runstate")));
		this.setMaxTimeOut(parameter.get("maxTimeOut"));
		monitor = new PerformanceMonitor();
		monitor.setServiceFilter(parameter.get("servicePattern"));
		// The value stored by setMaxTimeOut is read back and parsed as a long for the monitor.
		monitor.setMaxTimeOut(Long.parseLong(this.getMaxTimeOut()));
		monitor.setAllLog(parameter.get("loglevel") != null && parameter.get("loglevel").equalsIgnoreCase("all"));
		String bufferSize = parameter.get("bufferSize"); 
		// Buffer size defaults to 1024 when missing or empty.
		SwordNonBlockingDataQueue<IPerformanceLog> logQueue = new SwordNonBlockingDataQueue<IPerformanceLog>(
				bufferSize == null||"".equals(bufferSize) ?1024:Integer.parseInt(bufferSize),
				SwordNonBlockingDataQueue.WaitStrategyType.SleepingWait,new PerformanceDataProcesser());
		monitor.setLogDataQueue(logQueue);
		// The queue starts before the manager is published and state set, so probers publishing
		// logs find a running consumer.
		logQueue.start();
		SwordPlatformMXBeanManager.registerMBean(null, "PerformanceManager", this);
		SwordComponentRef.performanceManager = this;
		state = 2;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		state = 3;
		monitor.getLogDataQueue().shutdown();
		monitor = null;
		}
}
