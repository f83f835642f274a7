/*
 * Quartz job that runs a stored procedure on each firing, with the same logging and completion
 * steps as the service proxy. It reads the procedure name, the string parameter list and the data
 * source name from the merged data map, and sets the user and org on a freshly cleared session. It
 * then records the fired-job log with the procedure name in the target-service field. All
 * parameters are bound as IN parameters, in list order, and the procedure runs through the
 * persistence service on the named data source. A failure writes an error summary keyed by the
 * session id. When no fire time remains, the job is marked COMPLETE.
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
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 
 * <p>任务代理类，所有任务调度时都通过此类代理执行。</p>
 * <p>该类专门用于调度存储过程</p>
 * <p>Title :SwordProcedureJobProxy </p>
 * <p>Description :实现任务代理模式。</p>
 * 
 * */
public class SwordProcedureJobProxy implements Job {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordProcedureJobProxy.class);

	@Override	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Clears the session first so the user and org set below are the only identity this run
		// carries.
		SwordServerContext.getSession().clear();
		JobDataMap dataMap = context.getMergedJobDataMap();
		
		//1. 获取存储过程参数信息
		String procedureName = dataMap.getString(SwordSchedulerConstants.KEY_PROCEDURE_NAME);
		// Unchecked cast; a missing key yields null, which the parameter step below handles.
		@SuppressWarnings("unchecked")
		List<String> procedureParamsList = (List<String>)
				dataMap.get(SwordSchedulerConstants.KEY_PROCEDURE_PARAMS);
		String dsName = dataMap.getString(SwordSchedulerConstants.KEY_PROCEDURE_DS);
		
		String jobId = dataMap.getString("swordSchedulerJobId");
		String jobName = context.getJobDetail().getKey().getName();
		String jobGroup = context.getJobDetail().getKey().getGroup();
		
		//2.配置用户和组织
		String userID = dataMap.getString(SwordSchedulerConstants.KEY_USERID);
		String orgID = dataMap.getString(SwordSchedulerConstants.KEY_ORGID);
		SwordSession session = SwordServerContext.getSession();
		// In this class the user and org are applied before the fired log is recorded, unlike the
		// service proxy, so the recording call already sees them.
		if (userID != null && userID.trim().length() > 0){
			session.setUserID(userID);
		}
		if (orgID != null && orgID.trim().length() > 0){
			session.setOrgID(orgID);
		}
		
		// The session id is used both as the log UUID and as the key for any later run-result
		// update.
		String uuid = SwordSessionUtils.getSessionID();
		String tmpMess = "[jobName=" + jobName + ", jobGroup=" + jobGroup + ", procedureName=" + procedureName
				+ ", uuid=" + uuid + "]";
		log.debug("############ 触发定时任务(存储过程)", tmpMess, " ############");

		Date fireDate = SwordDateUtils.getSystemCurrentTime().getTime();
		Date nextFireDate = context.getNextFireTime();
		SwordJobLogPO jobLog = new SwordJobLogPO();
		try {
			jobLog.setJobLogUuid(new DE_JOB_LOG_UUID(uuid));
			jobLog.setJobUuid(new DE_JOB_UUID(jobId));
			jobLog.setJobName(new DE_JOB_NAME(jobName));
			jobLog.setJobGroup(new DE_JOB_GROUP(jobGroup));
			jobLog.setJobFireDate(new DE_JOB_FIRE_DATE(fireDate));
			jobLog.setJobNextFireDate(new DE_JOB_NEXT_FIRE_DATE(nextFireDate));
			// The procedure name takes the target-service slot, so log records from both proxies
			// share one layout.
			jobLog.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(procedureName));
			jobLog.setJobJdbm(new DE_JOB_JDBM(SwordServerContext.getNodeName()));
			
			SwordServiceUtils.callService(SwordSchedulerConstants.SERVICE_RECORD_FIRED_JOB, new Object[] {jobLog, true});
		} catch (SwordBaseCheckedException ex) {
			log.error("SJ-00017: ", "初始化任务(存储过程)", tmpMess, "触发日志信息时出错", ex);
		}
		
		//3 执行存储过程
		try {
			SQLParam parameter = null;
			// A null or empty list leaves parameter null, so the procedure is called without
			// parameters.
			if(procedureParamsList != null && !procedureParamsList.isEmpty()){
				// Sized to the list, and each value is paired with an In type in order: ["a","b"]
				// gives two IN parameters, "a" then "b".
				parameter = new SQLParam(procedureParamsList.size());
				for(int i = 0; i < procedureParamsList.size(); i ++){
					parameter.addParam(procedureParamsList.get(i));
					parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
				}
			}
			IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
			// The data source is set on this persistence service instance immediately before the
			// call that uses it.
			ps.setDatasouceName(dsName);
			ps.executeTempJob(procedureName, parameter);
		} catch (SwordBaseCheckedException ex) {
			log.error("SJ-00018: ############ 任务(存储过程)", tmpMess, " 调用时出错. ############", ex);
			String result = null;
			// With no nested exceptions, the stack text is kept to at most 400 characters;
			// otherwise the exception message is stored.
			if (ex.getAllExceptions() == null) {
				String mess = ex.getExceptionStackInfo();
				if (mess.length() > 400)
					result = mess.substring(0, 400);
				else
					result = mess;
			} else {
				result = ex.getMessage();
			}
			try {
				// Best-effort update: if recording the error fails, that failure is logged and the
				// job returns normally.
				Date endDate = SwordDateUtils.getSystemCurrentTime().getTime();
				//记录任务执行的一些异常信息.
				SwordServiceUtils.callService("schedulerUpdateJobRunResult",
						new Object[] {uuid, result, endDate});
			} catch (SwordBaseCheckedException e) {
				log.error("SJ-00019: ############ 记录任务(存储过程)" + tmpMess + " 异常信息时出错. ############", e);
			}
		} finally {
			// A null next fire time means this was the trigger's last firing, so the job is marked
			// COMPLETE regardless of the outcome.
			if (context.getNextFireTime() == null) {
				try {
					SwordServiceUtils.callService(SwordSchedulerConstants.SERVICE_UPDATE_JOB_STATUS, 
							new Object[] { jobName, jobGroup, SwordSchedulerConstants.JobStatus.COMPLETE });
				} catch (SwordBaseCheckedException e) {
					log.error("SJ-00020: 最后一次执行任务(存储过程)" + tmpMess + ", 更新任务标记为完成时出错.", e);
				}
			}
			log.debug("############ 执行完成定时任务(存储过程) ", tmpMess, " ############");
		}
	}
}
