/*
 * Holds the descriptive data of one scheduled job and bridges it to Quartz. createJobDetail wraps
 * the object itself in a JobDetail keyed by jobName and jobGroup, with SwordJobProxy as the
 * executing class. The status queries keep no state of their own. Each call takes the first
 * scheduler already created in this JVM, derives the trigger key from jobName and jobGroup plus
 * fixed suffixes, and asks Quartz live. Concrete subclasses supply getJobClassName and can reach
 * jobName and jobParams directly.
 */
package com.zaldavan.sword.core.components.scheduler.job.info;

import com.zaldavan.sword.core.components.scheduler.job.SwordJobProxy;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;

import java.util.Date;
import java.util.Map;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 
 * 描述：SwordJob 信息基类；任务的执行状态取自已启动的 Quartz 调度器中本任务的 trigger
 * 
 */
public abstract class AbsSwordJobInfo implements ISwordJobInfo {

    private static final long serialVersionUID = -2512760451829336413L;

    private String jobId;

    protected String jobName;

    private String jobGroup;

    private String description;

    /**
     * This is protected so subclasses can read the parameters directly. The map passed to
     * setJobParams is stored as given, so later changes by the caller show through.
     */
    protected Map<String, String> jobParams;

    private ISwordJobTrigger jobTrigger;

    private Date registerDate;

    private String userID;

    private String orgID;

    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public Map<String, String> getJobParams() {
        return jobParams;
    }

    @Override
    public void setJobParams(Map<String, String> jobParams) {
        this.jobParams = jobParams;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    @Override
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    @Override
    public String getJobGroup() {
        return jobGroup;
    }

    @Override
    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public ISwordJobTrigger getJobTrigger() {
        return jobTrigger;
    }

    @Override
    public void setJobTrigger(ISwordJobTrigger trigger) {
        this.jobTrigger = trigger;
    }

    @Override
    public Date getRegisterDate() {
        return registerDate;
    }

    @Override
    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    @Override
    public String getUserID() {
        return userID;
    }

    @Override
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String getOrgID() {
        return orgID;
    }

    @Override
    public void setOrgID(String organizationID) {
        this.orgID = organizationID;
    }

    /**
     * 以 jobName/jobGroup 为键、SwordJobProxy 为执行类创建 JobDetail，本信息放在 KEY_SWORD_JOB_INFO 下
     */
    @Override
    public JobDetail createJobDetail() {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put(SwordJobProxy.KEY_SWORD_JOB_INFO, this);
        // A null jobName makes Quartz reject the JobKey. A null jobGroup falls back to Quartz's
        // default group, which then differs from the group text getTriggerKey builds.
        return JobBuilder.newJob(SwordJobProxy.class).withIdentity(jobName, jobGroup)
                .withDescription(description).usingJobData(dataMap).build();
    }

    /**
     * 生效时间：Quartz 中本任务 trigger 的开始时间；未调度时为 null
     */
    @Override
    public Date getActiveDate() {
        try {
            // A missing scheduler, a missing trigger and a SchedulerException all produce null, so
            // callers cannot tell them apart.
            Scheduler scheduler = getScheduler();
            Trigger trigger = scheduler == null ? null : scheduler.getTrigger(getTriggerKey());
            return trigger == null ? null : trigger.getStartTime();
        } catch (SchedulerException e) {
            return null;
        }
    }

    @Override
    public boolean isPause() {
        // Each state check queries Quartz afresh. Two calls in a row can therefore disagree if the
        // trigger changes in between.
        return getTriggerState() == TriggerState.PAUSED;
    }

    @Override
    public boolean isNormal() {
        return getTriggerState() == TriggerState.NORMAL;
    }

    /**
     * 已注销（调度器中已无本任务的 trigger）
     */
    @Override
    public boolean isCancel() {
        // getTriggerState also returns NONE when no scheduler exists or the lookup throws, so
        // those cases count as cancelled too.
        return getTriggerState() == TriggerState.NONE;
    }

    @Override
    public boolean isComplete() {
        return getTriggerState() == TriggerState.COMPLETE;
    }

    private TriggerKey getTriggerKey() {
        // For jobName "report" and jobGroup "daily", the key is "report" + TRIGGER_NAME_SUFFIX in
        // group "daily" + TRIGGER_GROUP_SUFFIX. Quartz finds the trigger only if it was registered
        // under exactly that pair.
        return TriggerKey.triggerKey(jobName + ISwordJobTrigger.TRIGGER_NAME_SUFFIX,
                jobGroup + ISwordJobTrigger.TRIGGER_GROUP_SUFFIX);
    }

    /**
     * 已创建的调度器（SwordSchedulerComponentManager 启动的那个）；不新建调度器
     */
    private static Scheduler getScheduler() throws SchedulerException {
        // getAllSchedulers lists only schedulers already created in this JVM and creates none. The
        // loop returns whichever one the collection yields first, or null when there are none.
        for (Scheduler scheduler : new StdSchedulerFactory().getAllSchedulers()) {
            return scheduler;
        }
        return null;
    }

    private TriggerState getTriggerState() {
        try {
            Scheduler scheduler = getScheduler();
            // Quartz itself reports NONE for an unknown trigger key, so an unregistered job reads
            // the same as a missing scheduler.
            return scheduler == null ? TriggerState.NONE : scheduler.getTriggerState(getTriggerKey());
        } catch (SchedulerException e) {
            return TriggerState.NONE;
        }
    }

    @Override
    public String toString() {
        // getJobClassName comes from the concrete subclass, so the text shows that subclass's job
        // class.
        return "jobId=" + jobId + ", jobName=" + jobName + ", jobGroup=" + jobGroup + ", jobClassName="
                + getJobClassName() + ", description=" + description + ", jobParams=" + jobParams;
    }
}
