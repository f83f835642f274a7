/*
 * Records one run of a job: its name and group, the fire times, when the service started and
 * ended, the service called, any error text and the amount achieved. Most fields have only setters
 * and are read out only through toString, and the owning job is attached through setJobInfo.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import java.util.Date;

/**
 * @description 任务运行日志
 */
public class SwordJobLogInfo implements ISwordJobLogInfo {

	private static final long serialVersionUID = 7853305284196826712L;

	/**
	 * jobLogId has no getter, so like the date, service, exception and achieved fields, it is
	 * visible only through toString.
	 */
	private String jobLogId;
	private String jobName;
	private String jobGroup;
	private Date fireDate;
	private Date nextFireDate;
	private Date serviceStartDate;
	private Date serviceEndDate;
	/** 调用的服务（或存储过程）名称 */
	private String service;
	/** 运行异常信息 */
	private String exception;
	/** 达成量 */
	private Long achieved;
	/** 日志所属的任务信息 */
	private ISwordJobInfo jobInfo;

	public void setJobLogId(String jobLogId) {
		this.jobLogId = jobLogId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public void setFireDate(Date fireDate) {
		this.fireDate = fireDate;
	}

	public void setNextFireDate(Date nextFireDate) {
		this.nextFireDate = nextFireDate;
	}

	public void setServiceStartDate(Date serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	public void setServiceEndDate(Date serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public void setAchieved(Long achieved) {
		this.achieved = achieved;
	}

	public void setJobInfo(ISwordJobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}

	@Override
	public String toString() {
		// Fields are printed in a fixed order, and each null value prints as "null".
		StringBuilder str = new StringBuilder();
		str.append("任务日志:[jobLogId: ").append(jobLogId);
		str.append(", jobName: ").append(jobName);
		str.append(", jobGroup: ").append(jobGroup);
		str.append(", fireDate: ").append(fireDate);
		str.append(", nextFireDate: ").append(nextFireDate);
		str.append(", serviceStartDate: ").append(serviceStartDate);
		str.append(", serviceEndDate: ").append(serviceEndDate);
		str.append(", service: ").append(service);
		str.append(", exception: ").append(exception);
		str.append(", achieved: ").append(achieved);
		// When the job is an AbsSwordJobInfo subclass, its full job text, such as "任务信息:[...]", is
		// nested inside this log text; a null job prints "null".
		str.append(", ").append(jobInfo);
		str.append("]");
		return str.toString();
	}
}
