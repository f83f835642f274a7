/*
 * Lists the alarm delivery ways. getAlarmWayEnum maps an exact, case-sensitive name to its
 * constant and returns null for null or unknown input, so mail yields null.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.vo;

/**
 * 告警方式枚举类
 */
public enum AlarmWayEnum {
	LOG("LOG"),
	MAIL("MAIL"),
	SMS("SMS")
	;
	
	private String name;
	
	AlarmWayEnum(String name){
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	
	public static AlarmWayEnum getAlarmWayEnum(String way) {
		if(way == null)
			return null;
		switch (way) {
		case "LOG":
			return AlarmWayEnum.LOG;
		case "MAIL":
			return AlarmWayEnum.MAIL;
		case "SMS":
			return AlarmWayEnum.SMS;
		default:
			return null;
		}
	}
	
}
