/*
 * Demo entry point that starts the platform and builds a service-backed job for
 * "/SchedulerDemo/testService". It gives the job a once-a-minute cron trigger with auto-resume on,
 * then registers it, printing the stack trace if registration fails.
 */
package com.zaldavan.sword.core.components.scheduler.demo;

import com.zaldavan.sword.core.components.scheduler.api.SwordSchedulerUtils;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;

import java.util.Date;

public class App {

	public static void main(String[] args) throws SwordBaseCheckedException {
		SwordPlatformManager.startPlatform();
		ISwordJobDefInfo jobInfo = SwordSchedulerUtils.createSwordJobInfoWithServiceName("/SchedulerDemo/testService");
		//每分钟执行一次的cron设定为"0 0/1 * ? * *"
		ISwordJobTrigger jobTrigger = SwordSchedulerUtils.createSwordJobTriggerWithCronExpression("0 0/1 * ? * *", true);
		Date date = new Date();
		// These setters replace the group and name that createSwordJobInfoWithServiceName derived
		// from the path, so the job is registered as groupName2/jobName2.
		jobInfo.setJobGroup("groupName2");
		jobInfo.setJobName("jobName2");
		jobInfo.setJobTrigger(jobTrigger);
		jobInfo.setDescription("第一个定时任务demo1");
		try {
			SwordSchedulerUtils.registerJobInfo(jobInfo);
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
		}
	}

}
