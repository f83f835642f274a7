/*
 * Display-side copy of an alarm record with every field held as a String, including time, which
 * SwordAlarmEntity keeps as a Long key.
 */
package com.zaldavan.sword.monitor.alarmLog.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 报警记录展示对象
 */
public class SwordAlarmVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Because time is text, whatever fills this object decides how the timestamp is formatted.
	 */
	private String time;
	private String msg;
	private String server;
	private String targetServer;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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
