package com.zaldavan.sword.kernel.base.scheduler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * @description 任务调度管理接口类
 */
public interface ISwordSchedulerManagerMXBean {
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
	String queryJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 根据任务ID查询任务
	 * @param jobId 任务ID
	 * @return
	 */
	String queryJobById(String jobId) throws SwordBaseCheckedException;

	/**
	 * 返回已经运行的列表
	 * @return
	 */
	String queryCurrentExecutingJobList() throws SwordBaseCheckedException;
	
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
	 * 修改任务日志清理时间
	 * @param keepDay 日志保留天数
	 * @param hour 清理时刻(时)
	 * @param minute 清理时刻(分)
	 * @return
	 */
	Boolean changeJobLogClearTime(int keepDay, int hour, int minute) throws SwordBaseCheckedException;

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
	String queryProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException;

	/**
	 * 根据任务ID查询存储过程任务
	 * @param jobId 任务ID
	 * @return
	 */
	String queryProcedureJobById(String jobId) throws SwordBaseCheckedException;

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
