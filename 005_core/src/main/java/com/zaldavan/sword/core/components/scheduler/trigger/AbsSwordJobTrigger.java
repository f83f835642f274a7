/*
 * Holds the state shared by the job triggers: an optional effective start date, an optional end
 * date and an auto-resume flag. The trigger subclasses read the two dates when they build a Quartz
 * trigger.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import java.util.Date;

public abstract class AbsSwordJobTrigger
        implements ISwordJobTrigger
{
    private static final long serialVersionUID = -8877349370500818806L;
    /**
     * Defaults to false. Only setAutoResume changes it, and the interface exposes it through
     * isAutoResume.
     */
    private boolean isAutoResume = false;

    /**
     * 定时任务开始生效时间
     */
    protected Date startEffectiveDate;

    /**
     * 定时任务失效时间
     */
    protected Date endEffectiveDate;

    @Override
    public Date getStartEffectiveDate()
    {
        return this.startEffectiveDate;
    }

    @Override
    public void setStartEffectiveDate(Date startEffectiveDate)
    {
        // A null start date leaves the built trigger without a start time. The shown subclasses
        // also ignore a date that is not after the current time.
        this.startEffectiveDate = startEffectiveDate;
    }

    @Override
    public Date getEndEffectiveDate()
    {
        return endEffectiveDate;
    }

    @Override
    public void setEndEffectiveDate(Date endEffectiveDate)
    {
        // A null end date leaves the built trigger with no end time.
        this.endEffectiveDate = endEffectiveDate;
    }

    @Override
    public boolean isAutoResume()
    {
        return isAutoResume;
    }

    /**
     * 设置是否自动恢复；默认不自动恢复
     *
     * @param isAutoResume 是否自动恢复
     */
    public void setAutoResume(boolean isAutoResume)
    {
        this.isAutoResume = isAutoResume;
    }

}
