package com.zaldavan.sword.kernel.base.scheduler;

import java.util.Date;
import java.util.List;

/**
 * @description 存储过程任务信息
 */
public class SwordProcedureJob implements ISwordProcedureJob {

	private static final long serialVersionUID = -6049233604877851723L;

	private String jobId;
	private String jobName;
	private String jobGroup;
	private ISwordJobTrigger jobTrigger;
	private String procedureName;
	private List<?> procedureParameterList;
	private String dataSource;
	private String description;
	private Date registerDate;
	private String userID;
	private String orgID;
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

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public List<?> getProcedureParameterList() {
		return procedureParameterList;
	}

	public void setProcedureParameterList(List<?> procedureParameterList) {
		this.procedureParameterList = procedureParameterList;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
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

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("任务信息(存储过程):[jobId: ").append(jobId);
		str.append(", jobName: ").append(jobName);
		str.append(", jobGroup: ").append(jobGroup);
		str.append(", procedureName: ").append(procedureName);
		str.append(", procedureParameterList: ").append(procedureParameterList);
		str.append(", dataSource: ").append(dataSource);
		str.append(", description: ").append(description);
		str.append(", userID: ").append(userID);
		str.append(", orgID: ").append(orgID);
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
