package com.zaldavan.sword.core.components.scheduler.trigger;

import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.utils.SwordDateUtils;

import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * 类simpleTrigger;例如:每30分钟执行一次循环任务10次(interval = 30;repeatCount = 10)
 *
 */
public abstract class SwordJobSimpleTrigger
        extends AbsSwordJobTrigger

{
    /**
     * Interval unit: hour.
     */
    public static String INTERVAL_UNIT_HOUR = "H";

    /**
     * Interval unit: minute.
     */
    public static String INTERVAL_UNIT_MINUTE = "M";

    /**
     * Interval unit: second.
     */
    public static String INTERVAL_UNIT_SECOND = "S";

    /**
     * The unit constants are public and non-final, so any code can reassign them.
     */
    private static final long serialVersionUID = -8994505536066162107L;
    /**
     * 时间间隔
     */
    private int interval = 0;

    /**
     * 循环次数 ;小于零会无限循环
     */
    private int repeatCount = 0;

    /**
     * Instantiates a new sword job simple trigger.
     *
     * @param interval    the interval
     * @param repeatCount the repeat count
     */
    public SwordJobSimpleTrigger(int interval, int repeatCount)
    {
        // Both values are stored unchecked; Quartz validates the interval only when the trigger is
        // built.
        super();
        this.interval = interval;
        this.repeatCount = repeatCount;
    }

    /**
     * Sets the interval on the schedule builder in the unit of the subclass.
     *
     * @param ssb      the schedule builder
     * @param interval the new interval
     * @return the schedule builder
     */
    protected abstract SimpleScheduleBuilder setInterval(SimpleScheduleBuilder ssb, int interval);

    /**
     * Creates the job trigger.
     *
     * @param jobInfo the job info
     *
     * @return the trigger
     */
    @Override
    public Trigger createJobTrigger(ISwordJobDefInfo jobInfo)
    {
        // 与cronTrigger不同的是、此类不需要传入cron表达式

        // triggerKey(name,group);用于唯一的定位trigger
        TriggerBuilder<Trigger> tb =
                TriggerBuilder.newTrigger()
                        .withIdentity(jobInfo.getJobName() + TRIGGER_NAME_SUFFIX,
                                jobInfo.getJobGroup() + TRIGGER_GROUP_SUFFIX);

        // Reassigning ssb keeps whatever builder the subclass returns from setInterval.
        SimpleScheduleBuilder ssb = SimpleScheduleBuilder.simpleSchedule();
        // 时间单位由子类决定
        ssb = setInterval(ssb, interval);

        // Zero means a single firing with no repeats; interval 30 with repeatCount 10 gives 11
        // firings.
        if (repeatCount >= 0)
        {
            ssb.withRepeatCount(repeatCount);
        }
        else
        {
            // Any negative count, not only -1, makes the trigger repeat until the end date, if
            // any.
            ssb.repeatForever();
        }
        TriggerBuilder<SimpleTrigger> scheduler = tb.withSchedule(ssb);

        // 定时器生效时长控制
        if (startEffectiveDate != null)
        {
            // Past start dates are dropped so the trigger begins at build time instead of
            // replaying missed firings.
            if (startEffectiveDate.after(SwordDateUtils.getCurrentDate()))
            {
                scheduler.startAt(this.startEffectiveDate);
            }
        }

        if (endEffectiveDate != null)
        {
            // With repeatForever this end date is the only thing that stops the trigger.
            scheduler.endAt(endEffectiveDate);
        }

        SimpleTrigger simpleTrigger = scheduler.build();
        return simpleTrigger;
    }

    /**
     * Gets the interval.
     *
     * @return the interval
     */
    public int getInterval()
    {
        return interval;
    }

    /**
     * Sets the interval.
     *
     * @param interval the new interval
     */
    public void setInterval(int interval)
    {
        // Changing the interval affects only triggers created afterwards; built triggers keep
        // their old value.
        this.interval = interval;
    }

    /**
     * Gets the repeat count.
     *
     * @return the repeat count
     */
    public int getRepeatCount()
    {
        return repeatCount;
    }

    /**
     * Sets the repeat count.
     *
     * @param repeatCount the new repeat count
     */
    public void setRepeatCount(int repeatCount)
    {
        // Negative values switch the next built trigger to endless repetition.
        this.repeatCount = repeatCount;
    }

    /**
     * Gets the interval unit.
     *
     * @return the interval unit
     */
    public abstract String getIntervalUnit();


}
