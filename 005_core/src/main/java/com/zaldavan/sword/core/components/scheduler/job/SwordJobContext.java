/*
 * Snapshot of a job definition's parameters, user, organisation and id, copied into public fields
 * at construction and read through getters by the job body.
 */
package com.zaldavan.sword.core.components.scheduler.job;

import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;

import java.util.Map;

/**
 * 任务的上下文。 <br>
 * 包括任务执行所需要的信息：
 * <ul>
 * 	<li>jobParams : 任务执行所需的参数</li>
 * 	<li>userId : 任务定义中的用户</li>
 * 	<li>orgId: 任务定义中的机构</li>
 * 	<li>jobId: 此任务的唯一键</li>
 * </ul>
 * 
 */
public class SwordJobContext {
	public Map<String, String> jobParams = null;
	public String userId = null;
	public String orgId = null;
	public String jobId = null;

	/**
	 * Each value is read once, when the context is built; SwordJobProxy builds a fresh context for
	 * every run.
	 */
	public SwordJobContext(ISwordJobDefInfo jobDefInfo) {
		this.jobParams = jobDefInfo.getJobParams();
		this.userId = jobDefInfo.getUserID();
		this.orgId = jobDefInfo.getOrgID();
		this.jobId = jobDefInfo.getJobId();
	}

	public Map<String, String> getJobParams() {
		return this.jobParams;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public String getJobId() {
		return this.jobId;
	}
}
