/*
 * Manages stored-procedure jobs by keeping two records in step: a job record kept through
 * SchedulerManagerHelper and the matching Quartz job in the injected Scheduler. Registration
 * validates the request, rejects a name and group already on record, saves the record to obtain a
 * job id, then schedules the Quartz job and trigger. Cancel, pause and resume each change the
 * Quartz job and update the stored status, with CANCEL, PAUSE or NORMAL. The lookups read only the
 * stored records. Quartz SchedulerExceptions are logged and rethrown as SwordBaseCheckedException
 * with an SJ code.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.scheduler.utils.SwordJobCheckUtils;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/** Procedure类型任务注册,注销,查询 */
class SwordSchedulerProcedureJobManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordSchedulerProcedureJobManager.class);
	/**
	 * Set once by the constructor, and every Quartz call in this class goes through it.
	 */
	private Scheduler scheduler;
	
	public SwordSchedulerProcedureJobManager(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	//注册procedure任务
	public String registerProcedureJob(ISwordProcedureJob procedure) throws SwordBaseCheckedException {
		// Validation runs before any lookup or logging, so invalid input fails without touching
		// the store or Quartz.
		SwordJobCheckUtils.checkProcedureRegisterInfo(procedure);
		log.info("########## 开始注册定时任务(存储过程): [jobName= ",procedure.getJobName(),", jobGroup= ",procedure.getJobGroup(),"]");
		
		// This duplicate check reads the stored records only; a clash that exists only in Quartz
		// is caught later as ObjectAlreadyExistsException.
		ISwordProcedureJob job = SchedulerManagerHelper.findProcedure(procedure.getJobName(), procedure.getJobGroup());
		if(job!=null){
			String mess = "SJ-00009: 不能注册已经存在的同名同组任务(存储过程):[jobName= "+procedure.getJobName()+", jobGroup= "+procedure.getJobGroup()+"]";
			log.error(mess);
			throw new SwordBaseCheckedException(mess);
		}
		//先记录定时任务信息
		String jobId = null;
		try{
			// The job record is saved before Quartz scheduling; if scheduleJob fails below, the
			// saved record is removed again.
			jobId = SchedulerManagerHelper.saveRegisteredProcedureJob(procedure);
		}catch(SwordBaseCheckedException e){
			String code = "SJ-00011: ";
			String mess = "########## 记录任务(存储过程)[jobName= "+procedure.getJobName()+", jobGroup= "+procedure.getJobGroup()+"]注册信息出错.";
			// Nothing has been scheduled yet, so no rollback is needed here; the cause is kept as
			// the wrapped exception.
			SwordBaseCheckedException ex = new SwordBaseCheckedException(code+mess,"注册失败",e);
			log.error(code+mess,ex);
			throw ex;
		}
		//创建quartz的JobDetail
		JobDetail jobDetail = SchedulerManagerHelper.newJobDetail(procedure,jobId);
		
		//创建触发器Trigger
		Trigger jobTrigger = SchedulerManagerHelper.newJobTrigger(procedure);
		
		Date firstDate = null;
		try {
			// scheduleJob returns the trigger's first fire time, which is only used in the success
			// log below.
			firstDate = scheduler.scheduleJob(jobDetail, jobTrigger);
		} catch (SchedulerException e) {
			// The saved record is deleted for every SchedulerException, before the duplicate case
			// and the general case are told apart.
			SchedulerManagerHelper.deleteRegisteredJob(jobId);
			// Quartz already holds a job with this key even though the stored check passed, so the
			// same SJ-00009 message is reported as for a stored duplicate.
			if(e instanceof ObjectAlreadyExistsException){
				String mess = "SJ-00009: 不能注册已经存在的同名同组任务(存储过程):[jobName= "+procedure.getJobName()+", jobGroup= "+procedure.getJobGroup()+"]";
				log.error(mess,e);
				throw new SwordBaseCheckedException(mess,"注册失败",e);
			}
			String mess = "SJ-00010: 任务(存储过程)[jobName= "+procedure.getJobName()+", jobGroup= "+procedure.getJobGroup()+"]注册失败.";
			log.error(mess,e);
			throw new SwordBaseCheckedException(mess,"注册失败",e);
		}
		log.info("########## 注册成功定时任务(存储过程)[jobName= ",procedure.getJobName(),
				", jobGroup= ",procedure.getJobGroup(),
				"]. 第一次运行时间应在:",SwordDateUtils.toDateStrByFormatIndex(firstDate, 2)
				);
		// The id is set on the caller's object only after scheduling succeeded; on any failure
		// path above, this call does not set it.
		procedure.setJobId(jobId);
		//返回调度任务Id
		return jobId;
	}
	
	//注销procedure任务
	public Boolean unregisterProcedureJob(String jobName ,String jobGroup) throws SwordBaseCheckedException{
		SwordJobCheckUtils.checkJobNameAndJobGroup(jobName,jobGroup);
		log.info("########## 开始注销定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		try {
			boolean d1 = false;
			boolean d2 = false;
			// d1 is true when at least one stored row changed to CANCEL. The update runs before
			// the Quartz delete and stays in place whatever the delete returns.
			d1 = SchedulerManagerHelper.updateJobStatus(jobName,jobGroup, SwordSchedulerConstants.JobStatus.CANCEL)>0;
			// deleteJob returns false when Quartz holds no job with this key. In that case the
			// method returns false, for example when the stored row updated but Quartz had no job.
			d2 = scheduler.deleteJob(JobKey.jobKey(jobName,jobGroup));
			if(d1 && d2){
				log.info("注销成功: 定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]注销在: ",SwordDateUtils.toDateStrByFormatIndex(SwordDateUtils.getSystemCurrentTime().getTime(), 2));
			}else{
				log.info("注销失败: 定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"], sword更新状态:", d1, " , quartz注销: ", d2);
			}
			return d1 && d2;
		} catch (SchedulerException e) {
			log.error("SJ-00013: 定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]注销失败",e);
			throw new SwordBaseCheckedException("SJ-00013: "+"定时任务(存储过程)[jobName= "+jobName+", jobGroup= "+jobGroup+"]注销失败","注销失败",e);
		}
	}
	
	public ISwordProcedureJob findProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
		log.info("########## 开始查找定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		ISwordProcedureJob job = SchedulerManagerHelper.findProcedure(jobName, jobGroup);
		// A missing job is reported by returning null, not by throwing.
		if(job==null){
			log.info("未找到","定时任务(存储过程):[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		}else{
			log.info("找到","定时任务(存储过程):[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		}
		return job;
	}

	/**
	 * Unlike the name and group lookups, the id is not validated here and goes straight to the
	 * helper.
	 */
	public ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException {
		log.info("########## 开始查找定时任务(存储过程)[jobId= ",jobId,"]");
		ISwordProcedureJob job = SchedulerManagerHelper.findProcedureJobById(jobId);
		if(job==null){
			log.info("未找到","定时任务(存储过程):[jobId= ",jobId,"]");
		}else{
			log.info("找到","定时任务(存储过程):[jobId=",jobId,", jobName= ",job.getJobName(),", jobGroup= ",job.getJobGroup(),"]");
		}
		return job;
	}

	public Boolean pauseProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
		log.info("########## 开始暂停定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		// 停止作业
		int updated = 0;
		try {
			// Quartz is paused first, so if pauseJob throws, the stored status is left unchanged.
			// The returned value reflects only whether a stored row was updated.
			scheduler.pauseJob(JobKey.jobKey(jobName, jobGroup));
			updated = SchedulerManagerHelper.updateJobStatus(jobName, jobGroup, SwordSchedulerConstants.JobStatus.PAUSE);
			log.info("暂停定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]",updated>0?"成功":"失败");
			return updated>0;
		} catch (SchedulerException e) {
			log.error("SJ-00014: 定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]暂停出错",e);
			throw new SwordBaseCheckedException("SJ-00014: "+"定时任务(存储过程)[jobName= "+jobName+", jobGroup= "+jobGroup+"]暂停出错","暂停失败",e);
		}
	}
	
	public Boolean resumeProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
		log.info("########## 开始唤醒定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]");
		// 恢复被停止的作业
		int updated = 0;
		try {
			// Same order as pausing: resume in Quartz, then set the status to NORMAL. The result
			// is true when at least one row was updated.
			scheduler.resumeJob(JobKey.jobKey(jobName, jobGroup));
			updated = SchedulerManagerHelper.updateJobStatus(jobName, jobGroup, SwordSchedulerConstants.JobStatus.NORMAL);
			log.info("唤醒定时任务(存储过程)[jobName= ",jobName,", jobGroup= ",jobGroup,"]",updated>0?"成功":"失败");
			return updated>0;
		} catch (SchedulerException e) {
			log.error("SJ-00015: "+"定时任务(存储过程)[jobName= "+jobName+", jobGroup= "+jobGroup+"]唤醒失败",e);
			throw new SwordBaseCheckedException("SJ-00015: "+"定时任务(存储过程)[jobName= "+jobName+", jobGroup= "+jobGroup+"]唤醒失败","唤醒失败",e);
		}
	}
	
	public ISwordJobLogInfo findJobLogInfo(String jobLogId) throws SwordBaseCheckedException {
		log.info("########## 开始查找任务(存储过程)日志: ",jobLogId);
		// The id is not validated before the lookup. A missing log entry gives null, which is
		// logged and returned.
		ISwordJobLogInfo jobLogInfo = SchedulerManagerHelper.findJobLogId(jobLogId,true);
		if(jobLogInfo==null){
			log.info("未找到任务(存储过程)日志, jobLogId:",jobLogId);
		}else{
			log.info("找到任务日志(存储过程): ",jobLogId,", [jobName= ",jobLogInfo.getJobName(),", jobGroup= ",jobLogInfo.getJobGroup(),"]");
		}
		return jobLogInfo;
	}

	
}
