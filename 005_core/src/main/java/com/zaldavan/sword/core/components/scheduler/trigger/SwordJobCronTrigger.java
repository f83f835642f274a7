/*
 * Builds a Quartz cron trigger from the stored cron expression, applying the optional start and
 * end dates inherited from the base class.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.utils.SwordDateUtils;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * 基于cron表达式的定时器
 */
public class SwordJobCronTrigger
        extends AbsSwordJobTrigger
{
    private static final long serialVersionUID = -7806732517648550152L;

    //使用quartz 的 cronTrigger启动
    private String cron = null;

    public SwordJobCronTrigger(String cronExpression)
    {
        cron = cronExpression;
    }

    @Override
    public Trigger createJobTrigger(ISwordJobDefInfo jobInfo)
    {
        // For example, a job named report in group daily gives trigger report_Trigger in group
        // daily_TriggerGROUP, so each job name and group pair maps to one trigger key.
        TriggerBuilder<Trigger> tb =
                TriggerBuilder.newTrigger()
                        .withIdentity(jobInfo.getJobName() + TRIGGER_NAME_SUFFIX,
                                jobInfo.getJobGroup() + TRIGGER_GROUP_SUFFIX);

        // CronScheduleBuilder.cronSchedule throws a runtime exception on an invalid expression. A
        // bad expression passed to the constructor therefore fails here, not at construction.
        TriggerBuilder<CronTrigger> ct = tb.withSchedule(CronScheduleBuilder.cronSchedule(cron));

        // 定时器生效时长控制
        if (startEffectiveDate != null)
        {
            // A start date at or before now is skipped, so the trigger keeps the builder's default
            // start time, which is the moment it is built.
            if (startEffectiveDate.after(SwordDateUtils.getCurrentDate()))
            {
                ct.startAt(this.startEffectiveDate);
            }
        }

        if (endEffectiveDate != null)
        {
            ct.endAt(endEffectiveDate);
        }

        CronTrigger cronTrigger = ct.build();

        return cronTrigger;
    }

    public String getCronExpression()
    {
        return cron;
    }

}
