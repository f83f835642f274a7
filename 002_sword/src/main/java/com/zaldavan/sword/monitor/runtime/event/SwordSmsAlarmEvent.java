/*
 * Alarm event that stores the alarm in the NoSQL collection "SwordAlarmSms" by default. Setters
 * only record values in the inherited fields. fire builds a map of time, msg, server and
 * targetServer and hands it to SwordNoSQLUtils.saveAsync.
 */
package com.zaldavan.sword.monitor.runtime.event;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信报警事件
 */
public class SwordSmsAlarmEvent extends AbsSwordAlarmEvent {
	private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordSmsAlarmEvent.class);
	private String collectionName = "SwordAlarmSms";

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
		// Any field left unset is written as null; targetList is held but not put into the map.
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
	 * This changes the destination only for fire calls made afterwards, since fire reads the field
	 * each time.
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	@Override
	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}

}
