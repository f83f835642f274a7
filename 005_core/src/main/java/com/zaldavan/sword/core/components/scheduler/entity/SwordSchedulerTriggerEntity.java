/*
 * Maps a job's schedule onto sword_scheduler_trigger. The key is the job id with no generator, so
 * each job has at most one row and the caller must set the id before saving. The same row holds
 * the cron text beside the interval, unit, repeat count, auto-resume flag and effective window.
 */
package com.zaldavan.sword.core.components.scheduler.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One trigger row per job in sword_scheduler_trigger: a cron expression, or an interval with unit
 * and repeat count.
 */
@Entity
@Table(name="sword_scheduler_trigger")
public class SwordSchedulerTriggerEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = -1270153617786925343L;

	@Id
	@Column(name="job_id")
	private String jobId;

	@Column(name="cron_expression")
	private String cronExpression;

	/**
	 * This is a primitive int, so a new instance holds 0 until set.
	 */
	@Column(name="interval_time")
	private int intervalTime;

	@Column(name="interval_unit")
	private String intervalUnit;// H / M / S

	/**
	 * This is also primitive, so an unset count reads as 0. How 0 is interpreted is left to
	 * whatever builds the Quartz trigger from this row.
	 */
	@Column(name="repeat_count")
	private int repeatCount;

	@Column(name="is_auto_resume")
	private String isAutoResume;// Y / N

	/**
	 * The effective window can be written through this class but not read: setters exist, getters
	 * do not.
	 */
	@Column(name="start_effevtive_time")
	private Timestamp startEffevtiveTime;

	@Column(name="end_effevtive_time")
	private Timestamp endEffevtiveTime;

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getCronExpression() {
		return this.cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public int getIntervalTime() {
		return this.intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getIntervalUnit() {
		return this.intervalUnit;
	}

	public void setIntervalUnit(String intervalUnit) {
		this.intervalUnit = intervalUnit;
	}

	public int getRepeatCount() {
		return this.repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public String getIsAutoResume() {
		return this.isAutoResume;
	}

	public void setIsAutoResume(String isAutoResume) {
		this.isAutoResume = isAutoResume;
	}

	public void setStartEffevtiveTime(Timestamp startEffevtiveTime) {
		this.startEffevtiveTime = startEffevtiveTime;
	}

	public void setEndEffevtiveTime(Timestamp endEffevtiveTime) {
		this.endEffevtiveTime = endEffevtiveTime;
	}
}
