/*
 * JPA entity for monitor_alarm_way rows, each giving one alarm way for a metric name.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 指标告警方式实体类（新建时即带uuid，告警目标引用它）
 */
@Entity
@Table(name = "monitor_alarm_way")
public class MonitorAlarmWayEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The field initializer assigns a random hyphenated UUID when the object is constructed. The
	 * key is therefore known before saving, and targets can be built against it straight away.
	 */
	@Id
	private String uuid = UUID.randomUUID().toString();
	private String itemname;
	private String way;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}
}
