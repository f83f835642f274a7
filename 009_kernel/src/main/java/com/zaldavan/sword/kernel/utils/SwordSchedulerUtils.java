package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;

/**
 * This is a thin wrapper over SwordServiceUtils.callService, and each method is bound to one fixed
 * service name. Renaming a scheduler service means changing the string here as well.
 */
public class SwordSchedulerUtils {

	/**
	 * 向调度中心注册需要定时调度的任务。
	 *
	 * @param jobRegInfo
	 *            定时调度任务信息
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean registerJob(ISwordJobRegisterInfo jobRegInfo) throws SwordBaseCheckedException {
		// Each scheduler operation is a service call by name, so it goes through the remote sender
		// when one exists and otherwise runs locally. The cast will throw ClassCastException if
		// the service returns a non-Boolean, and a null result gives back null, not false.
		return (Boolean) SwordServiceUtils.callService("schedulerRegisterJob", jobRegInfo);
	}

	/**
	 * 向调度中心注销定时调度的任务。
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean unregisterJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerUnregisterJob", jobName, jobGroupName);
	}

	/**
	 * 通过任务名和任务组在任务调度中心查找任务
	 *
	 * @param jobName
	 *            任务名
	 * @param jobGroupName
	 *            任务组
	 * @return 调度任务信息
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static ISwordJobRegisterInfo findJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		// A null result means no job was found under that name and group. The cast only fails if
		// the service returns some other type.
		final Object result = SwordServiceUtils.callService("schedulerFindJob", jobName, jobGroupName);
		return (ISwordJobRegisterInfo) result;
	}

	/**
	 * 通过任务ID在任务调度中心查找任务
	 *
	 * @param jobId
	 *            任务ID
	 * @return 调度任务信息
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static ISwordJobRegisterInfo findJobById(String jobId) throws SwordBaseCheckedException {
		return (ISwordJobRegisterInfo) SwordServiceUtils.callService("schedulerFindJobById", jobId);
	}

	/**
	 * 通过任务名和任务组在任务调度中心查找存储过程任务
	 *
	 * @param jobName
	 *            任务名
	 * @param jobGroupName
	 *            任务组
	 * @return 存储过程任务信息
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static ISwordProcedureJob findProcedureJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (ISwordProcedureJob) SwordServiceUtils.callService("schedulerFindProcedureJob", jobName, jobGroupName);
	}

	/**
	 * 通过任务ID在任务调度中心查找存储过程任务
	 *
	 * @param jobId
	 *            任务ID
	 * @return 存储过程任务信息
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException {
		return (ISwordProcedureJob) SwordServiceUtils.callService("schedulerFindProcedureJobById", jobId);
	}

	/**
	 * 暂停存储过程任务
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名称
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean pauseProcedureJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerPauseProcedureJob", jobName, jobGroupName);
	}

	/**
	 * 唤醒暂停的存储过程任务
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名称
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean resumeProcedureJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerResumeProcedureJob", jobName, jobGroupName);
	}

	/**
	 * 注销存储过程任务
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名称
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean unregisterProcedureJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerUnregisterProcedureJob", jobName, jobGroupName);
	}

	/**
	 * 更新进行中任务的执行进度
	 *
	 * @param jobProgressInfoID
	 *            任务执行日志ID
	 * @param processIncrease
	 *            进度增量
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean updateJobExecuteProgress(String jobProgressInfoID, long processIncrease) throws SwordBaseCheckedException {
		// processIncrease is autoboxed to Long in the varargs array, so the service receives a
		// Long, not a primitive.
		return (Boolean) SwordServiceUtils.callService("schedulerUpdateJobExecuteProgress", jobProgressInfoID,
				processIncrease);
	}

	/**
	 * 暂停定时任务
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名称
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean pauseJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerPauseJob", jobName, jobGroupName);
	}

	/**
	 * 唤醒暂停的定时任务
	 *
	 * @param jobName
	 *            任务名称
	 * @param jobGroupName
	 *            任务所属组名称
	 * @return true 成功，false 失败
	 * @throws SwordBaseCheckedException
	 *             抛出异常
	 */
	public static Boolean resumeJob(String jobName, String jobGroupName) throws SwordBaseCheckedException {
		return (Boolean) SwordServiceUtils.callService("schedulerResumeJob", jobName, jobGroupName);
	}
}
