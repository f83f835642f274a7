/*
 * Simple trigger whose interval counts minutes. The base class builds the repeat schedule and
 * calls setInterval only to apply this unit.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import org.quartz.SimpleScheduleBuilder;

public class SwordJobSimpleMinutesTrigger
        extends SwordJobSimpleTrigger
{
    private static final long serialVersionUID = -6133593391877579695L;

    /**
     * @param interval    (/)后面的数字
     * @param repeatCount (重复执行的次数)
     */
    public SwordJobSimpleMinutesTrigger(int interval, int repeatCount)
    {
        super(interval, repeatCount);
    }

    @Override
    protected SimpleScheduleBuilder setInterval(SimpleScheduleBuilder ssb,
                                                int interval)
    {
        // With an interval of 30, the trigger fires every thirty minutes, up to the base class's
        // repeat count.
        return ssb.withIntervalInMinutes(interval);
    }

    @Override
    public String getIntervalUnit()
    {
        // Returns "M", the minute unit constant defined in the base class.
        return SwordJobSimpleMinutesTrigger.INTERVAL_UNIT_MINUTE;
    }
}
