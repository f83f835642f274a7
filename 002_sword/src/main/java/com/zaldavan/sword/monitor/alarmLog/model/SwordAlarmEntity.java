/*
 * JPA entity for sword_alarm records, holding a time, a message, the reporting server and a target
 * server.
 */
package com.zaldavan.sword.monitor.alarmLog.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * NoSQL中的报警记录（SwordLogAlarmEvent写入的集合SwordAlarm）
 */
@Entity
@Table(name = "sword_alarm")
public class SwordAlarmEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The time value is the primary key, so each stored alarm needs a distinct time. It is a Long,
	 * unlike the String time in SwordAlarmVo.
	 */
	@Id
	private Long time;
	private String msg;
	private String server;
	private String targetServer;

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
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
