/*
 * Registers one daily Quartz job on an existing, named scheduler; each time it fires, it calls the
 * job-log clearing service with a retention count in days. start() applies the defaults through
 * registerLogClearJob. That method parses the "hour:minute" time, stores keepDays in the job data
 * and builds a daily cron trigger. When the job fires, LogClearJob reads keepDays back from that
 * job data. The job and its trigger always use the same fixed keys in the inner group, so each
 * registration replaces the previous one instead of adding a second job.
 */
package com.zaldavan.sword.scheduler.job;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.scheduler.comp.SwordSchedulerConstants;

import java.util.Collections;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时任务组件的内部任务管理器: 每天定时清理任务日志(服务schedulerClearJobLog).
 * 内部任务直接注册在Quartz中, 不记入任务表和任务日志表.
 */
public class SwordSchedulerInnerJobManager {
	/**
	 * Static, so the nested LogClearJob can also log through it without holding a manager
	 * instance.
	 */
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordSchedulerInnerJobManager.class);

	/** 内部任务的组名 */
	private static final String INNER_JOB_GROUP = "SWORD_INNER_JOB";
	/**
	 * With INNER_JOB_GROUP this forms the job key; the trigger key appends the trigger suffixes to
	 * both parts, so every registration targets the same job and trigger.
	 */
	private static final String LOG_CLEAR_JOB_NAME = "JOB_LOG_CLEAR";
	/** 默认保留30天的任务日志, 每天1:00清理 */
	private static final String DEFAULT_KEEP_DAYS = "30";
	/**
	 * Parsed as hour and minute with no leading zero required: "1:0" gives hour 1 and minute 0, so
	 * the job fires daily at 01:00.
	 */
	private static final String DEFAULT_CLEAR_TIME = "1:0";

	/**
	 * Obtained once in the constructor; this class only schedules on it and never starts or shuts
	 * it down.
	 */
	private Scheduler scheduler;

	/**
	 * @param schedulerName 定时任务组件启动的Quartz调度器名称
	 */
	public SwordSchedulerInnerJobManager(String schedulerName) throws SchedulerException {
		// Quartz's getScheduler(name) looks up a scheduler that was already created under that
		// name and returns null if there is none. The component's scheduler must therefore exist
		// before this constructor runs.
		this.scheduler = new StdSchedulerFactory().getScheduler(schedulerName);
	}

	/**
	 * 注册默认的任务日志清理任务
	 */
	public void start() throws SwordBaseCheckedException {
		registerLogClearJob(DEFAULT_KEEP_DAYS, DEFAULT_CLEAR_TIME);
	}

	/**
	 * 注册(或替换)任务日志清理任务.
	 *
	 * @param keepDays 日志保留天数
	 * @param time 每天清理的时刻, 格式"时:分", 如"1:30"
	 * @return 注册成功返回true
	 */
	public Boolean registerLogClearJob(String keepDays, String time) throws SwordBaseCheckedException {
		// "1:30" splits into ["1","30"]. A value without a colon fails on hm[1], and a non-number
		// fails in parseInt; both exceptions are unchecked and happen before anything is
		// scheduled.
		String[] hm = time.split(":");
		// keepDays travels as a string in the job data and reaches the clearing service unchanged.
		JobDetail job = JobBuilder.newJob(LogClearJob.class).withIdentity(LOG_CLEAR_JOB_NAME, INNER_JOB_GROUP)
				.usingJobData("keepDays", keepDays).build();
		// dailyAtHourAndMinute validates its arguments, so an hour outside 0–23 or a minute
		// outside 0–59 is rejected while the trigger is built.
		Trigger trigger = TriggerBuilder.newTrigger().withIdentity(LOG_CLEAR_JOB_NAME + SwordSchedulerConstants.TRIGGER_NAME_SUFFIX,
				INNER_JOB_GROUP + SwordSchedulerConstants.TRIGGER_GROUP_SUFFIX)
				.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim()))).build();
		try {
			// replace=true overwrites an existing job and trigger with the same keys, so calling
			// this again changes the time or the retention instead of failing on a duplicate.
			scheduler.scheduleJob(job, Collections.singleton(trigger), true);
		} catch (SchedulerException e) {
			log.error("SJ-00005: 注册任务日志清理任务时出错", e);
			throw new SwordBaseCheckedException("SJ-00005: 注册任务日志清理任务时出错", "注册任务日志清理任务时出错", e);
		}
		log.info("任务日志清理任务已注册: 保留", keepDays, "天, 每天", time, "清理");
		// Only reached when scheduling succeeded; every failure leaves by an exception, so false
		// is never returned.
		return true;
	}

	/**
	 * 清理任务日志的内部任务, 调用服务schedulerClearJobLog
	 */
	public static class LogClearJob implements Job {
		/**
		 * Quartz creates the job through its public no-arg constructor on each firing. A failing
		 * service call is only logged and not rethrown, so Quartz does not record the run as
		 * failed, and the next day's trigger still fires.
		 */
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				// The merged map combines job and trigger data; only the job carries keepDays, and
				// "30" when registered through start().
				SwordServiceUtils.callService(SwordSchedulerConstants.SERVICE_CLEAR_JOB_LOG,
						context.getMergedJobDataMap().getString("keepDays"));
			} catch (SwordBaseCheckedException e) {
				log.error("SJ-00006: 清理任务日志时出错", e);
			}
		}
	}
}
