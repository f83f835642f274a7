/*
 * Holds the filter values for a log search: a time window, a level, a module name, an exception
 * code and message text, all kept as strings.
 */
package com.zaldavan.sword.monitor.log.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 日志查询条件
 */
public class LogQueryVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The time bounds are text, so no format is checked here, and nothing checks that the start
	 * comes before the end.
	 */
	private String searchStartTime;
	private String searchEndTime;
	private String level;
	private String moduleName;
	/**
	 * swordExCode is a String here, although SwordLogEntity stores it as an Integer, so a numeric
	 * match needs a conversion.
	 */
	private String swordExCode;
	private String msg;

	public String getSearchStartTime() {
		return searchStartTime;
	}

	public void setSearchStartTime(String searchStartTime) {
		this.searchStartTime = searchStartTime;
	}

	public String getSearchEndTime() {
		return searchEndTime;
	}

	public void setSearchEndTime(String searchEndTime) {
		this.searchEndTime = searchEndTime;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSwordExCode() {
		return swordExCode;
	}

	public void setSwordExCode(String swordExCode) {
		this.swordExCode = swordExCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
