/*
 * Alarm event that writes the alarm to the NoSQL collection "SwordAlarmMail" by default. The
 * setters fill the inherited fields. fire puts time, msg, server and targetServer into a map and
 * passes it to SwordNoSQLUtils.saveAsync.
 */
package com.zaldavan.sword.monitor.runtime.event;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件报警事件
 */
public class SwordMailAlarmEvent extends AbsSwordAlarmEvent {
	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordMailAlarmEvent.class);
	private String collectionName = "SwordAlarmMail";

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
		// Unset fields enter the map as null; targetList is kept on the event but not written.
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
	 * The new name applies to later fire calls, because fire reads collectionName when it runs.
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	@Override
	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}

}
