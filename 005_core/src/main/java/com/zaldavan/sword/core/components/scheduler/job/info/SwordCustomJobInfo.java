/*
 * Job definition for a custom ISwordJob class, created through its no-argument constructor. Each
 * constructor creates the instance once, when the object is built. A failed lookup or creation
 * prints the stack trace and is wrapped in SwordBaseCheckedException with code 2000060001.
 */
package com.zaldavan.sword.core.components.scheduler.job.info;

import com.zaldavan.sword.core.components.scheduler.job.ISwordJob;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 
 * 描述：定制 job 处理 类功能描述
 * 
 */
public class SwordCustomJobInfo extends AbsSwordJobInfo {

	private static final long serialVersionUID = 7043668897892786477L;

	private String jobClassName = null;

    private ISwordJob job = null;

    /**
     * 构造函数
     * 
     * @param jobClassName
     * @throws SwordBaseCheckedException
     */
    public SwordCustomJobInfo(String jobClassName) throws SwordBaseCheckedException {
        this.jobClassName = jobClassName;
        try {
            // Needs a public no-argument constructor. A class that does not implement ISwordJob
            // fails the cast with an unchecked ClassCastException, which is not wrapped.
            job = (ISwordJob) Class.forName(jobClassName).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
            throw new SwordBaseCheckedException(2000060001, e);
        }
    }

    /**
     * 构造函数
     * 
     * @param classObj
     * @throws SwordBaseCheckedException
     */
    public SwordCustomJobInfo(Class<? extends ISwordJob> classObj) throws SwordBaseCheckedException {
        try {
            job = classObj.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            throw new SwordBaseCheckedException(2000060001, e);
        }
        // Sets the inherited jobName to the fully qualified class name.
        this.jobName = classObj.getName();
    }

    /**
     * Each call returns the same instance that was created in the constructor.
     */
    @Override
    public ISwordJob getJobClass() {
        return job;
    }

    @Override
    public String getJobClassName() {
        return jobClassName;
    }

}
