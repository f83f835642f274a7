/*
 * Starts and stops periodic data-collection jobs in the Sword scheduler, with one job per
 * collection item's service name. start first settles the interval, falling back to the global
 * setting fetched by a service call when zero is passed. If the existing job already has a simple
 * trigger with that interval, start reuses it; otherwise it registers or updates the job with a
 * repeating interval trigger. stop unregisters a job by its ID. start is synchronized on the
 * class, so concurrent calls cannot interleave their find-then-update steps.
 */
package com.zaldavan.sword.monitor.runtime;

import com.zaldavan.sword.core.components.scheduler.api.SwordSchedulerUtils;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorCollectionGlobalSettingEntity;

public class DataCollection {
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(DataCollection.class);

    /**
     *
     * @param itemEnum 采集项的服务调用
     * @param freq  采集频率：如果为0，则读取全局配置中的采集频率
     * @return 如果成功，则返回采集服务的任务ID，否则为空值
     */
    public static synchronized String start(CollectionItemEnum itemEnum, int freq) {
        // Zero means use the stored global frequency; for example, a call with 0 and a global
        // setting of 60 proceeds as if 60 had been passed.
        if (freq == 0) {
            try {
                MonitorCollectionGlobalSettingEntity entity =
                        (MonitorCollectionGlobalSettingEntity) SwordServiceUtils.callService(
                                "/monitor/collectionConfig/getCollectionGlobalSettingFromDb");
                freq = entity.getFreq();
            } catch (SwordBaseCheckedException e) {
                logger.error("读取全局采集频率失败", e);
                // If the global setting cannot be read, start returns null without touching the
                // scheduler.
                return null;
            }
        }
        String serviceName = itemEnum.getServiceName();

        String jobId = null;
        // 设置任务信息
        ISwordJobDefInfo jobDefInfo = SwordSchedulerUtils.createSwordJobInfoWithServiceName(serviceName);
        ISwordJobInfo jobInfo = null;
        try {
            jobInfo = SwordSchedulerUtils.findJob(jobDefInfo.getJobName(), jobDefInfo.getJobGroup());
        } catch (SwordBaseCheckedException e1) {
            // A lookup failure is logged and treated as if no job exists, so execution falls
            // through to registering a new trigger.
            logger.error("查找任务发生错误", e1);
        }

        //查看是否已存在，间隔相同则直接返回任务ID，否则更新触发器
        ISwordJobTrigger jobTriggerByfind = null;
        ISwordJobTrigger jobTrigger = null;

        if (jobInfo != null) {
            jobTriggerByfind = jobInfo.getJobTrigger();
            if (jobTriggerByfind instanceof SwordJobSimpleTrigger) {
                SwordJobSimpleTrigger temp = (SwordJobSimpleTrigger) jobTriggerByfind;

                // Only a simple trigger with an equal interval returns early; any other trigger
                // type, or a different interval, gets replaced below.
                if (temp.getInterval() == freq) {
                    return jobInfo.getJobId();
                }
            }
        }

        jobTrigger = SwordSchedulerUtils.createSwordJobTriggerWithIntervalSeconds(freq, -1, true);
        jobDefInfo.setJobTrigger(jobTrigger);

        try {
            // jobId stays null if the update throws, which gives the null result on failure
            // described in the method's comment.
            jobId = SwordSchedulerUtils.upgradeJobInfo(jobDefInfo);
        } catch (SwordBaseCheckedException e) {
            logger.error("注册任务失败", e);
        }

        return jobId;
    }

    /**
     *
     * @param jobId 采集项的任务ID
     */
    public static Boolean stop(String jobId) {
        // The method returns false both when the scheduler reports failure and when unregistering
        // throws; the boxed result is never null.
        boolean result = false;
        try {
            result = SwordSchedulerUtils.unregisterJobById(jobId);
        } catch (SwordBaseCheckedException e) {
            logger.error("停止采集任务失败", e);
        }
        return result;
    }
}
