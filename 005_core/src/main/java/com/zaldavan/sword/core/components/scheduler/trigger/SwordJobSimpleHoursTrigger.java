/*
 * Simple trigger whose interval counts hours. The base class builds the schedule and calls
 * setInterval to apply this unit.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import org.quartz.SimpleScheduleBuilder;

public class SwordJobSimpleHoursTrigger
        extends SwordJobSimpleTrigger
{
    private static final long serialVersionUID = 2421312147497293529L;

    /**
     * @param interval    (/)后面的数字
     * @param repeatCount (重复执行的次数)
     */
    public SwordJobSimpleHoursTrigger(int interval, int repeatCount)
    {
        super(interval, repeatCount);
    }

    @Override
    protected SimpleScheduleBuilder setInterval(SimpleScheduleBuilder ssb,
                                                int interval)
    {
        // With an interval of 2, the trigger fires every two hours, up to the base class's repeat
        // count.
        return ssb.withIntervalInHours(interval);
    }

    @Override
    public String getIntervalUnit()
    {
        // Returns "H", the hour unit constant defined in the base class.
        return SwordJobSimpleHoursTrigger.INTERVAL_UNIT_HOUR;
    }

}
