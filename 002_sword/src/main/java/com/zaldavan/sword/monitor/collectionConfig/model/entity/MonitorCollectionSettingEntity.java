/*
 * JPA entity mapped to table monitor_collection_setting, with one row per metric name because name
 * is the id. It stores whether collection is enabled as a string flag that defaults to N, the run
 * frequency, which defaults to 60, and the scheduled job id in column schedule_id. The other
 * fields use default column names.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 指标采集配置实体类
 */
@Entity
@Table(name = "monitor_collection_setting")
public class MonitorCollectionSettingEntity extends AbsPersistObject implements Serializable{

	private static final long serialVersionUID = 1L;

	//采集指标名称
	@Id
	private String name;
	//是否开启采集
	private String enable = "N";
	//采集任务执行频率
	private int freq = 60;
	//采集任务定时任务Id
	@Column(name="schedule_id")
	private String scheduleId;

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getEnable() {
		return enable;
	}
	
	public void setEnable(String enable) {
		this.enable = enable;
	}
	
	public int getFreq() {
		return freq;
	}
	
	public void setFreq(int freq) {
		this.freq = freq;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}
	
}
