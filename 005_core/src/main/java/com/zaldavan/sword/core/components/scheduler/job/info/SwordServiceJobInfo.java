/*
 * Job definition that runs a named service through SwordServiceJob. The service name is passed to
 * each new SwordServiceJob and is also written into the job parameters under
 * KEY_PARAM_SERVICE_NAME.
 */
package com.zaldavan.sword.core.components.scheduler.job.info;

import com.zaldavan.sword.core.components.scheduler.job.ISwordJob;
import com.zaldavan.sword.core.components.scheduler.job.SwordServiceJob;

import java.util.HashMap;
import java.util.Map;

public class SwordServiceJobInfo extends AbsSwordJobInfo {

    /**
     * JOB 通过name 执行 消息 PARAM 键
     */
    public static final String KEY_PARAM_SERVICE_NAME = "swordJobParamServiceName";

    private String jobServiceName = null;

    private static final long serialVersionUID = 915969931808314605L;

    /**
     * 构造函数
     * 
     * @param jobServiceName
     */
    public SwordServiceJobInfo(String jobServiceName) {
        this.jobServiceName = jobServiceName;
    }

    @Override
    public ISwordJob getJobClass() {
        // A new SwordServiceJob is built on each call, not cached.
        return new SwordServiceJob(jobServiceName);
    }

    @Override
    public Map<String, String> getJobParams() {
        // Creates the inherited map lazily if no parameters were set.
        if (jobParams == null) {
            jobParams = new HashMap<String, String>();
        }
        // Runs on every call, so any value a caller stored under this key is replaced with the
        // service name.
        jobParams.put(SwordServiceJobInfo.KEY_PARAM_SERVICE_NAME, jobServiceName);
        return jobParams;
    }

    @Override
    public String getJobClassName() {
        // Reports SwordServiceJob whatever the service name is.
        return SwordServiceJob.class.getName();
    }

}
