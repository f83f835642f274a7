/*
 * Quartz Job that runs a Sword job definition. On each firing it reads the definition from the
 * merged JobDataMap and records a start status and a "beforeEXE" log through scheduler services.
 * It then runs the definition's job object with a fresh SwordJobContext and records a success
 * status and log. If any step in that sequence throws, it records a failure status and log instead
 * and catches the exception, so Quartz does not receive it.
 */
package com.zaldavan.sword.core.components.scheduler.job;

import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerLogEntity;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerRunningInfoEntity;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.sql.Timestamp;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 将Quartz的Job与Sword的调度系统进行关联 <br>
 * 此代理的主要功能如下：
 * <ul>
 * 	<li>从Quartz的JobDataMap中取出Sword的任务定义信息</li>
 * 	<li>启动Job逻辑执行，及管理其执行过程</li>
 * </ul>
 * 
 */
public class SwordJobProxy implements Job {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordJobProxy.class);
    /**
     * Key under which the definition must be stored; execute reads it from the merged map, so the
     * entry may sit in either the job's or the trigger's data.
     */
    public static String KEY_SWORD_JOB_INFO = "swordJobInfoKey";
    /**
     * 任务执行的入口方法
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // 第一步、解析对应的Job参数，转换成Sword的对应信息
        JobDataMap dataMap = context.getMergedJobDataMap();
        // The definition is read before the try block, so a missing entry surfaces as an exception
        // from execute rather than as a failure log.
        ISwordJobDefInfo jobDefInfo = (ISwordJobDefInfo) dataMap.get(KEY_SWORD_JOB_INFO);
        ISwordJobTrigger swordTrigger = jobDefInfo.getJobTrigger();
        // Only simple triggers supply a run count; for a cron trigger, allCounts stays 0 when sent
        // to saveBeforeJobStatus.
        int allCounts = 0; //需要执行的次数
        if (swordTrigger instanceof SwordJobSimpleTrigger) {
        	allCounts = ((SwordJobSimpleTrigger) swordTrigger).getRepeatCount();
        }
        SwordSchedulerRunningInfoEntity jobStatusEntity = new SwordSchedulerRunningInfoEntity();
		try {
			String jobId = jobDefInfo.getJobId();
			// The id is set before any service call, so the failure branch can pass this same
			// entity, which carries only the job id, to saveAfterJobStatus.
			jobStatusEntity.setJobId(jobId);
			SwordServiceUtils.callService("/Sword/Scheduler/saveBeforeJobStatus", new Object[] { jobId, allCounts });
			//执行前记录日志
			SwordSchedulerLogEntity jobLogEntity = new SwordSchedulerLogEntity();
			jobLogEntity.setJobId(jobId);
			jobLogEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
			jobLogEntity.setMessage(jobDefInfo.getJobId()+"job执行前的记录");
			jobLogEntity.setJobStatus("beforeEXE");
			SwordServiceUtils.callService("/Sword/Scheduler/saveJobLog", new Object[] { jobLogEntity });
			// 第二步、启动逻辑执行
			ISwordJob swordJob = jobDefInfo.getJobClass();
	        // 构造Sword任务执行上下文
	        SwordJobContext swordJobContext = new SwordJobContext(jobDefInfo);
	        // An exception from the job body skips the success status and log and goes to the
	        // catch below.
	        swordJob.excute(swordJobContext);
	        // 执行之后，修改jobInfo中执行完成次数和完成成功次数
			SwordServiceUtils.callService("/Sword/Scheduler/saveAfterJobStatus", new Object[] { jobStatusEntity, Boolean.valueOf(true) });
			//执行成功后记录日志
			SwordSchedulerLogEntity jobLogAfterEntity = new SwordSchedulerLogEntity();
			jobLogAfterEntity.setJobId(jobDefInfo.getJobId());
			jobLogAfterEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
			jobLogAfterEntity.setMessage(jobDefInfo.getJobId()+"job成功执行后的记录");
			jobLogAfterEntity.setJobStatus("SuccesAfterEXE");
			SwordServiceUtils.callService("/Sword/Scheduler/saveJobLog", new Object[] { jobLogAfterEntity });
		}catch(Exception e){
			 // 执行失败之后，修改jobInfo中执行完成次数和完成失败次数
			try {
				// The same status service as on success is called, with false in place of true.
				SwordServiceUtils.callService("/Sword/Scheduler/saveAfterJobStatus", new Object[] { jobStatusEntity, Boolean.valueOf(false) });
				SwordSchedulerLogEntity jobLogAfterEntity = new SwordSchedulerLogEntity();
				jobLogAfterEntity.setJobId(jobDefInfo.getJobId());
				jobLogAfterEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
				jobLogAfterEntity.setMessage(jobDefInfo.getJobId()+"job失败执行后的记录");
				jobLogAfterEntity.setJobStatus("FailueAfterEXE");
				SwordServiceUtils.callService("/Sword/Scheduler/saveJobLog", new Object[] { jobLogAfterEntity });
			} catch (SwordBaseCheckedException e1) {
				// A failure while recording the failure is only printed; the original exception is
				// still logged and printed below.
				e1.printStackTrace();
			}
			log.debug("数据库持久层资源操作出错");
			e.printStackTrace();
		}
    }
}
