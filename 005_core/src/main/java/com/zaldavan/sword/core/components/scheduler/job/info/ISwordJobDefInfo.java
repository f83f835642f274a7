/*
 * Declares the serializable definition of a scheduled job: the job instance and its class name, an
 * id, string parameters, name, group, trigger, description, and user and organization ids.
 * createJobDetail turns this definition into a Quartz JobDetail.
 */
package com.zaldavan.sword.core.components.scheduler.job.info;

import com.zaldavan.sword.core.components.scheduler.job.ISwordJob;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.quartz.JobDetail;

/**
 * 
 * 描述：SwordJob 定义信息 类功能描述
 * 
 */
public interface ISwordJobDefInfo extends Serializable {

    /**
     * Implementations may return a new job instance on each call, as SwordServiceJobInfo does.
     */
    ISwordJob getJobClass();

    String getJobClassName();

    String getJobId();

    void setJobId(String jobId);

    /**
     * SwordServiceJobInfo adds its service-name entry on each call.
     */
    Map<String, String> getJobParams();

    void setJobParams(Map<String, String> jobParams);

    String getJobName();

    String getJobGroup();

    ISwordJobTrigger getJobTrigger();

    String getDescription();

    String getUserID();

    String getOrgID();

    void setJobName(String jobName);

    void setJobGroup(String jobGroup);

    void setDescription(String description);

    /**
     * Only a setter is declared here; the getter is in ISwordJobInfo.
     */
    void setRegisterDate(Date registerDate);

    void setUserID(String userID);

    void setOrgID(String organizationID);

    void setJobTrigger(ISwordJobTrigger trigger);

    /**
     * 创建quartz JobDetail
     * @return
     */
    public JobDetail createJobDetail();

    /**
     * 
     * 描述：重写toString方法
     * 
     * @return
     */
    String toString();
}
