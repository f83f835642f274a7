package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;

/**
 * @description 任务调度服务接口类
 */
public interface ISwordSchedulerService {

	/**
	 * These constants are plain string identifiers. Renaming or changing a value breaks any caller
	 * that uses the same literal to find the matching scheduler operation.
	 */
	String SERVICE_REGISTER_JOB = "schedulerRegisterJob";

	String SERVICE_UNREGISTER_JOB = "schedulerUnregisterJob";

	String SERVICE_FIND_JOB = "schedulerFindJob";

	String SERVICE_PAUSE_JOB = "schedulerPauseJob";

	String SERVICE_RESUME_JOB = "schedulerResumeJob";

	String SERVICE_UPDATE_JOB_RUN_RESULT = "schedulerUpdateJobRunResult";

	String SERVICE_UPDATE_JOB_EXECUTE_PROGRESS = "schedulerUpdateJobExecuteProgress";

	String SERVICE_UPDATE_JOB_START_DATE = "schedulerUpdateJobStartDate";

	/**
	 * This is the key under which the job run log ID is passed. updateJobExecuteProgress and
	 * updateJobRunResult take the same log ID.
	 */
	String JOB_LOG_UUID = "jobLogId";
	
	/**
	 * Keep the mixed-case name as it stands, because callers reference the constant by this exact
	 * name.
	 */
	String SchedulerServerFiredFlag = "SwordSchedulerServerFiredFlag";

	/**
	 * 注册任务
	 * @param param 任务参数
	 * @return
	 */
	Boolean registerJob(ISwordJobRegisterInfo param) throws SwordBaseCheckedException;

	/**
	 * 撤销任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	Boolean unregisterJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 查询任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	ISwordJobRegisterInfo findJob(String jobName, String jobGroup) throws SwordBaseCheckedException;
	
	/**
	 * 暂停任务运行
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	Boolean pauseJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 重启任务运行
	 * @param jobId 任务ID
	 * @return
	 */
	Boolean resumeJob(String jobId, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 更新任务运行进度
	 * @param logId 任务运行日记ID
	 * @param progress 任务运行进度
	 * @return
	 */
	Boolean updateJobExecuteProgress(String logId, Long progress) throws SwordBaseCheckedException;

	/**
	 * 更新任务运行结果
	 * @param logId 任务运行日记ID
	 * @param result 运行结果描述
	 * @param runtime 运行时间
	 * @return
	 */
	Boolean updateJobRunResult(String logId, String result, Date runtime) throws SwordBaseCheckedException;

	/**
	 * 更新指定任务启动时间
	 * @param jobName 任务名称
	 * @param startDate 启动日期
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	Boolean updateJobStartDate(String jobName, Date startDate) throws SwordBaseCheckedException;
}
