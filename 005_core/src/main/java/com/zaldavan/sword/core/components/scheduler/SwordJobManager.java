/*
 * Thin layer over a Quartz Scheduler that registers, removes, looks up, pauses and resumes jobs by
 * name and group. Every method catches SchedulerException, logs it and returns a fallback instead
 * of throwing: null, false, or the list built so far. Lookups return the ISwordJobInfo kept in
 * each job's data map under SwordJobProxy.KEY_SWORD_JOB_INFO.
 */
package com.zaldavan.sword.core.components.scheduler;

import com.zaldavan.sword.core.components.scheduler.job.SwordJobProxy;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

public class SwordJobManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordJobManager.class);
	
	private Scheduler scheduler;
	
	/**
	 * Package-private: instances are made by SwordSchedulerComponentManager after its scheduler
	 * has started.
	 */
	SwordJobManager(Scheduler scheduler){
		this.scheduler = scheduler;
	}
	/**
	 *注册作业，始终返回null
	 * @throws SwordBaseCheckedException
	 */
	public ISwordJobInfo registerJob(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException{
		// Failures from building the detail and trigger are not caught here, unlike scheduling
		// failures, which are only logged.
		JobDetail jobDetail = jobInfo.createJobDetail();
		ISwordJobTrigger swordTrigger = jobInfo.getJobTrigger();
		Trigger jobTrigger = swordTrigger.createJobTrigger(jobInfo);
		Date firstDate = null;
		try {
			// scheduleJob stores the job with its trigger and returns the first fire time.
			firstDate = scheduler.scheduleJob(jobDetail, jobTrigger);
			log.debug("作业信息："+jobInfo.toString()+"  "+"任务作业已经启动，第一次执行时间预计为："+firstDate.toString());
		} catch (SchedulerException e) {
			log.error("注册作业失败", e);
		}
	
		return null;
	}
	
	/**
	 * 注销作业
	 */
	public Boolean unregisterJob(String jobName, String jobGroup) {
		boolean result = false;
		try {
			// Returns false both when no job has that key and when deletion throws.
			result = scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));
		} catch (SchedulerException e) {
			log.error("注销作业失败", e);
		}
		return result;
	}
	
	/**
	 * 查找作业
	 */
	public ISwordJobInfo findJob(String jobName, String jobGroup) {
		ISwordJobInfo jobInfo = null;
		try {
			JobDetail jobDetail = scheduler.getJobDetail(JobKey.jobKey(jobName, jobGroup));
			if (jobDetail != null) {
				// Null if the job is unknown or its data map has no entry under that key.
				jobInfo = (ISwordJobInfo) jobDetail.getJobDataMap().get(SwordJobProxy.KEY_SWORD_JOB_INFO);
			}
		} catch (SchedulerException e) {
			log.error("查找作业失败", e);
		}
		return jobInfo;
	}
	
	/**
	 * 暂停作业
	 */
	public Boolean pauseJob(String jobName, String jobGroup) {
		// True only means no exception was thrown.
		try {
			scheduler.pauseJob(JobKey.jobKey(jobName, jobGroup));
			return true;
		} catch (SchedulerException e) {
			log.error("暂停作业失败", e);
			return false;
		}
	}
	
	/**
	 * 恢复作业
	 */
	public Boolean resumeJob(String jobName, String jobGroup) {
		try {
			scheduler.resumeJob(JobKey.jobKey(jobName, jobGroup));
			return true;
		} catch (SchedulerException e) {
			log.error("恢复作业失败", e);
			return false;
		}
	}
	
	/**
	 * 查询所有的任务组
	 */
	public List<String> getJobGroupNames() {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<String> results = null;
		try {
			results = scheduler.getJobGroupNames();
		} catch (SchedulerException e) {
			log.error("查询所有的任务组失败", e);
		}
		return results;
	}
	
	/**
	 * 按组查询该组下注册的所有任务
	 */
	public List<ISwordJobInfo> findJobsByGroupName(String group){
		GroupMatcher<JobKey> matcher = GroupMatcher.jobGroupEquals(group);
		Set<JobKey> jobKeySet = null;
		List<ISwordJobInfo> resultsList = new ArrayList<ISwordJobInfo>();
		try {
			// Each job in the group is looked up again to read its stored info; if a lookup
			// throws, the infos gathered before it are returned.
			jobKeySet = scheduler.getJobKeys(matcher);
			for(JobKey jobKey:jobKeySet) {
				JobDetail jobDetail = scheduler.getJobDetail(jobKey);
				ISwordJobInfo jobInfo = (ISwordJobInfo) jobDetail.getJobDataMap().get(SwordJobProxy.KEY_SWORD_JOB_INFO);
				resultsList.add(jobInfo);
			}
			return resultsList;
		} catch (SchedulerException e) {
			log.error("按组查询该组下注册的所有任务失败", e);
		}
		return resultsList;
	}
}
