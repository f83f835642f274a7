/*
 * Exposes scheduler operations as named services under "/Sword/Scheduler" and keeps the
 * sword_scheduler tables in step with the in-memory scheduler held by
 * SwordSchedulerComponentManager. registerJob writes a job row, parameter rows, a trigger row and
 * a running-info row, then hands the job to the manager. The unregister methods ask the manager
 * first and only then switch the RUNNING row to UNREGISTER, while pause and resume touch the
 * manager alone. The ById variants turn a jobId into the name and group the manager works with.
 * saveBeforeJobStatus and saveAfterJobStatus update the running-info counters around each run, and
 * reloadAllSwordJob rebuilds job infos from RUNNING rows whose running info has no finished time.
 */
package com.zaldavan.sword.core.components.scheduler.service;

import com.zaldavan.sword.core.components.scheduler.SwordSchedulerComponentManager;
import com.zaldavan.sword.core.components.scheduler.api.SwordSchedulerUtils;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerEntity;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerLogEntity;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerParamEntity;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerRunningInfoEntity;
import com.zaldavan.sword.core.components.scheduler.entity.SwordSchedulerTriggerEntity;
import com.zaldavan.sword.core.components.scheduler.job.SwordServiceJob;
import com.zaldavan.sword.core.components.scheduler.job.info.AbsSwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.AbsSwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobCronTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleTrigger;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordIF;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：scheduler 组件 SwordSchedulerService类
 * </pre>
 */

@ServiceContainer("/Sword/Scheduler")
public class SwordSchedulerService {

	/**
	 * Shared by all methods, for debug traces during registration and for persistence errors that
	 * are logged instead of thrown.
	 */
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordSchedulerService.class);
	/**
	 * 任务状态为运行中
	 */
	public static final String JOB_STATUS_RUNNING = "RUNNING";
	/**
	 * 任务状态为执行完成
	 */
	public static final String JOB_STATUS_FINISHED = "FINISHED";

	/**
	 * 任务状态为暂停
	 */
	public static final String JOB_STATUS_PAUSED = "PAUSED";

	/**
	 * 任务状态为注销
	 */
	public static final String JOB_STATUS_UNREGISTER = "UNREGISTER";

	/**
	 * "/Sword/Scheduler/registerJob"
	 */
	public static final String SERVICE_NAME_REGISTER_JOB = "/Sword/Scheduler/registerJob";

	/**
	 * "/Sword/Scheduler/upgradeJob"
	 */
	public static final String SERVICE_NAME_UPGRADE_JOB = "/Sword/Scheduler/upgradeJob";

	/**
	 * "/Sword/Scheduler/unregisterJobById"
	 */
	public static final String SERVICE_NAME_UNREGISTER_JOB_BY_ID = "/Sword/Scheduler/unregisterJobById";

	/**
	 * "/Sword/Scheduler/unregisterJob"
	 */
	public static final String SERVICE_NAME_UNREGISTER_JOB = "/Sword/Scheduler/unregisterJob";

	/**
	 * "/Sword/Scheduler/findJob"
	 */
	public static final String SERVICE_NAME_FIND_JOB = "/Sword/Scheduler/findJob";

	/**
	 * "/Sword/Scheduler/findJobById"
	 */
	public static final String SERVICE_NAME_FIND_JOB_BY_ID = "/Sword/Scheduler/findJobById";

	/**
	 * "/Sword/Scheduler/pauseJob"
	 */
	public static final String SERVICE_NAME_PAUSE_JOB = "/Sword/Scheduler/pauseJob";

	/**
	 * "/Sword/Scheduler/pauseJobById"
	 */
	public static final String SERVICE_NAME_PAUSE_JOB_BY_ID = "/Sword/Scheduler/pauseJobById";

	/**
	 * "/Sword/Scheduler/resumeJob"
	 */
	public static final String SERVICE_NAME_RESUME_JOB = "/Sword/Scheduler/resumeJob";

	/**
	 * "/Sword/Scheduler/resumeJobById"
	 */
	public static final String SERVICE_NAME_RESUME_JOB_BY_ID = "/Sword/Scheduler/resumeJobById";

	/**
	 * "/Sword/Scheduler/getJobGroupNames"
	 */
	public static final String SERVICE_NAME_GET_JOB_GROUP_NAMES = "/Sword/Scheduler/getJobGroupNames";

	/**
	 * "/Sword/Scheduler/findJobsByGroupName"
	 */
	public static final String SERVICE_NAME_FIND_JOBS_BY_GROUP_NAME = "/Sword/Scheduler/findJobsByGroupName";

	/**
	 * "/Sword/Scheduler/reloadAllSwordJob"
	 */
	public static final String SERVICE_NAME_RELOAD_ALL_JOB = "/Sword/Scheduler/reloadAllSwordJob";

	/**
	 * "/Sword/Scheduler/saveBeforeJobStatus"
	 */
	public static final String SERVICE_SAVE_BEFORE_JOB_STATUS = "/Sword/Scheduler/saveBeforeJobStatus";
	/**
	 * "/Sword/Scheduler/saveAfterJobStatus"
	 */
	public static final String SERVICE_SAVE_AFTER_JOB_STATUS = "/Sword/Scheduler/saveAfterJobStatus";
	/**
	 * "/Sword/Scheduler/saveJobLog"
	 */
	public static final String SERVICE_SAVE_JOB_LOG = "/Sword/Scheduler/saveJobLog";

	/**
	 * 
	 * 方法：upgradeJob 描述：注销掉旧任务，重新注册
	 * 
	 * @param jobInfo
	 * @return 任务id
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public String upgradeJob(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException {
		// The job to replace is identified by name and group, not by id, because the unregister
		// service looks it up that way.
		String jobName = jobInfo.getJobName();
		String jobGroup = jobInfo.getJobGroup();
		// step1 unregister job
		Boolean isSuccessful = (Boolean) SwordServiceUtils.callService(SERVICE_NAME_UNREGISTER_JOB, jobName, jobGroup);
		// step2 register job
		String jobId = (String) SwordServiceUtils.callService(SERVICE_NAME_REGISTER_JOB, jobInfo);
		// The id comes from the new sword_scheduler row that the register service inserts, so it
		// is not the id of the replaced job.
		return jobId;
	}

	/**
	 * 
	 * 方法：unregisterJobById
	 * 描述：根据给定的jobId注销对应的任务，任务一旦注销过后就更新数据库中定时任务的状态：job_status = UNREGISTER（被注销）
	 * @param jobId
	 * @return true:注销成功  false：注销失败；找不到任务时返回null
	 */
	@Service
	public Boolean unregisterJobById(String jobId) {
		// The primary-key lookup only serves to recover the name and group, since the manager
		// addresses jobs by that pair.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		SwordSchedulerEntity job = (SwordSchedulerEntity) dao.findOneByPrimaryKey(SwordSchedulerEntity.class,
				jobId);
		if(job == null){
			// An unknown id gives null rather than false, so callers can tell a missing record
			// from a failed unregister.
			return null;
		}
		String jobName = job.getJobName();
		String jobGroup = job.getGroupName();

		// The scheduler is changed first; the database status is touched only when the manager
		// reports the job was removed.
		Boolean isSuccessful = SwordSchedulerComponentManager.unregisterJob(jobName, jobGroup);
		if (isSuccessful) {
			// 注销成功就将数据库里job_status重新设置为注销状态
			// 仅更新job状态，其他状态运行信息，不做更新

			SwordSchedulerEntity jobEntity = (SwordSchedulerEntity) dao.findOneBySql(SwordSchedulerEntity.class,
					"select * from sword_scheduler where group_name =? and job_name=? and job_status =?", jobGroup, jobName,
					SwordSchedulerService.JOB_STATUS_RUNNING);
			// The query picks the row for this name and group that is still RUNNING, so older
			// UNREGISTER rows with the same name are left alone and only job_status changes; run
			// counters and other columns are not touched.
			jobEntity.setJobStatus(SwordSchedulerService.JOB_STATUS_UNREGISTER);
			try {
				// A failed save is only logged, so the method still returns true while the row
				// stays RUNNING, and reloadAllSwordJob would pick that row up again.
				dao.saveOrUpdate(jobEntity);
			} catch (SwordBaseCheckedException e) {
				log.error("保存SwordSchedulerJobEntity失败", e);
			}
		}
		// Re-wraps the manager's result.
		return Boolean.valueOf(isSuccessful);
	}

	/**
	 * 
	 * 方法：unregisterJob 描述：根据jobName和jobGroup注销任务，并更新数据库中的任务状态
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return 是否注销成功
	 */
	@Service
	public Boolean unregisterJob(String jobName, String jobGroup) {
		// Same flow as unregisterJobById, minus the id lookup; the name and group come straight
		// from the caller.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		Boolean isSuccessful = SwordSchedulerComponentManager.unregisterJob(jobName, jobGroup);
		if (isSuccessful) {
			// 注销成功就将数据库里job_status重新设置为注销状态
			SwordSchedulerEntity jobEntity = (SwordSchedulerEntity) dao.findOneBySql(SwordSchedulerEntity.class,
					"select * from sword_scheduler where group_name =? and job_name=? and job_status =?", jobGroup, jobName,
					SwordSchedulerService.JOB_STATUS_RUNNING);
			// Only the RUNNING row for this name and group moves to UNREGISTER.
			jobEntity.setJobStatus(SwordSchedulerService.JOB_STATUS_UNREGISTER);
			try {
				// Errors here are logged and swallowed, as in unregisterJobById.
				dao.saveOrUpdate(jobEntity);
			} catch (SwordBaseCheckedException e) {
				log.error("保存SwordSchedulerJobEntity失败", e);
			}
		}
		return Boolean.valueOf(isSuccessful);
	}

	/**
	 * 
	 * 方法：findJob 描述：根据jobName和jobGroup查找任务
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return ISwordJobInfo
	 */
	@Service
	public ISwordJobInfo findJob(String jobName, String jobGroup) {

		// The answer comes from the manager's scheduler state, not from the sword_scheduler table.
		return SwordSchedulerComponentManager.findJob(jobName, jobGroup);
	}

	/**
	 * 
	 * 方法：findJobById 
	 * 描述：跟据给定的jobId 去查询sword_scheduler表，没有就返回null，有就拿到jobName和jobGroup之后调用SwordSchedulerComponentManager.findJob
	 * @param jobId
	 * @return ISwordJobInfo 
	 */
	@Service
	public ISwordJobInfo findJobById(String jobId) {
		// The table only maps the id to name and group; the returned info still comes from the
		// manager.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		SwordSchedulerEntity job = (SwordSchedulerEntity) dao.findOneByPrimaryKey(SwordSchedulerEntity.class,
				jobId);
		if(job == null){
			// Unknown id gives null without asking the manager.
			return null;
		}
		String jobName = job.getJobName();
		String jobGroup = job.getGroupName();

		// A row that exists but whose job the manager no longer holds is answered however the
		// manager's findJob answers it.
		return SwordSchedulerComponentManager.findJob(jobName, jobGroup);
	}

	/**
	 * 
	 * 方法：pauseJobById 描述：根据给定的jobId 去暂停执行任务；
	 * @param jobId
	 * @return true:暂停任务成功 false：暂停任务失败；
	 */
	@Service
	public Boolean pauseJobById(String jobId) {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Defaults to false, so an unknown id reports failure here, unlike unregisterJobById which
		// returns null.
		Boolean result = false;
		// step 1 根据jobId, 获取jobName 和 jobGroup
		SwordSchedulerEntity job = (SwordSchedulerEntity) dao.findOneByPrimaryKey(SwordSchedulerEntity.class,
				jobId);
		if(job != null){
			String jobName = job.getJobName();
			String jobGroup = job.getGroupName();
			// step2 pause job by jobName and jobGroup
			result = SwordSchedulerComponentManager.pauseJob(jobName, jobGroup);

		}
		// job_status is not changed on pause, so the row stays RUNNING.
		return result;
	}

	/**
	 * 
	 * 方法：pauseJob 描述：没有更新定时任务的状态
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return 是否暂停成功
	 */
	@Service
	public Boolean pauseJob(String jobName, String jobGroup) {
		// 没有更新定时任务的状态（否则就不需要重新启动了）
		return SwordSchedulerComponentManager.pauseJob(jobName, jobGroup);
	}

	/**
	 * 
	 * 方法：resumeJobById 描述：恢复暂停的任务
	 * 
	 * @param jobId
	 * @return true:恢复任务成功，false:恢复任务失败
	 */
	@Service
	public Boolean resumeJobById(String jobId) {
		// Mirrors pauseJobById: look up name and group, then delegate.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// False is returned when no row has this id.
		Boolean result = false;
		// step 1 根据jobId, 获取jobName 和 jobGroup
		SwordSchedulerEntity job = (SwordSchedulerEntity) dao.findOneByPrimaryKey(SwordSchedulerEntity.class,
				jobId);
		if(job!= null){
			String jobName = job.getJobName();
			String jobGroup = job.getGroupName();
			// step2 resume job by jobName and jobGroup
			result = SwordSchedulerComponentManager.resumeJob(jobName, jobGroup);
		}
		// As with pausing, the database row is left unchanged.
		return result;
	}

	/**
	 * 
	 * 方法：resumeJob 描述：根据jobName和jobGroup恢复暂停的任务，不更新数据库中的任务状态
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return 是否恢复成功
	 */
	@Service
	public Boolean resumeJob(String jobName, String jobGroup) {
		// Since pause leaves job_status RUNNING, a paused job is still among the rows
		// reloadAllSwordJob reads.
		return SwordSchedulerComponentManager.resumeJob(jobName, jobGroup);
	}

	/**
	 * 
	 * 方法：getJobGroupNames 描述：获取所有任务组名
	 * 
	 * @return List<String>
	 */
	@Service
	public List<String> getJobGroupNames() {

		// Group names come from the manager's scheduler state, not from the database.
		return SwordSchedulerComponentManager.getJobGroupNames();
	}

	/**
	 * 
	 * 方法：findJobsByGroupName 描述：根据组名查找任务
	 * 
	 * @param group
	 * @return List<ISwordJobInfo>
	 */
	@Service
	public List<ISwordJobInfo> findJobsByGroupName(String group) {
		// Also answered by the manager alone.
		return SwordSchedulerComponentManager.findJobsByGroupName(group);
	}

	/**
	 * 
	 * @Title: saveBeforeJobStatus
	 * @Description: 保存sword_scheduler_running_info 表里面的状态
	 * @param: jobId
	 * @param: allCounts 总执行次数
	 * @return: void
	 * @throws:Exception
	 */
	@Service
	public void saveBeforeJobStatus(String jobId,int allCounts) throws Exception {
		// Expects a running-info row for jobId, which registerJob inserts with the job.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		SwordSchedulerRunningInfoEntity runningInfo = (SwordSchedulerRunningInfoEntity) dao
				.findOneByPrimaryKey(SwordSchedulerRunningInfoEntity.class, jobId);
		// 执行之前只需要设置首次执行时间和最后执行时间，以及执行总次数
		if (runningInfo.getExecuteCounts() == 0) {
			runningInfo.setFirstExecuteTime(new Timestamp(System.currentTimeMillis()));
		}
		
		// The count goes up before the run, so it includes the run about to start.
		runningInfo.setExecuteCounts(runningInfo.getExecuteCounts()+1);
		runningInfo.setLastExecuteTime(new Timestamp(System.currentTimeMillis()));
		// Compared after the increment: with allCounts 3 and a stored count of 2, the new count is
		// 3 and the finished time is set, which makes reloadAllSwordJob skip the job from then on.
		if(allCounts == runningInfo.getExecuteCounts()){//最后一次执行，就增加一个执行完成时间
			runningInfo.setFinishedTime(new Timestamp(System.currentTimeMillis()));
		}
		// Writes back the counters and times that were changed on the loaded row.
		dao.saveOrUpdate(runningInfo);
	}

	/**
	 * 
	 * @Title: saveAfterJobStatus
	 * @Description: 保存sword_scheduler_running_info 表里面的任务完成状态
	 * @param: jobStatusEntity
	 * @param: success 本次执行是否成功
	 * @return: void
	 * @throws:Exception
	 */
	@Service
	public void saveAfterJobStatus(SwordSchedulerRunningInfoEntity jobStatusEntity,boolean success) throws Exception {
		// Only the jobId of the passed entity is used; the row is reloaded so the increments apply
		// to the stored counters.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		SwordSchedulerRunningInfoEntity runningInfo = (SwordSchedulerRunningInfoEntity) dao
				.findOneByPrimaryKey(SwordSchedulerRunningInfoEntity.class, jobStatusEntity.getJobId());
		//执行之后只需要设置成功次数 或 失败次数
		if(success){
			// Exactly one of the two counters grows per call, so success plus failure catches up
			// with executeCounts once the run ends.
			runningInfo.setCompletedSuccessCounts(runningInfo.getCompletedSuccessCounts()+1);
		}else{
			runningInfo.setCompletedFailureCounts(runningInfo.getCompletedFailureCounts()+1);
		}
	
		// executeCounts is not touched here, because saveBeforeJobStatus already counted this run.
		dao.saveOrUpdate(runningInfo);
	}

	/**
	 * 
	 * @Title: saveJobLog
	 * @Description: 保存定时任务执行的log数据
	 * @param: jobLogAfterEntity
	 * @return: void
	 * @throws:SwordBaseCheckedException
	 */
	@Service
	public void saveJobLog(SwordSchedulerLogEntity jobLogAfterEntity) throws SwordBaseCheckedException {
		// Each call inserts a new log row; nothing is updated.
		jobLogAfterEntity.insert();
	}

	/**
	 * 
	 * 方法：registerJob 描述：1、job表记录任务的描述信息 2、param表记录参数 3、jobTriggerEntity记录定时策略信息
	 * 4、jobStatusEntity记录任务运行的状态信息 returen：执行此定时任务返回的任务ID
	 * 
	 * @param jobInfo
	 * @return 任务id
	 */
	@Service
	public String registerJob(ISwordJobDefInfo jobInfo) throws SwordBaseCheckedException {
		// Relies on the job info's toString for the trace text.
		log.debug("注册一个新的作业，" + jobInfo.toString());
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// step1:保存job信息到 定时数据库表 sword_scheduler
		SwordSchedulerEntity jobEntity = new SwordSchedulerEntity();
		jobEntity.setJobName(jobInfo.getJobName());
		jobEntity.setGroupName(jobInfo.getJobGroup());
		jobEntity.setDescription(jobInfo.getDescription());
		jobEntity.setClassName(jobInfo.getJobClassName());
		jobEntity.setUserId(jobInfo.getUserID());
		jobEntity.setOrgId(jobInfo.getOrgID());
		// The creator column gets this fixed literal for every job; the user and org ids above
		// carry the caller-supplied values.
		jobEntity.setCreator("creatorCurrentUser");
		jobEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
		// New jobs start RUNNING, the status that the unregister queries and reloadAllSwordJob
		// select on.
		jobEntity.setJobStatus(JOB_STATUS_RUNNING);
		// The insert assigns the jobId that is read back on the next line.
		jobEntity.insert();
		String jobId = jobEntity.getJobId();
		// Writes the id into the caller's job info, so the manager registration in step 5 and the
		// caller both see it.
		jobInfo.setJobId(jobId);

		// step2:保存param数据到 sword_scheduler_params
		List<SwordSchedulerParamEntity> paramEnityList = new ArrayList<>();
		// Each map entry becomes one row keyed by jobId; a null map writes no rows.
		Map<String, String> params = jobInfo.getJobParams();
		if (null != params) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				SwordSchedulerParamEntity paramEntity = new SwordSchedulerParamEntity();
				paramEntity.setJobId(jobId);
				paramEntity.setParamKey(key);
				paramEntity.setParamValue(value);
				paramEnityList.add(paramEntity);
			}
			// One batch insert covers all parameter rows of this job.
			dao.insertBatch(paramEnityList);
		}

		// step3:保存jobTrigger trigger信息到 定时trigger数据库 sword_scheduler_trigger
		if (jobId == null) {
			throw new RuntimeException();
		}

		ISwordJobTrigger trigger = jobInfo.getJobTrigger();
		SwordSchedulerTriggerEntity triggerEntity = new SwordSchedulerTriggerEntity();
		triggerEntity.setJobId(jobId);
		// Stored as "Y" or "N"; reloadAllSwordJob reads it back with SwordIF.isTrue.
		triggerEntity.setIsAutoResume(true == trigger.isAutoResume() ? "Y" : "N");
		// The effective dates are optional and are stored as timestamps with the same millisecond
		// value.
		if (trigger.getStartEffectiveDate() != null) {
			triggerEntity.setStartEffevtiveTime(new Timestamp(trigger.getStartEffectiveDate().getTime()));
		}
		if (trigger.getEndEffectiveDate() != null) {
			triggerEntity.setEndEffevtiveTime(new Timestamp(trigger.getEndEffectiveDate().getTime()));
		}
		// Exactly one kind of timing is stored: a cron expression, or interval fields;
		// reloadAllSwordJob tells them apart by a non-blank cron first, then by interval unit, and
		// a row with neither makes it throw.
		if (trigger instanceof SwordJobCronTrigger) {
			triggerEntity.setCronExpression(((SwordJobCronTrigger) trigger).getCronExpression());
		} else if (trigger instanceof SwordJobSimpleTrigger) {
			SwordJobSimpleTrigger temp = (SwordJobSimpleTrigger) trigger;
			triggerEntity.setIntervalTime(temp.getInterval());
			// The full configured repeat count is stored; reloadAllSwordJob subtracts the runs
			// already done.
			triggerEntity.setRepeatCount(temp.getRepeatCount());
			triggerEntity.setIntervalUnit(temp.getIntervalUnit());
		}
		dao.insert(triggerEntity);

		// step4:保存jobStatus信息到 定时任务运行信息数据库表 sword_scheduler_running_info
		SwordSchedulerRunningInfoEntity jobStatusEntity = new SwordSchedulerRunningInfoEntity();
		jobStatusEntity.setJobId(jobId);
		// Counters start at zero, so the first saveBeforeJobStatus call will record the real first
		// run time.
		jobStatusEntity.setCompletedSuccessCounts(0);
		jobStatusEntity.setCompletedFailureCounts(0);
		jobStatusEntity.setExecuteCounts(0);
		// Both times are placeholders for the registration moment; the finished time stays unset
		// so the job counts as unfinished.
		jobStatusEntity.setFirstExecuteTime(new Timestamp(System.currentTimeMillis()));
		jobStatusEntity.setLastExecuteTime(new Timestamp(System.currentTimeMillis()));

		// After this insert every table row for the job exists before the scheduler can fire it.
		dao.insert(jobStatusEntity);
		log.debug("保存JobEnity，生成新的jobId: " + jobId);
		// step5:注册到scheduler中去
		SwordSchedulerComponentManager.registerJob(jobInfo);

		return jobId;
	}

	/**
	 * 
	 * 方法：reloadAllSwordJob 描述：从数据库中读取所有运行中且未执行完成的任务，组装成任务信息列表
	 * 
	 * @return 任务信息列表
	 */
	@Service
	public List<ISwordJobInfo> reloadAllSwordJob() throws SwordBaseCheckedException {
		// Returned empty when there are no RUNNING job rows.
		List<ISwordJobInfo> result = new ArrayList<ISwordJobInfo>();
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Only RUNNING rows are candidates; UNREGISTER rows are never rebuilt.
		List<SwordSchedulerEntity> jobAll = dao.findAllBySql(SwordSchedulerEntity.class,
				"select * from sword_scheduler where job_status=?", JOB_STATUS_RUNNING);
		if (jobAll == null) {
			return result;
		}
		// The parameter, trigger and running-info tables are read whole and joined in memory by
		// jobId instead of queried per job.
		List<SwordSchedulerParamEntity> paramAll = dao.findAllBySql(SwordSchedulerParamEntity.class,
				"select * from sword_scheduler_params");
		List<SwordSchedulerTriggerEntity> triggerAll = dao.findAllBySql(SwordSchedulerTriggerEntity.class,
				"select * from sword_scheduler_trigger");
		List<SwordSchedulerRunningInfoEntity> jobStatusAll = dao.findAllBySql(
				SwordSchedulerRunningInfoEntity.class, "select * from sword_scheduler_running_info");

		// All three maps are keyed by jobId.
		Map<String, AbsSwordJobTrigger> allTriggerMap = new HashMap<String, AbsSwordJobTrigger>();
		Map<String, Map<String, String>> allParamMap = new HashMap<String, Map<String, String>>();
		Map<String, SwordSchedulerRunningInfoEntity> allJobStatus = new HashMap<String, SwordSchedulerRunningInfoEntity>();

		// 先处理运行状态 只取执行次数没有完成的
		if (null != jobStatusAll) {
			// allJobStatus ends up holding only jobs without a finished time, and membership in it
			// is the filter used for triggers and jobs below.
			for (SwordSchedulerRunningInfoEntity jobStatus : jobStatusAll) {
				String jobId = jobStatus.getJobId();
				Timestamp finishedTime = jobStatus.getFinishedTime();
				// 已完成的跳过
				if (null != finishedTime) {
					continue;
				}
				allJobStatus.put(jobId, jobStatus);
			}
		}
		// 处理参数
		if (null != paramAll) {
			for (SwordSchedulerParamEntity param : paramAll) {
				String jobId = param.getJobId();
				// Rows are grouped per job; a repeated key for the same job keeps the last row's
				// value.
				Map<String, String> paramMap = allParamMap.get(jobId);
				if (null == paramMap) {
					paramMap = new HashMap<String, String>();
				}
				paramMap.put(param.getParamKey(), param.getParamValue());
				allParamMap.put(jobId, paramMap);
			}
		}
		// 处理触发器 过滤掉已经执行完成的
		if (null != triggerAll) {
			for (SwordSchedulerTriggerEntity trigger : triggerAll) {
				String jobId = trigger.getJobId();
				// Triggers of finished jobs or jobs without running info are skipped.
				if (!allJobStatus.containsKey(jobId)) {
					continue;
				}
				String intervalUnit = trigger.getIntervalUnit();
				String cronExpression = trigger.getCronExpression();
				boolean isAutoResume = SwordIF.isTrue(trigger.getIsAutoResume());
				AbsSwordJobTrigger jobTrigger = null;
				// A non-blank cron expression wins even if interval fields are also filled.
				if (cronExpression != null && !"".equals(cronExpression.trim())) {
					// 表达式规则类型定时
					jobTrigger = (AbsSwordJobTrigger) SwordSchedulerUtils
							.createSwordJobTriggerWithCronExpression(cronExpression, isAutoResume);
				} else {
					// 简单类型定时
					if (intervalUnit == null) {
						// 两个类型都不是，抛出异常
						throw new RuntimeException("从数据库中读取定时器记录发生错误" + trigger.toString());
					}
					// The simple trigger restarts with only the remaining repeats: with a stored
					// repeat count of 10 and 4 runs done, repeatCount is 6.
					int executeTime = allJobStatus.get(jobId).getExecuteCounts();
					int repeatCount = trigger.getRepeatCount() - executeTime;
					int interval = trigger.getIntervalTime();

					// The stored unit is matched against the SwordJobSimpleTrigger constants; any
					// other value throws and aborts the whole reload.
					if (SwordJobSimpleTrigger.INTERVAL_UNIT_HOUR.equals(intervalUnit)) {
						jobTrigger = (AbsSwordJobTrigger) SwordSchedulerUtils
								.createSwordJobTriggerWithIntervalHours(interval, repeatCount, isAutoResume);
					} else if (SwordJobSimpleTrigger.INTERVAL_UNIT_MINUTE.equals(intervalUnit)) {
						jobTrigger = (AbsSwordJobTrigger) SwordSchedulerUtils
								.createSwordJobTriggerWithIntervalMinutes(interval, repeatCount, isAutoResume);
					} else if (SwordJobSimpleTrigger.INTERVAL_UNIT_SECOND.equals(intervalUnit)) {
						jobTrigger = (AbsSwordJobTrigger) SwordSchedulerUtils
								.createSwordJobTriggerWithIntervalSeconds(interval, repeatCount, isAutoResume);
					} else {
						throw new RuntimeException("从数据库中读取定时器记录发生错误" + trigger.toString());
					}
				}
				// 放进对应的表中
				if (jobTrigger != null) {
					// Every path that reaches here has set a trigger or thrown, so each unfinished
					// job with a trigger row gets an entry.
					allTriggerMap.put(jobId, jobTrigger);
				}
			}
		}

		// 组装注册信息
		for (SwordSchedulerEntity jobEntity : jobAll) {
			String jobId = jobEntity.getJobId();
			// 只取没有完成的
			if (!allJobStatus.containsKey(jobId)) {
				continue;
			}
			String className = jobEntity.getClassName();
			Timestamp createDate = jobEntity.getCreateTime();
			String createUserId = jobEntity.getCreator();
			String description = jobEntity.getDescription();
			String groupName = jobEntity.getGroupName();
			String jobName = jobEntity.getJobName();
			String orgId = jobEntity.getOrgId();
			String userid = jobEntity.getUserId();

			// Both can be null: no parameter rows, or no trigger row for this job.
			Map<String, String> jobParam = allParamMap.get(jobId);
			AbsSwordJobTrigger jobTrigger = allTriggerMap.get(jobId);

			AbsSwordJobInfo swordJobInfo = null;
			// Service jobs are rebuilt from the service name saved among their parameters, so they
			// need parameter rows; any other class is rebuilt from its class name.
			if (SwordServiceJob.class.getName().equals(className)) {
				if (jobParam == null) {
					throw new RuntimeException("找不到jobservice的参数数据,jobId=" + jobId);
				}
				String jobServiceName = jobParam.get("swordJobParamServiceName");
				swordJobInfo = (AbsSwordJobInfo) SwordSchedulerUtils
						.createSwordJobInfoWithServiceName(jobServiceName);
			} else {
				swordJobInfo = (AbsSwordJobInfo) SwordSchedulerUtils
						.createSwordJobInfoWithJobClassName(className);
			}

			// The stored jobId is kept, so the rebuilt info points at the same database rows as
			// before.
			swordJobInfo.setJobId(jobId);
			swordJobInfo.setJobTrigger(jobTrigger);
			swordJobInfo.setDescription(description);
			swordJobInfo.setJobGroup(groupName);
			swordJobInfo.setJobName(jobName);
			swordJobInfo.setJobParams(jobParam);

			result.add(swordJobInfo);

		}
		// The infos are only returned; registering them with the manager is left to the caller.
		return result;
	}

}
