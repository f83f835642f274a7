/*
 * Alarm event that records an alarm as a document in a NoSQL collection, by default "SwordAlarm".
 * Its setters only store values in the inherited fields. fire copies time, msg, server and
 * targetServer into a map and passes it to SwordNoSQLUtils.saveAsync.
 */
package com.zaldavan.sword.monitor.runtime.event;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志报警事件
 * 
 * @Title: SwordLogAlarmEvent.java
 */
public class SwordLogAlarmEvent extends AbsSwordAlarmEvent {
	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordLogAlarmEvent.class);
	private String collectionName = "SwordAlarm";

	@Override
	public void setTargetList(List<AlarmTargetVo> targetList) {
		this.targetList = targetList;
	}

	@Override
	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public void setServer(String server) {
		this.server = server;
	}

	@Override
	public void fire() {
		// Fields never set stay null and go into the map as null values; targetList is not copied
		// into it.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("time", this.time);
		data.put("msg", this.msg);
		data.put("server", this.server);
		data.put("targetServer", this.targetServer);
		SwordNoSQLUtils.saveAsync(collectionName, data);
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * This affects only fire calls made after it, since fire reads the field at call time.
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	@Override
	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}

}
