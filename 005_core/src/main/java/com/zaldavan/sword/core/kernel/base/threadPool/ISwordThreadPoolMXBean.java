/*
 * Exposes the names of all thread pools as a single string, and one named pool's details as a
 * string.
 */
package com.zaldavan.sword.core.kernel.base.threadPool;

public interface ISwordThreadPoolMXBean {
	public String getAllThreadPoolName();
	
	public String getThreadPoolInfo(String threadPoolName);
}
