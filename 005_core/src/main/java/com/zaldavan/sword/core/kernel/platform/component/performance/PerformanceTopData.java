/*
 * Immutable record of the slowest published call: session id, service name and execution time in
 * nanoseconds.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import java.io.Serializable;

/**
 * 
 * 功能简述:单次交易性能最大数据
 */
public class PerformanceTopData implements Serializable {
	
	private static final long serialVersionUID = 7784806372903047874L;

	private final String sessionID;
	private final String name;
	private final long execTime;
		
	public PerformanceTopData(String sessionID, String name, long execTime) {
		super();
		this.sessionID = sessionID;
		this.name = name;
		this.execTime = execTime;
	}


	public String getSessionID() {
		return sessionID;
	}

	
	public String getName() {
		return name;
	}

	
	/**
	 * Truncates: 1,999,999 ns gives 1.
	 */
	public long getExecTimeMillis() {
		return execTime/1000000;
	}


	public long getExecTime() {
		return execTime;
	}
	
}
