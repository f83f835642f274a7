/*
 * Maps one scheduler log record onto the sword_scheduler_log table through JPA annotations.
 * Callers fill the job id, status, message and time through the setters, and Hibernate supplies
 * the key when the row is saved.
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
 * One row per job run event in sword_scheduler_log (before run, after success, after failure).
 */
@Entity
@Table(name="sword_scheduler_log")
public class SwordSchedulerLogEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = -6042374527806128430L;

	/**
	 * No setter exists for logId. Hibernate's uuid generator fills it with a generated hex string
	 * on first persist, so new instances carry null here.
	 */
	@Id
	@GeneratedValue(generator="uuid")
	@GenericGenerator(name="uuid", strategy="uuid")
	@Column(name="log_id")
	private String logId;

	@Column(name="job_id")
	private String jobId;

	@Column(name="job_status")
	private String jobStatus;// beforeEXE / SuccesAfterEXE / FailueAfterEXE

	@Column(name="message")
	private String message;

	/**
	 * This is never stamped automatically and stays null unless a caller sets it.
	 */
	@Column(name="create_time")
	private Timestamp createTime;

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
