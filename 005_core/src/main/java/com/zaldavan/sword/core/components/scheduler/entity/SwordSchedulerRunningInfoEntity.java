/*
 * JPA entity for table sword_scheduler_running_info, holding run counters and timestamps for a
 * job, keyed by job_id. SwordJobProxy creates an instance carrying only the job id and passes it
 * to the saveAfterJobStatus service. The accessors below simply read and write the mapped fields.
 */
package com.zaldavan.sword.core.components.scheduler.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sword_scheduler_running_info")
public class SwordSchedulerRunningInfoEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = -3942760922479438644L;
	
	/**
	 * job_id is the primary key, so a job has at most one running-info row.
	 */
	@Id
	@Column(name="job_id")
	private String jobId;
	
	/**
	 * The int counters start at 0 on a new instance and can never be null, unlike the Timestamp
	 * fields, which stay null until set.
	 */
	@Column(name="completed_failure_counts")
	private int completedFailureCounts;// 完成失败次数
	
	@Column(name="completed_success_counts")
	private int completedSuccessCounts;// 完成成功次数
	
	@Column(name="execute_counts")
	private int executeCounts;// 执行次数
	
	@Column(name="finished_time")
	private Timestamp finishedTime;// 完成时间
	
	@Column(name="first_execute_time")
	private Timestamp firstExecuteTime;// 首次执行时间
	
	@Column(name="last_execute_time")
	private Timestamp lastExecuteTime;// 开始最后一次执行任务的时间

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getCompletedFailureCounts() {
		return this.completedFailureCounts;
	}

	public void setCompletedFailureCounts(int completedFailureCounts) {
		this.completedFailureCounts = completedFailureCounts;
	}

	public int getCompletedSuccessCounts() {
		return this.completedSuccessCounts;
	}

	public void setCompletedSuccessCounts(int completedSuccessCounts) {
		this.completedSuccessCounts = completedSuccessCounts;
	}

	public int getExecuteCounts() {
		return this.executeCounts;
	}

	public void setExecuteCounts(int executeCounts) {
		this.executeCounts = executeCounts;
	}

	public Timestamp getFinishedTime() {
		return this.finishedTime;
	}

	public void setFinishedTime(Timestamp finishedTime) {
		this.finishedTime = finishedTime;
	}

	public Timestamp getFirstExecuteTime() {
		return this.firstExecuteTime;
	}

	public void setFirstExecuteTime(Timestamp firstExecuteTime) {
		this.firstExecuteTime = firstExecuteTime;
	}

	public Timestamp getLastExecuteTime() {
		return this.lastExecuteTime;
	}

	public void setLastExecuteTime(Timestamp lastExecuteTime) {
		this.lastExecuteTime = lastExecuteTime;
	}
}
