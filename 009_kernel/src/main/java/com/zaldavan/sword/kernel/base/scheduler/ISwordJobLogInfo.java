package com.zaldavan.sword.kernel.base.scheduler;

import java.io.Serializable;

/**
 * @description 任务运行日志接口类
 */
public interface ISwordJobLogInfo extends Serializable {

	/**
	 * 获取任务名称
	 */
	String getJobName();

	/**
	 * 获取任务组名
	 */
	String getJobGroup();

	/**
	 * 设置日志所属的任务信息
	 */
	void setJobInfo(ISwordJobInfo jobInfo);
}
