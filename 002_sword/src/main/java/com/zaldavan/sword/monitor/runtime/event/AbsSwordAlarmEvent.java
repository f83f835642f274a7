package com.zaldavan.sword.monitor.runtime.event;

import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;

import java.util.List;

/**
 * 报警事件基类
 */
public abstract class AbsSwordAlarmEvent implements ISwordEvent {

	/**
	 * 告警时间
	 */
	protected Long time = null;
	/**
	 * 告警内容
	 */
	protected String msg = null;
	/**
	 * 主机名称
	 */
	protected String server = null;
	/**
	 * 目标服务器名称
	 */
	protected String targetServer = null;
	/**
	 * 报警目标列表
	 */
	protected List<AlarmTargetVo> targetList = null;

	/**
	 * 设置告警目标列表
	 * 
	 * @param targetList
	 */
	public abstract void setTargetList(List<AlarmTargetVo> targetList);

	/**
	 * 设置告警内容
	 * 
	 * @param msg
	 */
	public abstract void setMsg(String msg);

	/**
	 * 设置主机名称
	 * 
	 * @param server
	 */
	public abstract void setServer(String server);

	/**
	 * 设置目标服务器名称
	 * 
	 * @param server
	 */
	public abstract void setTargetServer(String server);

	/**
	 * 设置告警时间
	 * 
	 * @param time
	 */
	public abstract void setTime(Long time);

	/**
	 * 触发报警
	 */
	public abstract void fire();

}
