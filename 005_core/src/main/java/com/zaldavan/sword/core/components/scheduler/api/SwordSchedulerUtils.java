/*
 * Static facade over the scheduler. The register, upgrade, unregister, find, pause and resume
 * methods each forward their arguments to a named scheduler service through
 * SwordServiceUtils.callService and cast what it returns. The create methods build job definitions
 * and triggers locally, without any service call. A typical caller builds a definition with a
 * create...JobInfo method, attaches a trigger from a create...Trigger method, and passes the
 * definition to registerJobInfo. After that, a job can be addressed either by the id that call
 * returns or by its name and group pair.
 */
package com.zaldavan.sword.core.components.scheduler.api;

import com.zaldavan.sword.core.components.scheduler.job.ISwordJob;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.SwordCustomJobInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.SwordServiceJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobCronTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleHoursTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleMinutesTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleSecondTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.util.List;

public class SwordSchedulerUtils {
	public static String registerJobInfo(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException {
		// The id is whatever the registerJob service returns, cast to String; any other return
		// type fails here with a ClassCastException.
		String jobId = (String)SwordServiceUtils.callService("/Sword/Scheduler/registerJob", new Object[] { jobInfo });
		return jobId;
	}
	
	public static String upgradeJobInfo(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException {
		String jobId = (String)SwordServiceUtils.callService("/Sword/Scheduler/upgradeJob", new Object[] { jobInfo });
		return jobId;
	}
	
	/**
	 * The id variants and the name-and-group variants call separate service paths, so a job can be
	 * reached either way.
	 */
	public static Boolean unregisterJobById(String jobId) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/unregisterJobById", new Object[] { jobId });
		return isSuccessful;
	}
	
	public static Boolean unregisterJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/unregisterJob", new Object[] { jobName, jobGroup });
		return isSuccessful;
	}
	
	public static ISwordJobInfo findJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		ISwordJobInfo jobInfo = (ISwordJobInfo)SwordServiceUtils.callService("/Sword/Scheduler/findJob", new Object[] { jobName, jobGroup });
		return jobInfo;
	}
	
	public static ISwordJobInfo findJobById(String jobId) throws SwordBaseCheckedException {
		ISwordJobInfo jobInfo = (ISwordJobInfo)SwordServiceUtils.callService("/Sword/Scheduler/findJobById", new Object[] { jobId });
		return jobInfo;
	}
	
	public static Boolean pauseJobById(String jobId) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/pauseJobById", new Object[] { jobId });
		return isSuccessful;
	}
	
	public static Boolean pauseJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/pauseJob", new Object[] { jobName, jobGroup });
		return isSuccessful;
	}
	
	public static Boolean resumeJobById(String jobId) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/resumeJobById", new Object[] { jobId });
		return isSuccessful;
	}
	
	public static Boolean resumeJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		Boolean isSuccessful = (Boolean)SwordServiceUtils.callService("/Sword/Scheduler/resumeJob", new Object[] { jobName, jobGroup });
		return isSuccessful;
	}
	
	@SuppressWarnings("unused")
	private static List<String> getJobGroupNames() throws SwordBaseCheckedException {
		// The unchecked cast checks only the outer List at runtime; element types are not verified
		// until elements are read.
		@SuppressWarnings("unchecked")
		List<String> groupNames = (List<String>)SwordServiceUtils.callService("/Sword/Scheduler/getJobGroupNames", new Object[0]);
		return groupNames;
	}
	
	@SuppressWarnings("unused")
	private static List<ISwordJobInfo> findJobsByGroupName(String group) throws SwordBaseCheckedException {
		@SuppressWarnings("unchecked")
		List<ISwordJobInfo> jobInfoList = (List<ISwordJobInfo>)SwordServiceUtils.callService("/Sword/Scheduler/findJobsByGroupName", new Object[] { group });
		return jobInfoList;
	}
	
	/**
	 * Splits the service path at its last slash. For "/SchedulerDemo/testService" the last slash
	 * is at index 14, giving group "SchedulerDemo" (characters 1 to 13, skipping the leading
	 * slash) and name "testService". The path needs a slash after index 0: with no slash, or only
	 * a leading one, substring(1, position) throws StringIndexOutOfBoundsException.
	 */
	public static ISwordJobDefInfo createSwordJobInfoWithServiceName(String serviceName) {
		SwordServiceJobInfo jobInfo = new SwordServiceJobInfo(serviceName);
		int position = serviceName.lastIndexOf("/");
		String jobGroup = serviceName.substring(1, position);
		String jobName = serviceName.substring(position + 1);
		jobInfo.setJobName(jobName);
		jobInfo.setJobGroup(jobGroup);
		return jobInfo;
	}
	
	public static ISwordJobDefInfo createSwordJobInfoWithJobClassName(String jobClassName) throws SwordBaseCheckedException {
		SwordCustomJobInfo jobInfo = new SwordCustomJobInfo(jobClassName);
		return jobInfo;
	}
	
	public static ISwordJobDefInfo createSwordJobInfoWithJobClass(Class<? extends ISwordJob> clazz) throws SwordBaseCheckedException {
		SwordCustomJobInfo jobInfo = new SwordCustomJobInfo(clazz);
		return jobInfo;
	}
	
	/**
	 * The cron text and the auto-resume flag are stored on the trigger as given, with no parsing
	 * at this point.
	 */
	public static ISwordJobTrigger createSwordJobTriggerWithCronExpression(String cronExpression, boolean isAutoResume) {
		SwordJobCronTrigger trigger = new SwordJobCronTrigger(cronExpression);
		trigger.setAutoResume(isAutoResume);
		return trigger;
	}
	
	/**
	 * Joins the seven fields in order with single spaces, so ("0", "0/1", "*", "?", "*", "*", "*")
	 * yields "0 0/1 * ? * * *". A null field becomes the text "null", because StringBuilder
	 * appends null that way.
	 */
	public static ISwordJobTrigger createSwordJobTriggerWithCronValue(String second, String minute, String hour, String day, String month, String week, String year, boolean isAutoResume) {
		StringBuilder builder = new StringBuilder();
		builder.append(second).append(" ");
		builder.append(minute).append(" ");
		builder.append(hour).append(" ");
		builder.append(day).append(" ");
		builder.append(month).append(" ");
		builder.append(week).append(" ");
		builder.append(year);
		String cron = builder.toString();
		SwordJobCronTrigger trigger = new SwordJobCronTrigger(cron);
		trigger.setAutoResume(isAutoResume);
		return trigger;
	}
	
	/**
	 * Both numbers go to the trigger constructor unchecked; the minute and second variants below
	 * differ only in the trigger class they build.
	 */
	public static ISwordJobTrigger createSwordJobTriggerWithIntervalHours(int intervalHours, int repeatCount, boolean isAutoResume) {
		SwordJobSimpleHoursTrigger trigger = new SwordJobSimpleHoursTrigger(intervalHours, repeatCount);
		trigger.setAutoResume(isAutoResume);
		return trigger;
	}
	
	public static ISwordJobTrigger createSwordJobTriggerWithIntervalMinutes(int intervalMinutes, int repeatCount, boolean isAutoResume) {
		SwordJobSimpleMinutesTrigger trigger = new SwordJobSimpleMinutesTrigger(intervalMinutes, repeatCount);
		trigger.setAutoResume(isAutoResume);
		return trigger;
	}
	
	public static ISwordJobTrigger createSwordJobTriggerWithIntervalSeconds(int intervalSeconds, int repeatCount, boolean isAutoResume) {
		SwordJobSimpleSecondTrigger trigger = new SwordJobSimpleSecondTrigger(intervalSeconds, repeatCount);
		trigger.setAutoResume(isAutoResume);
		return trigger;
	}
}
