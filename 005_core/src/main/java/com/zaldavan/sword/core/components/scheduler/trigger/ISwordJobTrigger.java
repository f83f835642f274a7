/*
 * Defines objects that turn a job definition into a Quartz Trigger and carry an effective date
 * window and an auto-resume flag. Because the interface extends Serializable, implementations can
 * be stored together with their settings.
 */
package com.zaldavan.sword.core.components.scheduler.trigger;

import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;

import java.io.Serializable;
import java.util.Date;

import org.quartz.Trigger;

/**
 * quartz，trigger定时器代理托管
 */
public interface ISwordJobTrigger extends Serializable
{
    /**
     * trigger名称、固定后缀
     */
    String TRIGGER_NAME_SUFFIX = "_Trigger";

    /**
     * trigger组名称、固定后缀
     */
    String TRIGGER_GROUP_SUFFIX = "_TriggerGROUP";

    /**
     * trigger定时器托管
     *
     * @param jobInfo 任务定义信息
     * @return 创建的trigger
     */
    Trigger createJobTrigger(ISwordJobDefInfo jobInfo);

    void setStartEffectiveDate(Date startEffectiveDate);

    Date getStartEffectiveDate();


    void setEndEffectiveDate(Date endEffectiveDate);

    Date getEndEffectiveDate();

    /**
     * The abstract base class implements this as a flag that defaults to false.
     */
    boolean isAutoResume();
}
