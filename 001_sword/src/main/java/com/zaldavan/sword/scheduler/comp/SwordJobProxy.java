/*
 * Quartz job that runs one configured service each time its trigger fires. It first clears the
 * session, then reads the merged data map and records a fired-job log entry through the record
 * service. Next it applies the user and org to the session, stores the job id, log id and service
 * name as temp context data, and calls the target service with the parameter map. If that call
 * fails, an error summary is written through schedulerUpdateJobRunResult. When no further fire
 * time remains, the job is marked COMPLETE. The session id serves as the log UUID, tying the fired
 * record to the later result update.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_FIRE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_JDBM;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_LOG_UUID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NEXT_FIRE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_UUID;
import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.Date;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * <p>任务代理类，所有任务调度时都通过此类代理执行。</p>
 * <p>在该类的实现中，完成任务执行相关日志记录工作。</p>
 * <p>Title :SwordJobProxy </p>
 * <p>Description :实现任务代理模式 </p>
 * 
 * */
public class SwordJobProxy implements Job {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordJobProxy.class);

	@Override	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Empties the session before anything is read or set, so this run starts without user or
		// org values from earlier work on the session.
		SwordServerContext.getSession().clear();
		// In Quartz's merged map, trigger data overrides job-detail data that has the same key.
		JobDataMap dataMap = context.getMergedJobDataMap();
		
		String serviceName = dataMap.getString(SwordSchedulerConstants.KEY_SERVICE_NAME);
		String jobId = dataMap.getString("swordSchedulerJobId");
		String jobName = context.getJobDetail().getKey().getName();
		String jobGroup = context.getJobDetail().getKey().getGroup();
		
		// This id becomes the log record's UUID and is the key later passed to
		// schedulerUpdateJobRunResult.
		String uuid = SwordSessionUtils.getSessionID();
		String tmpMess = "[jobName=" + jobName + ", jobGroup=" + jobGroup + ", serviceName=" + serviceName
				+ ", uuid=" + uuid + "]";
		log.debug("############ 触发定时任务", tmpMess, " ############");

		Date fireDate = SwordDateUtils.getSystemCurrentTime().getTime();
		// Captured here only for the log record; the finally block asks the context again to
		// decide completion.
		Date nextFireDate = context.getNextFireTime();
		SwordJobLogPO jobLog = new SwordJobLogPO();
		try {
			jobLog.setJobLogUuid(new DE_JOB_LOG_UUID(uuid));
			jobLog.setJobUuid(new DE_JOB_UUID(jobId));
			jobLog.setJobName(new DE_JOB_NAME(jobName));
			jobLog.setJobGroup(new DE_JOB_GROUP(jobGroup));
			jobLog.setJobFireDate(new DE_JOB_FIRE_DATE(fireDate));
			jobLog.setJobNextFireDate(new DE_JOB_NEXT_FIRE_DATE(nextFireDate));
			jobLog.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(serviceName));
			jobLog.setJobJdbm(new DE_JOB_JDBM(SwordServerContext.getNodeName()));
			
			SwordServiceUtils.callService(SwordSchedulerConstants.SERVICE_RECORD_FIRED_JOB, new Object[] {jobLog, true});
		} catch (SwordBaseCheckedException ex) {
			log.error("SJ-00017: ", "初始化任务", tmpMess, "触发日志信息时出错", ex);
		}
		
		// Unchecked cast; if the key is absent, null is passed on to the service unchanged.
		Map<String, String> params = (Map<String, String>)
				dataMap.get(SwordSchedulerConstants.KEY_SERVICE_PARAMS);
		//配置用户和组织
		String userID = dataMap.getString(SwordSchedulerConstants.KEY_USERID);
		String orgID = dataMap.getString(SwordSchedulerConstants.KEY_ORGID);
		SwordSession session = SwordServerContext.getSession();
		// Null, empty or whitespace-only ids are skipped, leaving the cleared session without a
		// user or org.
		if (userID != null && userID.trim().length() > 0){
			session.setUserID(userID);
		}
		if (orgID != null && orgID.trim().length() > 0){
			session.setOrgID(orgID);
		}
		
		// Written after the user and org are set and before the service call, so the values are in
		// the system context for the duration of the call.
		SwordSessionUtils.putTempDataIntoSystemContext("swordSchedulerJobId", jobId);
		SwordSessionUtils.putTempDataIntoSystemContext("swordSchedulerJobLogId", uuid);
		SwordSessionUtils.putTempDataIntoSystemContext("SwordSchedulerServerFiredFlag", serviceName);
		String result = null;
		try {
			// Only SwordBaseCheckedException is caught; any other exception skips the result
			// update but still passes through the finally block.
			SwordServiceUtils.callService(serviceName, new Object[] {params});
		} catch (SwordBaseCheckedException ex) {
			log.error("SJ-00018: ############ 任务", tmpMess, " 调用时出错. ############", ex);
			// With no nested exception list, the stack text is used, cut to its first 400
			// characters (a 1,000-character trace keeps characters 0–399); otherwise only the
			// message is recorded.
			if (ex.getAllExceptions() == null){
				String mess = ex.getExceptionStackInfo();
				if (mess.length() > 400)
					result = mess.substring(0, 400);
				else
					result = mess;
			} else {
				result = ex.getMessage();
			}
			try {
				// Recording the result is best effort: a failure here is logged and not rethrown.
				Date endDate = SwordDateUtils.getSystemCurrentTime().getTime();
				//记录任务执行的一些异常信息.
				SwordServiceUtils.callService("schedulerUpdateJobRunResult",
						new Object[] {uuid, result, endDate});
			} catch (SwordBaseCheckedException e) {
				log.error("SJ-00019: ############ 记录任务" + tmpMess + " 异常信息时出错. ############", e);
			}
		} finally {
			// A null next fire time means the trigger will not fire again, so the job is marked
			// COMPLETE whether or not the service call succeeded.
			if (context.getNextFireTime() == null) {
				try {
					SwordServiceUtils.callService(SwordSchedulerConstants.SERVICE_UPDATE_JOB_STATUS, 
							new Object[] { jobName, jobGroup, SwordSchedulerConstants.JobStatus.COMPLETE });
				} catch (SwordBaseCheckedException e) {
					log.error("SJ-00020: 最后一次执行任务" + tmpMess + ", 更新任务标记为完成时出错.", e);
				}
			}
			log.debug("############ 执行完成定时任务 ", tmpMess, " ############");
		}
	}
}
