/*
 * Keeps the fields shared by service jobs and stored-procedure jobs: identity, trigger, owner,
 * dates and four status flags. Subclasses add their own fields and build their text through
 * toString(title, targetFields, ownerFields), which places those fragments at fixed points between
 * the shared fields.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import java.util.Date;

/**
 * @description 任务信息：服务任务和存储过程任务共有的属性
 */
public abstract class AbsSwordJobInfo implements ISwordJobInfo {

	private static final long serialVersionUID = 5129870215633840121L;

	/**
	 * jobId has only a setter, which the interface uses to write the id back after registration;
	 * the id is read out only in toString.
	 */
	private String jobId;
	private String jobName;
	private String jobGroup;
	private ISwordJobTrigger jobTrigger;
	private String description;
	private Date registerDate;
	private String userID;
	private String orgID;
	private Date startEffectiveDate;
	private Date endEffectiveDate;
	private Date activeDate;
	/** 任务状态：正常、暂停、取消、完成 */
	private boolean normal;
	/**
	 * The four flags are set independently, and nothing here keeps more than one of them from
	 * being true; they are read only by toString.
	 */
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

	/**
	 * 任务信息文本：标题、任务标识，其后是任务目标的属性(targetFields)、描述与归属、登记人的属性(ownerFields)、
	 * 日期、状态和触发器
	 */
	protected String toString(String title, String targetFields, String ownerFields) {
		// Each fragment is appended raw, so it must begin with its own ", " separator. An empty
		// string adds nothing, and null shows up as "null". For example, the procedure job passes
		// "" as ownerFields, so registerDate follows orgID directly.
		StringBuilder str = new StringBuilder();
		str.append(title).append(":[jobId: ").append(jobId);
		str.append(", jobName: ").append(jobName);
		str.append(", jobGroup: ").append(jobGroup);
		str.append(targetFields);
		str.append(", description: ").append(description);
		str.append(", userID: ").append(userID);
		str.append(", orgID: ").append(orgID);
		str.append(ownerFields);
		str.append(", registerDate: ").append(registerDate);
		str.append(", startEffectiveDate: ").append(startEffectiveDate);
		str.append(", endEffectiveDate: ").append(endEffectiveDate);
		str.append(", activeDate: ").append(activeDate);
		str.append(", normal: ").append(normal);
		str.append(", pause: ").append(pause);
		str.append(", cancel: ").append(cancel);
		str.append(", complete: ").append(complete);
		// The trigger is appended through its own toString; a null trigger prints as "null".
		str.append(", ").append(jobTrigger);
		str.append("]");
		return str.toString();
	}
}
