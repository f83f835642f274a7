/*
 * Carries one metric's combined collection and alarm settings: whether and how often it is
 * collected, its scheduled job, and when and to whom alarms go. The constructor seeds the identity
 * fields from a CollectionItemEnum, and all other fields are filled through setters afterwards.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.vo;

import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 指标采集配置信息类，包括采集信息和告警信息
 * 
 */
public class CollectionConfig implements Serializable{

	/**
	 * 是否启用告警
	 */
	private boolean alarmEnable;
	
	/**
	 * 告警方式与目标的对照信息
	 */
	private Map<AlarmWayEnum,List<AlarmTargetVo>> alarmWayAndTargetMap = null;
	
	/**
	 * 阀值信息
	 */
	private Double threshold;
	
	/**
	 * 判断符，大于、小于、等于
	 */
	private OperatorEnum operator;
	
	/**
	 * 指标名称，查找的key
	 */
	private CollectionItemEnum name;
	
	/**
	 * 指标描述
	 */
	private String desc;
	
	/**
	 * 指标采集执行频率，单位为秒
	 */
	private int freq;
	
	/**
	 * 事件源的数据key，用于获取事件源采集的值
	 */
	private String enumKey;
	
	/**
	 * 是否开启采集
	 */
	private boolean collectEnable;
	
	/**
	 * job调度Id
	 */
	private String scheduleId;
	
	/**
	 * item must be non-null. name, desc and enumKey are copied from it, while alarmEnable and
	 * collectEnable start false, freq starts at 0, and threshold, operator and the way map start
	 * null.
	 */
	public CollectionConfig(CollectionItemEnum item) {
		this.setName(item);
		this.setDesc(item.getDesc());
		this.setEnumKey(item.getKey());
	}
	
	/**
	 * enumKey equals the item's key, which is the value getCollectionItemEnum accepts to find the
	 * constant again.
	 */
	public String getEnumKey() {
		return enumKey;
	}

	public void setEnumKey(String enumKey) {
		this.enumKey = enumKey;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public boolean isAlarmEnable() {
		return alarmEnable;
	}

	public void setAlarmEnable(boolean alarmEnable) {
		this.alarmEnable = alarmEnable;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller show in this config. It is null
	 * until set.
	 */
	public Map<AlarmWayEnum, List<AlarmTargetVo>> getAlarmWayAndTargetMap() {
		return alarmWayAndTargetMap;
	}

	public void setAlarmWayAndTargetMap(Map<AlarmWayEnum, List<AlarmTargetVo>> alarmWayAndTargetMap) {
		this.alarmWayAndTargetMap = alarmWayAndTargetMap;
	}

	/**
	 * Threshold is a boxed Double, so null means no threshold was set, and unboxing it would
	 * throw.
	 */
	public Double getThreshold() {
		return threshold;
	}
	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}
	public OperatorEnum getOperator() {
		return operator;
	}
	public void setOperator(OperatorEnum operator) {
		this.operator = operator;
	}
	public CollectionItemEnum getName() {
		return name;
	}
	public void setName(CollectionItemEnum name) {
		this.name = name;
	}
	public int getFreq() {
		return freq;
	}
	public void setFreq(int freq) {
		this.freq = freq;
	}
	public boolean isCollectEnable() {
		return collectEnable;
	}
	public void setCollectEnable(boolean collectEnable) {
		this.collectEnable = collectEnable;
	}
}
