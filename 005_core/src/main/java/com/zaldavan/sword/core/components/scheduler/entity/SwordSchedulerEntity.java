/*
 * Maps one scheduler job to one row of sword_scheduler, with a plain field and accessor for each
 * column. jobId is filled by Hibernate's "uuid" generator when the entity is persisted, so callers
 * leave it unset on new jobs. createTime is a Timestamp that the caller must set; no default is
 * applied here.
 */
package com.zaldavan.sword.core.components.scheduler.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One row per registered job in sword_scheduler; the job id is generated on insert.
 */
@Entity
@Table(name="sword_scheduler")
public class SwordSchedulerEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 2416790516354587265L;

	@Id
	@GeneratedValue(generator="uuid")
	@GenericGenerator(name="uuid", strategy="uuid")
	@Column(name="job_id")
	private String jobId;

	@Column(name="job_name")
	private String jobName;

	@Column(name="group_name")
	private String groupName;

	@Column(name="description")
	private String description;

	@Column(name="class_name")
	private String className;// 任务类名

	@Column(name="user_id")
	private String userId;

	@Column(name="org_id")
	private String orgId;

	@Column(name="creator")
	private String creator;

	@Column(name="create_time")
	private Timestamp createTime;

	@Column(name="job_status")
	private String jobStatus;// RUNNING / UNREGISTER

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCreator() {
		return this.creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Timestamp getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
}
