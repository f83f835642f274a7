/*
 * Exposes scheduler operations for management through JMX. Most calls go through
 * SwordSchedulerUtils, while the running-job list and the log-clear change go to the manager found
 * through getSwordSchedulerManager. The query methods render a job with toString and return null
 * when no job matches.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.base.scheduler.ISwordSchedulerManagerMXBean;
import com.zaldavan.sword.kernel.utils.SwordSchedulerUtils;

public class SwordSchedulerManagerMXBean implements ISwordSchedulerManagerMXBean{

	public Boolean pauseJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.pauseJob(jobName, jobGroup);
	}

	public String queryCurrentExecutingJobList()
			throws SwordBaseCheckedException {
		// Fails with a null dereference if no manager is registered under the current component
		// name.
		return SwordSchedulerManager.getSwordSchedulerManager().queryCurrentExecutingJobList();
	}

	public String queryJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		ISwordJobRegisterInfo job = SwordSchedulerUtils.findJob(jobName, jobGroup);
		return job != null ? job.toString() : null;
	}
	
	public String queryJobById(String jobId) throws SwordBaseCheckedException {
		ISwordJobRegisterInfo job = SwordSchedulerUtils.findJobById(jobId);
		return job != null ? job.toString() : null;
	}

	public Boolean resumeJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.resumeJob(jobName, jobGroup);
	}

	public Boolean unregisterJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.unregisterJob(jobName, jobGroup);
	}
	
	/**
	 * Converts the numbers to the inner manager's string form. For example keepDay 7, hour 2 and
	 * minute 5 become "7" and "2:5", since the minute is not zero-padded. This needs
	 * platformStarted to have created the inner job manager.
	 */
	public Boolean changeJobLogClearTime(int keepDay, int hour, int minute) throws SwordBaseCheckedException {
		return SwordSchedulerManager.getSwordSchedulerManager().
				getInnerJobManager().registerLogClearJob(keepDay + "", 
						hour + ":" + minute);
	}

	public Boolean pauseProcedureJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.pauseProcedureJob(jobName, jobGroup);
	}

	public String queryProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		ISwordProcedureJob job = SwordSchedulerUtils.findProcedureJob(jobName, jobGroup);
		return job != null ? job.toString() : null;
	}
	
	public String queryProcedureJobById(String jobId) throws SwordBaseCheckedException {
		ISwordProcedureJob job = SwordSchedulerUtils.findProcedureJobById(jobId);
		return job != null ? job.toString() : null;
	}

	public Boolean resumeProcedureJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.resumeProcedureJob(jobName, jobGroup);
	}

	public Boolean unregisterProcedureJob(String jobName, String jobGroup)
			throws SwordBaseCheckedException {
		return SwordSchedulerUtils.unregisterProcedureJob(jobName, jobGroup);
	}

}
