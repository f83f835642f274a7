/*
 * Declares monitoring hooks for flow-control status, container, component and token-lock state,
 * plus collection of lock-wait information.
 */
package com.zaldavan.sword.kernel.base.flowControl;

public interface ISwordFlowControlMonitor {

	/**
	 * 监控流控状态
	 */
	void monitorStatus();
	
	/**
	 * 监控流容器状态
	 */
	void monitorContainerStatus();
	
	/**
	 * 监控流控组件状态
	 */
	void monitorComponentStatus();
	
	/**
	 * 监控令牌锁状态
	 */
	void monitorLockStatus();
	
	/**
	 * 收集令牌锁等待情况
	 */
	void collectLockWaitInfo();
}
