/*
 * Component that starts the process's Quartz scheduler and exposes job operations as static
 * methods. start gets the scheduler from a default StdSchedulerFactory, starts it, wraps it in a
 * SwordJobManager and publishes this instance in a static field. It then asks the
 * /Sword/Scheduler/reloadAllSwordJob service for saved jobs and registers again those whose
 * trigger is marked auto-resume. Each static method forwards to the published instance's job
 * manager.
 */
package com.zaldavan.sword.core.components.scheduler;

import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.AbsSwordJobTrigger;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.util.List;
import java.util.Map;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class SwordSchedulerComponentManager extends AbsSwordComponentManager {
	/** Scheduler服务名根目录*/
	public static final String SCHEDULER_SERVICE_CONTAINER = "/Sword/Scheduler";
	
	private Scheduler scheduler;
	
	private SwordJobManager jobManager;
	
	/**
	 * Set by start; each static method reads it, so start must have run before any of them is
	 * called.
	 */
	private static SwordSchedulerComponentManager component;	
	
	/**
	 * 启动方法
	 */
	@Override
	public void start(Map<String, String> parameter)
			throws SwordBaseCheckedException {
		StdSchedulerFactory factory = new StdSchedulerFactory();
		try {
			// If getting or starting the scheduler fails, start fails and the component is not
			// marked started.
			scheduler =  factory.getScheduler();
			scheduler.start();
			jobManager = new SwordJobManager(scheduler);
			// Published only after the scheduler started and the job manager exists.
			component = this;
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new IllegalStateException("Scheduler could not be started", e);
		}
		// Reloading runs after the scheduler is up, since re-registering schedules jobs on it. A
		// null or empty list registers nothing.
		List<ISwordJobInfo> jobInfoList = (List<ISwordJobInfo>)SwordServiceUtils.callService(
				SCHEDULER_SERVICE_CONTAINER+"/reloadAllSwordJob");
		if(null != jobInfoList && jobInfoList.size() > 0) {
			for(ISwordJobInfo jobInfo:jobInfoList) {
				// The cast assumes each reloaded trigger extends AbsSwordJobTrigger; jobs whose
				// trigger is not auto-resume are left unregistered.
				AbsSwordJobTrigger trigger = (AbsSwordJobTrigger)jobInfo.getJobTrigger();
				if(trigger.isAutoResume()) {
					resumeFromDead(jobInfo);
				}
			}
		}
		// The component is marked started only after the scheduler has started.
		state = 2;
	}
	
	/**
	 * 恢复停滞的作业
	 * @throws SwordBaseCheckedException
	 */
	public static void resumeFromDead(ISwordJobInfo jobInfo) throws SwordBaseCheckedException {
		// Resuming is a plain new registration of the saved job info.
		registerJob(jobInfo);
	}
	
	/**
	 * 注册作业
	 * @throws SwordBaseCheckedException
	 */
	public static void registerJob(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException {
		// Any SwordBaseCheckedException from building the job passes through; scheduling errors
		// are only logged by the job manager, so returning normally does not mean the job was
		// scheduled.
		component.jobManager.registerJob(jobInfo);
	}
	
	/**
	 * 注销作业
	 */
	public static boolean unregisterJob(String jobName, String jobGroup) {
		return component.jobManager.unregisterJob(jobName, jobGroup);
	}
	
	/**
	 * 查找作业
	 */
	public static ISwordJobInfo findJob(String jobName, String jobGroup) {
		return component.jobManager.findJob(jobName, jobGroup);
	}
	
	/**
	 * 暂停作业
	 */
	public static Boolean pauseJob(String jobName, String jobGroup) {
		return component.jobManager.pauseJob(jobName, jobGroup);
	}
	
	/**
	 * 恢复作业
	 */
	public static Boolean resumeJob(String jobName, String jobGroup) {
		return component.jobManager.resumeJob(jobName, jobGroup);
	}
	
	/**
	 * 查询所有的作业组
	 */
	public static List<String> getJobGroupNames() {
		return component.jobManager.getJobGroupNames();
	}
	
	/**
	 * 按组查询该组下注册的所有任务
	 */
	public static List<ISwordJobInfo> findJobsByGroupName(String group){
		return component.jobManager.findJobsByGroupName(group);
	}
}
