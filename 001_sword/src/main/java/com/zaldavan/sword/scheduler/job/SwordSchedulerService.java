/*
 * Exposes scheduler operations as named services that delegate to the SwordSchedulerManager
 * singleton. Each service method wraps its call in a lambda and passes it, with the service name,
 * to run(). run() makes a new session built from the caller's the current one, opens a unit of
 * work with the TP monitor, runs the lambda, and then releases it on success or cancels it on any
 * throwable. The caller's session is restored afterwards either way. Void services return null
 * from their lambda, and clearJobLog runs a stored procedure inside that same unit of work.
 */
package com.zaldavan.sword.scheduler.job;

import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.base.scheduler.ISwordSchedulerService;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.SwordSession;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;
import com.zaldavan.sword.scheduler.comp.SwordSchedulerConstants;
import com.zaldavan.sword.scheduler.comp.SwordSchedulerManager;

import java.util.Date;

/**
 * 定时任务服务器的服务: SwordSchedulerUtils、任务代理(SwordJobProxy)、调度客户端(016)及内部任务按服务名调用,
 * 转给定时任务组件SwordSchedulerManager.
 * 每个服务在自己的会话和事务中执行, 与经中介调用定时任务服务器时一样: 成功时提交, 出错时回滚.
 */
@ServiceContainer
public class SwordSchedulerService implements ISwordSchedulerService {

	/** 任务日志清理存储过程(随表结构发布), 参数为保留天数 */
	private static final String PROCEDURE_CLEAR_JOB_LOG = "{call SWORD_JOB_LOG_CLEAR(?)}";

	/** 服务的执行体 */
	private interface Work {
		/**
		 * Its return value is cast by the calling service method to that method's declared return
		 * type, so the lambda must return a value of that type or null.
		 */
		Object run(SwordSchedulerManager manager) throws SwordBaseCheckedException;
	}

	/**
	 * 在当前会话的副本中执行work: 向事务监控器申请资源, 成功后释放(提交事务), 失败时取消(回滚事务).
	 */
	private static Object run(String serviceName, Work work) throws SwordBaseCheckedException {
		// Kept so the finally block can reinstate it after the work has run under the new session.
		SwordSession caller = SwordServerContext.getSession();
		SwordSession session = new SwordSession(caller);
		// The work, and anything it calls, sees the new session as the current one until the
		// finally block swaps the caller's session back.
		SwordServerContext.indexSession(session);
		// The request carries the service name and the session's id, user and org to the TP
		// monitor calls below, and the same request object is used for application, release and
		// cancel.
		DefaultMediationRequest req = new DefaultMediationRequest();
		req.setServiceName(serviceName);
		req.setSessionID(session.getSessionId());
		req.setUserID(session.getUserID());
		req.setOrgID(session.getOrgID());
		try {
			// Must run before the work. If it throws, control goes to the catch block, which still
			// cancels.
			SwordTPMonitorUtils.application(req, null);
			Object value = work.run(SwordSchedulerManager.getSwordSchedulerManager());
			// Reached only when the work returns normally. If release itself throws, the catch
			// block cancels with that exception.
			SwordTPMonitorUtils.release(req, null);
			return value;
		} catch (Throwable ex) {
			SwordBaseCheckedException exception = ex instanceof SwordBaseCheckedException ? (SwordBaseCheckedException) ex
					: new SwordBaseCheckedException("定时任务服务" + serviceName + "执行时出错: " + ex.getMessage(), ex);
			SwordTPMonitorUtils.cancel(req, null, exception);
			throw exception;
		} finally {
			// Runs on success and on failure, so the caller never keeps the temporary session as
			// its current one.
			SwordServerContext.indexSession(caller);
		}
	}

	@Service(serviceName = SERVICE_REGISTER_JOB)
	public Boolean registerJob(ISwordJobRegisterInfo param) throws SwordBaseCheckedException {
		// Converts the manager's result to a flag: any non-null registration result gives true and
		// null gives false.
		return (Boolean) run(SERVICE_REGISTER_JOB, m -> m.registerJob(param) != null);
	}

	@Service(serviceName = SERVICE_UNREGISTER_JOB)
	public Boolean unregisterJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_UNREGISTER_JOB, m -> m.unregisterJob(jobName, jobGroup));
	}

	@Service(serviceName = SERVICE_FIND_JOB)
	public ISwordJobRegisterInfo findJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (ISwordJobRegisterInfo) run(SERVICE_FIND_JOB, m -> m.findJob(jobName, jobGroup));
	}

	/**
	 * Uses a literal service name instead of a constant; callers must use exactly this string.
	 */
	@Service(serviceName = "schedulerFindJobById")
	public ISwordJobRegisterInfo findJobById(String jobId) throws SwordBaseCheckedException {
		return (ISwordJobRegisterInfo) run("schedulerFindJobById", m -> m.findJobById(jobId));
	}

	@Service(serviceName = SERVICE_PAUSE_JOB)
	public Boolean pauseJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_PAUSE_JOB, m -> m.pauseJob(jobName, jobGroup));
	}

	@Service(serviceName = SERVICE_RESUME_JOB)
	public Boolean resumeJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_RESUME_JOB, m -> m.resumeJob(jobName, jobGroup));
	}

	@Service(serviceName = SERVICE_UPDATE_JOB_EXECUTE_PROGRESS)
	public Boolean updateJobExecuteProgress(String logId, Long progress) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_UPDATE_JOB_EXECUTE_PROGRESS, m -> m.updateJobExecuteProgress(logId, progress));
	}

	@Service(serviceName = SERVICE_UPDATE_JOB_RUN_RESULT)
	public Boolean updateJobRunResult(String logId, String result, Date runtime) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_UPDATE_JOB_RUN_RESULT, m -> m.updateJobRunResult(logId, result, runtime));
	}

	@Service(serviceName = SERVICE_UPDATE_JOB_START_DATE)
	public Boolean updateJobStartDate(String logId, Date startDate) throws SwordBaseCheckedException {
		return (Boolean) run(SERVICE_UPDATE_JOB_START_DATE, m -> m.updateJobStartDate(logId, startDate));
	}

	/**
	 * The procedure-job services also use literal names; each passes the manager's result through
	 * unchanged.
	 */
	@Service(serviceName = "schedulerFindProcedureJob")
	public ISwordProcedureJob findProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (ISwordProcedureJob) run("schedulerFindProcedureJob", m -> m.findProcedureJob(jobName, jobGroup));
	}

	@Service(serviceName = "schedulerFindProcedureJobById")
	public ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException {
		return (ISwordProcedureJob) run("schedulerFindProcedureJobById", m -> m.findProcedureJobById(jobId));
	}

	@Service(serviceName = "schedulerPauseProcedureJob")
	public Boolean pauseProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run("schedulerPauseProcedureJob", m -> m.pauseProcedureJob(jobName, jobGroup));
	}

	@Service(serviceName = "schedulerResumeProcedureJob")
	public Boolean resumeProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run("schedulerResumeProcedureJob", m -> m.resumeProcedureJob(jobName, jobGroup));
	}

	@Service(serviceName = "schedulerUnregisterProcedureJob")
	public Boolean unregisterProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		return (Boolean) run("schedulerUnregisterProcedureJob", m -> m.unregisterProcedureJob(jobName, jobGroup));
	}

	@Service(serviceName = SwordSchedulerConstants.SERVICE_LOAD_PRE_CONFIG_JOB)
	public void loadPreConfigJob() throws SwordBaseCheckedException {
		// Work must return a value, so the void services return null, which their service methods
		// ignore.
		run(SwordSchedulerConstants.SERVICE_LOAD_PRE_CONFIG_JOB, m -> {
			m.loadPreConfigJob();
			return null;
		});
	}

	@Service(serviceName = SwordSchedulerConstants.SERVICE_RECORD_FIRED_JOB)
	public void recordFiredJob(SwordJobLogPO jobLog, boolean insert) throws SwordBaseCheckedException {
		// The insert flag is passed to the manager unchanged; what it selects is decided there.
		run(SwordSchedulerConstants.SERVICE_RECORD_FIRED_JOB, m -> {
			m.recordFiredJob(jobLog, insert);
			return null;
		});
	}

	@Service(serviceName = SwordSchedulerConstants.SERVICE_UPDATE_JOB_STATUS)
	public void updateJobStatus(String jobName, String jobGroup, SwordSchedulerConstants.JobStatus status) throws SwordBaseCheckedException {
		run(SwordSchedulerConstants.SERVICE_UPDATE_JOB_STATUS, m -> {
			m.updateJobStatus(jobName, jobGroup, status);
			return null;
		});
	}

	/**
	 * 删除触发时间早于keepDays天前的任务日志
	 */
	@Service(serviceName = SwordSchedulerConstants.SERVICE_CLEAR_JOB_LOG)
	public void clearJobLog(String keepDays) throws SwordBaseCheckedException {
		// Unlike the other services, this one works directly on the persistence layer. It still
		// runs inside run(), so the procedure commits with release and rolls back with cancel.
		run(SwordSchedulerConstants.SERVICE_CLEAR_JOB_LOG, m -> {
			IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
			// Points this persistence service at the scheduler's job datasource before the call,
			// so the procedure runs there.
			ps.setDatasouceName(SwordSchedulerConstants.DS_SWORD_JOB);
			// One IN parameter. The value and its type are added in the same order, and together
			// they bind to the single "?" in the call string.
			SQLParam param = new SQLParam(1);
			// Passed as the string received, for example "30" from the inner log-clearing job; no
			// conversion happens here.
			param.addParam(keepDays);
			param.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			ps.executeProcedure(PROCEDURE_CLEAR_JOB_LOG, param);
			return null;
		});
	}
}
