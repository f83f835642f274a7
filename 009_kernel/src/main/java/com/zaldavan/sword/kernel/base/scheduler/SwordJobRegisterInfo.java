package com.zaldavan.sword.kernel.base.scheduler;

import java.util.Date;
import java.util.Map;

/**
 * @description 服务任务注册信息
 */
public class SwordJobRegisterInfo implements ISwordJobRegisterInfo {

	private static final long serialVersionUID = 2467416359316327791L;

	private String jobId;
	private String jobName;
	private String jobGroup;
	private ISwordJobTrigger jobTrigger;
	private String serviceName;
	private Map<String, String> serviceParams;
	private String description;
	private Date registerDate;
	private String userID;
	private String orgID;
	private long workload;
	private Date startEffectiveDate;
	private Date endEffectiveDate;
	private Date activeDate;
	/** 任务状态：正常、暂停、取消、完成 */
	private boolean normal;
	private boolean pause;
	private boolean cancel;
	private boolean complete;

	public void setJobId(String jobId) {
		this.jobId = jobId;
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

	public ISwordJobTrigger getJobTrigger() {
		return jobTrigger;
	}

	public void setJobTrigger(ISwordJobTrigger jobTrigger) {
		this.jobTrigger = jobTrigger;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Map<String, String> getServiceParams() {
		return serviceParams;
	}

	/**
	 * 服务参数，反序列化得到的Map也可直接设置
	 */
	@SuppressWarnings("unchecked")
	public void setServiceParams(Map<String, ?> serviceParams) {
		this.serviceParams = (Map<String, String>) serviceParams;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public long getWorkload() {
		return workload;
	}

	public void setWorkload(long workload) {
		this.workload = workload;
	}

	public Date getStartEffectiveDate() {
		return startEffectiveDate;
	}

	public void setStartEffectiveDate(Date startEffectiveDate) {
		this.startEffectiveDate = startEffectiveDate;
	}

	public Date getEndEffectiveDate() {
		return endEffectiveDate;
	}

	public void setEndEffectiveDate(Date endEffectiveDate) {
		this.endEffectiveDate = endEffectiveDate;
	}

	public Date getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(Date activeDate) {
		this.activeDate = activeDate;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("任务信息:[jobId: ").append(jobId);
		str.append(", jobName: ").append(jobName);
		str.append(", jobGroup: ").append(jobGroup);
		str.append(", serviceName: ").append(serviceName);
		str.append(", serviceParams: ").append(serviceParams);
		str.append(", description: ").append(description);
		str.append(", userID: ").append(userID);
		str.append(", orgID: ").append(orgID);
		str.append(", workload: ").append(workload);
		str.append(", registerDate: ").append(registerDate);
		str.append(", startEffectiveDate: ").append(startEffectiveDate);
		str.append(", endEffectiveDate: ").append(endEffectiveDate);
		str.append(", activeDate: ").append(activeDate);
		str.append(", normal: ").append(normal);
		str.append(", pause: ").append(pause);
		str.append(", cancel: ").append(cancel);
		str.append(", complete: ").append(complete);
		str.append(", ").append(jobTrigger);
		str.append("]");
		return str.toString();
	}
}
