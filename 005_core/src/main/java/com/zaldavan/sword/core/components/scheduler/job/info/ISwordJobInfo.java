/*
 * Adds read-only run state to a job definition: registration and activation dates and four status
 * flags.
 */
package com.zaldavan.sword.core.components.scheduler.job.info;

import java.util.Date;

/**
 * 
 * 描述：SwordJob 执行信息 类功能描述
 * 
 */
public interface ISwordJobInfo extends ISwordJobDefInfo {

    Date getRegisterDate();

    Date getActiveDate();

    boolean isPause();

    boolean isNormal();

    boolean isCancel();

    boolean isComplete();

}
