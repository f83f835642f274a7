package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;

/**
 * @description 任务调度管理类
 */
public interface ISwordSchedulerManager {
	
	/**
	 * 注册任务 如果存在则更新任务属性
	 * @param jobParam 任务参数
	 * @return
	 */
	Boolean registerJob(ISwordJobRegisterInfo jobParam) throws SwordBaseCheckedException;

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
	 * 更新任务运行进度
	 * @param logId 任务运行日记ID
	 * @param progress 任务运行进度
	 * @return
	 */
	Boolean updateJobExecuteProgress(String logId, long progress) throws SwordBaseCheckedException;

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
}
