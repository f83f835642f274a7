/*
 * JPA entity for monitor_alarm_setting rows, one per metric name, each holding an enable flag, a
 * comparison operator and a numeric threshold.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 指标告警设置实体类：指标名称、是否告警、运算符、阈值
 */
@Entity
@Table(name = "monitor_alarm_setting")
public class MonitorAlarmSettingEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * itemname is the primary key, so saving a second setting with the same name addresses the
	 * same row.
	 */
	@Id
	private String itemname;
	private String enable;
	private String operator;
	/**
	 * threshold is a boxed Double, so it may be null when no limit is stored.
	 */
	private Double threshold;

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Double getThreshold() {
		return threshold;
	}

	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}
}
