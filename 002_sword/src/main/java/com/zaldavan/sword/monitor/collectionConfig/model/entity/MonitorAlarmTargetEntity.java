/*
 * JPA entity for monitor_alarm_target, linking one target string to an alarm way through
 * alarm_way_uuid.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 告警方式的告警目标实体类
 */
@Entity
@Table(name = "monitor_alarm_target")
public class MonitorAlarmTargetEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each new instance gets a random 36-character hyphenated UUID as its key, and JPA loading or
	 * setUuid can overwrite it. This form differs from the 32-character ids made by UUIDGenarator.
	 */
	@Id
	private String uuid = UUID.randomUUID().toString();
	@Column(name = "alarm_way_uuid")
	private String alarmWayUuid;
	private String target;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAlarmWayUuid() {
		return alarmWayUuid;
	}

	public void setAlarmWayUuid(String alarmWayUuid) {
		this.alarmWayUuid = alarmWayUuid;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
