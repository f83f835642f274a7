/*
 * Base class for job triggers that holds every time field any trigger type might need, as strings,
 * plus the interval, repeat and delay settings. type and delay have getters but no setters here,
 * so a subclass sets type in its constructor and may expose delay itself. parserExpression does
 * nothing by default and is overridden only where an expression applies.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * @description 任务触发器基类，保存各类触发器的时间字段
 */
public abstract class AbsSwordJobTrigger implements ISwordJobTrigger {

	private static final long serialVersionUID = -3437529624146734517L;

	protected String second;
	protected String minute;
	protected String hour;
	protected String day;
	protected String month;
	protected String week;
	protected String year;
	/**
	 * A code with no public setter; for example, SwordJobDelayTrigger sets "3" in its constructor.
	 */
	protected String type;
	protected String intervalType;
	/**
	 * These are Integer rather than int, so null can mark a setting that was never set, apart from
	 * 0.
	 */
	protected Integer intervalValue;
	protected Integer repeatCount;
	/** 延迟秒数 */
	protected int delay;

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getType() {
		return type;
	}

	public String getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(String intervalType) {
		this.intervalType = intervalType;
	}

	public Integer getIntervalValue() {
		return intervalValue;
	}

	public void setIntervalValue(Integer intervalValue) {
		this.intervalValue = intervalValue;
	}

	public Integer getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(Integer repeatCount) {
		this.repeatCount = repeatCount;
	}

	/**
	 * Returns 0 unless a subclass has set delay, and 0 means an immediate run for the delay
	 * trigger.
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * 只有cron类型的触发器有表达式，其它类型不解析
	 */
	public void parserExpression(String expression) throws SwordBaseCheckedException {
	}
}
