/*
 * Holds the filter values for an alarm log search: a start and end time plus the server and target
 * server. All of them are strings, with no parsing or checks of their own.
 */
package com.zaldavan.sword.monitor.alarmLog.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 报警日志查询条件
 */
public class AlarmLogQueryVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The time bounds are kept as text, so no format is enforced here, and nothing checks that the
	 * start comes before the end.
	 */
	private String searchStartTime;
	private String searchEndTime;
	private String server;
	private String targetServer;

	public String getSearchStartTime() {
		return searchStartTime;
	}

	public void setSearchStartTime(String searchStartTime) {
		this.searchStartTime = searchStartTime;
	}

	public String getSearchEndTime() {
		return searchEndTime;
	}

	public void setSearchEndTime(String searchEndTime) {
		this.searchEndTime = searchEndTime;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getTargetServer() {
		return targetServer;
	}

	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}
}
