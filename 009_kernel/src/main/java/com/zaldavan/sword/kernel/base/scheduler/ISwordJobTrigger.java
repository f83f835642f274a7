package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Serializable;

/**
 * Type codes are strings, "1" for cron and "2" for simple interval. The interval unit is "h", "m"
 * or "s". Implementations are Serializable, so each one declares its own serialVersionUID.
 */
public interface ISwordJobTrigger extends Serializable {

	/** cron表达式 */
	public final static String TYPE_CRON_EXPRESSION = "1";

	/** 简单间隔触发 */
	public final static String TYPE_SIMPLE = "2";

	/** 小时 */
	public final static String TYPE_SIMPLE_HOURE = "h";
	/** 分钟 */
	public final static String TYPE_SIMPLE_MINUTE = "m";
	/** 秒 */
	public final static String TYPE_SIMPLE_SECOND = "s";
	
	/**
	 * 获取秒
	 */
	String getSecond();

	/**
	 * 获取分钟
	 */
	String getMinute();

	/**
	 * 获取 时
	 */
	String getHour();

	/**
	 * 获取日
	 */
	String getDay();

	/**
	 * 获取月
	 */
	String getMonth();

	/**
	 * 获取周
	 */
	String getWeek();

	/**
	 * 获取年
	 */
	String getYear();

	/**
	 * 获取任务类型
	 */
	String getType();

	/**
	 * 获取执行类型
	 * h 小时
	 * m 分钟
	 * s 秒
	 */
	String getIntervalType();

	/**
	 * 获取间隔
	 */
	Integer getIntervalValue();
	
	/**
	 * 执行次数
	 * -1  无限次数
	 */
	Integer getRepeatCount();

	/**
	 * 延迟秒数（延迟触发），0 为立即执行
	 */
	int getDelay();

	/**
	 * 根据表达式设置
	 */
	void parserExpression(String expression) throws SwordBaseCheckedException;
}
