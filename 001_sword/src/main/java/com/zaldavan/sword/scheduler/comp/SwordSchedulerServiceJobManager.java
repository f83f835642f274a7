/*
 * Keeps the framework's own job records and a Quartz Scheduler in step, using the static
 * SchedulerManagerHelper for the record side. Registration runs in this order: validate the input,
 * reject a name/group pair that is already recorded, save the record to obtain a jobId, then
 * schedule the JobDetail and trigger built from it; if Quartz refuses, the saved record is
 * deleted. Cancel, pause and resume each make one Quartz call and one status update through the
 * helper. Lookups and the run-log, progress and start-time updates are passed straight to the
 * helper. The only instance state is the scheduler handed to the constructor, which every Quartz
 * call here shares.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.scheduler.utils.SwordJobCheckUtils;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * 
 * 可供相关使用模块使用的接口
 * 
 */
class SwordSchedulerServiceJobManager {
    private static final SwordLogUtils log = SwordLogUtils
            .getLogger(SwordSchedulerServiceJobManager.class);

    /**
     * Set once by the constructor and never replaced; registerJob, unregisterJob, pauseJob and
     * resumeJob are the only methods that use it.
     */
    private Scheduler scheduler;

    public SwordSchedulerServiceJobManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * 注册定时任务接口
     * 
     * @param jobRegInfo 定时任务注册信息
     * 
     * @return 返回定时任务ID
     */
    public String registerJob(ISwordJobRegisterInfo jobRegInfo)
            throws SwordBaseCheckedException {
        // Validation runs before any lookup or write.
        SwordJobCheckUtils.checkJobRegisterInfo(jobRegInfo);
        log.info("########## 开始注册定时任务: [jobName= ",
                jobRegInfo.getJobName(), ", jobGroup= ",
                jobRegInfo.getJobGroup(), "]");
        // This duplicate check looks only at the framework's records. Quartz checks its own store
        // again inside scheduleJob, and that case is mapped to the same SJ-00009 code further
        // down.
        ISwordJobRegisterInfo job = SchedulerManagerHelper.findJob(
                jobRegInfo.getJobName(), jobRegInfo.getJobGroup());
        if (job != null) {
            final String mess = "SJ-00009: 不能注册已经存在的同名同组任务:"
                    + "[jobName= " + jobRegInfo.getJobName() + ", " + "jobGroup= "
                    + jobRegInfo.getJobGroup() + "]";
            log.error(mess);
            throw new SwordBaseCheckedException(mess);
        }
        // jobId stays null only when the save throws, and the method then exits before jobId is
        // used.
        String jobId = null;
        try {
            // The registration record is saved before Quartz is touched because the returned jobId
            // is put into the JobDetail; if scheduling then fails, this saved record is removed.
            jobId = SchedulerManagerHelper.saveRegisteredJob(jobRegInfo);
        } catch (SwordBaseCheckedException e) {
            final String code = "SJ-00011: ";
            final String mess = "########## 记录任务[" + "jobName= "
                    + jobRegInfo.getJobName() + ", " + "jobGroup= "
                    + jobRegInfo.getJobGroup() + "]注册信息出错.";
            // Wraps the helper failure as SJ-00011, adding the short message "注册失败" and keeping
            // the original exception as the cause.
            SwordBaseCheckedException ex = new SwordBaseCheckedException(
                    code + mess, "注册失败", e);
            log.error(code + mess, ex);
            throw ex;
        }
        JobDetail jobDetail = SchedulerManagerHelper.newJobDetail(jobRegInfo,
                jobId);
        // The trigger comes from the registration info alone, while the JobDetail also carries the
        // new jobId.
        Trigger jobTrigger = SchedulerManagerHelper.newJobTrigger(jobRegInfo);
        Date firstDate = null;
        try {
            // scheduleJob returns the trigger's first fire time, which is used only in the success
            // log below.
            firstDate = scheduler.scheduleJob(jobDetail, jobTrigger);
        } catch (SchedulerException e) {
            // The rollback runs before the exception type is checked, so both failure branches
            // remove the record saved above.
            SchedulerManagerHelper.deleteRegisteredJob(jobId);
            // Here Quartz already holds this key even though the framework had no record of it. It
            // is reported with the same SJ-00009 code as the earlier check, so callers see one
            // code for duplicates.
            if (e instanceof ObjectAlreadyExistsException) {
                final String mess = "SJ-00009: 不能注册已经存在的同名同组任务:"
                        + "[jobName= " + jobRegInfo.getJobName() + ", "
                        + "jobGroup= " + jobRegInfo.getJobGroup() + "]";
                log.error(mess, e);
                throw new SwordBaseCheckedException(mess, "注册失败", e);
            }
            final String mess = "SJ-00010: 任务[jobName= "
                    + jobRegInfo.getJobName() + ", jobGroup= "
                    + jobRegInfo.getJobGroup() + "]注册失败.";
            log.error(mess, e);
            throw new SwordBaseCheckedException(mess, "注册失败", e);
        }
        log.info("########## 注册成功定时任务[jobName= ", jobRegInfo.getJobName(),
                ", jobGroup= ", jobRegInfo.getJobGroup(),
                "]. 第一次运行时间应在:",
                SwordDateUtils.toDateStrByFormatIndex(firstDate, 2));
        // The id is written back into the caller's object only after Quartz has accepted the job,
        // so a failed registration leaves it unset.
        jobRegInfo.setJobId(jobId);
        return jobId;
    }

    /**
     * 注销定时任务接口
     * 
     * @param jobName 任务名称
     * @param jobGroup 任务所属组
     */
    public Boolean unregisterJob(String jobName, String jobGroup)
            throws SwordBaseCheckedException {
        SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
        log.info("########## 开始注销定时任务[jobName= ", jobName, ", jobGroup= ",
                jobGroup, "]");
        boolean d1 = false;
        boolean d2 = false;
        try {
            // The status is set to CANCEL before the Quartz job is deleted. d1 counts as success
            // only when the helper reports at least one updated row.
            d1 = SchedulerManagerHelper.updateJobStatus(jobName, jobGroup,
                    SwordSchedulerConstants.JobStatus.CANCEL) > 0;
            // Quartz's deleteJob returns false when no job exists under this key; it does not
            // throw in that case.
            d2 = scheduler.deleteJob(JobKey.jobKey(jobName, jobGroup));
            if (d1 && d2) {
                log.info("注销成功: 定时任务[jobName= ", jobName, ", jobGroup= ",
                        jobGroup, "]注销在: ",
                        SwordDateUtils.toDateStrByFormatIndex(SwordDateUtils
                                .getSystemCurrentTime().getTime(), 2));
            } else {
                log.info("注销失败: 定时任务[jobName= ", jobName, ", jobGroup= ",
                        jobGroup, "], sword更新状态:", d1, " , quartz注销: ", d2);
            }
            // Returns true only when both sides succeeded. For example, if the record was updated
            // but Quartz had no such job, then d1=true and d2=false, the method returns false, and
            // both flags are logged above.
            return (d1 && d2);
        } catch (SchedulerException e) {
            log.error("SJ-00013: 定时任务[jobName= ", jobName, ", jobGroup= ",
                    jobGroup, "]注销失败", e);
            throw new SwordBaseCheckedException("SJ-00013: 定时任务[jobName= "
                    + jobName + ", jobGroup= " + jobGroup + "]注销失败", "注销失败", e);
        }
    }

    /**
     * 查找定时任务接口
     * 
     * @param jobName 任务名称
     * @param jobGroup 任务所属组
     * 
     * @return 定时任务信息
     */
    public ISwordJobRegisterInfo findJob(String jobName, String jobGroup)
            throws SwordBaseCheckedException {
        SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
        log.info("########## 开始查找定时任务[jobName= ", jobName, ", jobGroup= ",
                jobGroup, "]");
        // Returns null when nothing is recorded for the pair; it does not throw.
        ISwordJobRegisterInfo job = SchedulerManagerHelper.findJob(jobName,
                jobGroup);
        if (job == null) {
            log.info("未找到");
        } else {
            log.info("找到", "定时任务:[jobName= ", jobName, ", jobGroup= ", jobGroup,
                    "]");
        }
        return job;
    }

    /**
     * 根据任务ID查找定时任务接口
     * 
     * @param jobId 任务ID
     * 
     * @return 定时任务
     */
    public ISwordJobRegisterInfo findJobById(String jobId)
            throws SwordBaseCheckedException {
        // Unlike the name/group methods, the id is not validated before the lookup.
        log.info("########## 开始查找定时任务[jobId= ", jobId, "]");
        ISwordJobRegisterInfo job = SchedulerManagerHelper.findJobById(jobId);
        if (job == null) {
            log.info("未找到任务, jobId: " + jobId);
        } else {
            log.info("找到定时任务:[jobId=", jobId, ", jobName= ", job.getJobName(),
                    ", jobGroup= ", job.getJobGroup(), "]");
        }
        return job;
    }

    /**
     * 查找定时任务运行日志信息
     * 
     * @param jobLogId 任务日志ID
     */
    public ISwordJobLogInfo findJobLogInfo(String jobLogId)
            throws SwordBaseCheckedException {
        log.info("########## 开始查找任务日志: ", jobLogId);
        // A null result means no log entry was found, and it is returned to the caller as is.
        ISwordJobLogInfo jobLogInfo = SchedulerManagerHelper.findJobLogId(
                jobLogId, false);
        if (jobLogInfo == null) {
            log.info("未找到任务日志, jobLogId:", jobLogId);
        } else {
            log.info("找到任务日志, jobLogId= ", jobLogId, ", [jobName= ",
                    jobLogInfo.getJobName(), ", jobGroup= ",
                    jobLogInfo.getJobGroup(), "]");
        }
        return jobLogInfo;
    }

    /**
     * 暂停定时任务
     * 
     * @param jobName 任务名称
     * @param jobGroup 任务的所属组
     */
    public Boolean pauseJob(String jobName, String jobGroup)
            throws SwordBaseCheckedException {
        SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
        log.info("########## 开始暂停定时任务[jobName= ", jobName, ", jobGroup= ",
                jobGroup, "]");
        int updated = 0;
        try {
            // Quartz pauses the job first, and then PAUSE is recorded. Quartz's pauseJob returns
            // nothing, so the Boolean result reflects only whether the helper updated at least one
            // record.
            scheduler.pauseJob(JobKey.jobKey(jobName, jobGroup));
            updated = SchedulerManagerHelper.updateJobStatus(jobName, jobGroup,
                    SwordSchedulerConstants.JobStatus.PAUSE);
            log.info("暂停定时任务[jobName= ", jobName, ", jobGroup= ", jobGroup, "]",
                    updated > 0 ? "成功" : "失败");
            return (updated > 0);
        } catch (SchedulerException e) {
            log.error("SJ-00014: 定时任务[jobName= ", jobName, ", jobGroup= ",
                    jobGroup, "]暂停出错", e);
            throw new SwordBaseCheckedException("SJ-00014: 定时任务[" + "jobName= "
                    + jobName + ", jobGroup= " + jobGroup + "]暂停出错", "暂停失败", e);
        }
    }

    /**
     * 唤醒暂停的定时任务
     * 
     * @param jobName 任务名称
     * @param jobGroup 任务的所属组
     */
    public Boolean resumeJob(String jobName, String jobGroup)
            throws SwordBaseCheckedException {
        SwordJobCheckUtils.checkJobNameAndJobGroup(jobName, jobGroup);
        log.info("########## 开始唤醒定时任务[jobName= ", jobName, ", jobGroup= ",
                jobGroup, "]");
        int updated = 0;
        try {
            // Mirrors pauseJob: Quartz resumes the job first, then the status NORMAL is recorded,
            // and the result depends only on the record update count.
            scheduler.resumeJob(JobKey.jobKey(jobName, jobGroup));

            updated = SchedulerManagerHelper.updateJobStatus(jobName, jobGroup,
                    SwordSchedulerConstants.JobStatus.NORMAL);
            log.info("唤醒定时任务[jobName= ", jobName, ", jobGroup= ", jobGroup, "]",
                    updated > 0 ? "成功" : "失败");
            return (updated > 0);
        } catch (SchedulerException e) {
            log.error("SJ-00015: 定时任务[" + "jobName= " + jobName + ", jobGroup= "
                    + jobGroup + "]唤醒失败", e);
            throw new SwordBaseCheckedException("SJ-00015: 定时任务[" + "jobName= "
                    + jobName + ", jobGroup= " + jobGroup + "]唤醒失败", "唤醒失败", e);
        }
    }

    /**
     * 更新定时任务执行结果接口
     * 
     * @param jobLogId 任务日志ID
     * @param result 任务执行结果
     * @param endDate 任务执行结束时间
     * 
     * @return 更新是否成功
     */
    public Boolean updateJobRunResult(String jobLogId, String result,
            Date endDate) throws SwordBaseCheckedException {
        // The result is always true. A failure can reach the caller only as an exception from the
        // helper.
        SchedulerManagerHelper.updateJobRunResult(jobLogId, result, endDate);
        return true;
    }

    /**
     * 更新任务执行进度信息
     * 
     * @param jobLogId 任务日志ID
     * @param archievedIncrease 新增完成量
     */
    public Boolean updateJobExecuteProgress(String jobLogId,
            Long archievedIncrease) throws SwordBaseCheckedException {
        // The increase is forwarded as given. As with the other log updates, the true result
        // carries no information beyond "no exception was thrown".
        SchedulerManagerHelper.updateJobExecuteProgress(jobLogId,
                archievedIncrease);
        return true;
    }

    /**
     * 更新任务实际执行时间
     * 
     * @param jobLogId 任务日志ID
     * @param startDate 实际开始时间
     */
    public Boolean updateJobStartDate(String jobLogId, Date startDate)
            throws SwordBaseCheckedException {
        // Records the actual start time on the log entry; the return value follows the same
        // pattern as the two methods above.
        SchedulerManagerHelper.updateJobStartDate(jobLogId, startDate);
        return true;
    }

    /**
     * 更新任务状态
     * 
     * @param jobName 任务名称
     * @param jobGroup 任务所属组
     * @param status 任务状态
     */
    public void updateJobStatus(String jobName, String jobGroup,
            SwordSchedulerConstants.JobStatus status)
            throws SwordBaseCheckedException {
        // Unlike unregister, pause and resume, this changes only the framework's record and leaves
        // Quartz alone. The helper's update count is discarded, so a name/group pair that matches
        // no record goes unnoticed.
        SchedulerManagerHelper.updateJobStatus(jobName, jobGroup, status);
    }

    /**
     * 记录定时任务触发记录
     * 
     * @param jobLog 任务执行记录信息
     * @param insert 是否新增记录
     */
    public void recordFiredJob(SwordJobLogPO jobLog, boolean insert)
            throws SwordBaseCheckedException {
        // Forwards the log object and the insert flag unchanged to the helper; no Quartz call is
        // involved.
        SchedulerManagerHelper.recordFiredJob(jobLog, insert);
    }
}
