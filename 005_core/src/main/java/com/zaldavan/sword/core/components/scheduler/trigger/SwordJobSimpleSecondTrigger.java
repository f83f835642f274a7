/*
 * Simple trigger whose interval counts seconds. The base class builds the schedule and calls
 * setInterval to apply this unit.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import org.quartz.SimpleScheduleBuilder;

public class SwordJobSimpleSecondTrigger
        extends SwordJobSimpleTrigger
{
    private static final long serialVersionUID = -1496494371167289194L;

    public SwordJobSimpleSecondTrigger(int interval, int repeatCount)
    {
        super(interval, repeatCount);
    }

    @Override
    protected SimpleScheduleBuilder setInterval(SimpleScheduleBuilder ssb,
                                                int interval)
    {
        // With an interval of 10, the trigger fires every ten seconds.
        return ssb.withIntervalInSeconds(interval);
    }

    @Override
    public String getIntervalUnit()
    {
        // Returns "S", the second unit constant defined in the base class.
        return SwordJobSimpleSecondTrigger.INTERVAL_UNIT_SECOND;
    }

}
