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
}
