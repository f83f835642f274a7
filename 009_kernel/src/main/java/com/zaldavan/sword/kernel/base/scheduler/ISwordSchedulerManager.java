package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;
import java.util.List;

/**
 * @description 任务调度管理类
 */
public interface ISwordSchedulerManager {
	
	/**
	 * 注册任务 如果存在则更新任务属性
	 * @param jobParam 任务参数
	 * @return
	 */
	String registerJob(ISwordJobRegisterInfo jobParam) throws SwordBaseCheckedException;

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
	 * 根据任务ID查询任务
	 * @param jobId 任务ID
	 * @return
	 */
	ISwordJobRegisterInfo findJobById(String jobId) throws SwordBaseCheckedException;

	/**
	 * 查询任务运行日志
	 * @param jobLogId 任务运行日志ID
	 * @param procedure 是否为存储过程任务的日志
	 * @return
	 */
	ISwordJobLogInfo findJobLogInfo(String jobLogId, boolean procedure) throws SwordBaseCheckedException;

	/**
	 * 获取所有任务组名
	 * @return
	 */
	List<String> getJobGroupNames() throws SwordBaseCheckedException;

	/**
	 * 查询任务组下的所有任务
	 * @param group 任务组名
	 * @return
	 */
	List<ISwordJobRegisterInfo> findJobsByGroupName(String group) throws SwordBaseCheckedException;
	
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
	 * 更新指定任务启动时间
	 * @param jobName 任务名称
	 * @param startDate 启动日期
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	Boolean updateJobStartDate(String jobName, Date startDate) throws SwordBaseCheckedException;

	/**
	 * 注册存储过程任务
	 * @param procedureJob 存储过程任务信息
	 * @return 任务ID
	 */
	String registerProcedureJob(ISwordProcedureJob procedureJob) throws SwordBaseCheckedException;

	/**
	 * 撤销存储过程任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	Boolean unregisterProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 查询存储过程任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	ISwordProcedureJob findProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 根据任务ID查询存储过程任务
	 * @param jobId 任务ID
	 * @return
	 */
	ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException;

	/**
	 * 暂停存储过程任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	Boolean pauseProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 重启存储过程任务
	 * @param jobName 任务名称
	 * @param jobGroup 任务所属组
	 * @return
	 */
	Boolean resumeProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException;
}
