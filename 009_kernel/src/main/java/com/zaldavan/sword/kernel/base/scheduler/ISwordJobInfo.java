package com.zaldavan.sword.kernel.base.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * @description 任务信息接口类，服务任务与存储过程任务共用
 */
public interface ISwordJobInfo extends Serializable {

	/**
	 * 设置任务ID（注册成功后回写）
	 */
	void setJobId(String jobId);

	/**
	 * 获取任务名称
	 */
	String getJobName();

	/**
	 * 获取任务组名
	 */
	String getJobGroup();

	/**
	 * 获取任务触发器
	 */
	ISwordJobTrigger getJobTrigger();

	/**
	 * 有效开始日期
	 */
	Date getStartEffectiveDate();

	/**
	 * 有效结束日期
	 */
	Date getEndEffectiveDate();

	/**
	 * 获取任务描述
	 */
	String getDescription();

	/**
	 * 操作人ID
	 */
	String getUserID();

	/**
	 * 组织机构ID
	 */
	String getOrgID();

	/**
	 * 获取激活日期
	 */
	Date getActiveDate();

	/**
	 * 注册日期（创建日期）
	 */
	Date getRegisterDate();
}
