/*
 * Quartz job for the rollback test. It inserts a SWORD_JOB_LOG row through the persistence service
 * on data source "sword"; the row's uuid and name are both the job key's name, its group is the
 * key's group, and it is stamped with the current time. It commits nothing itself and then throws
 * when the merged job data has fail set to true, so whether the row survives is up to the job
 * listener.
 */
package com.zaldavan.sword.platform;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_FIRE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_LOG_UUID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** A Quartz job that writes a job log row named after itself through the persistence layer, then throws if its data says "fail". */
public class WritingTestJob implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
        String name = context.getJobDetail().getKey().getName();
        SwordJobLogPO row = new SwordJobLogPO();
        try {
            row.setJobLogUuid(new DE_JOB_LOG_UUID(name));
            row.setJobName(new DE_JOB_NAME(name));
            row.setJobGroup(new DE_JOB_GROUP(context.getJobDetail().getKey().getGroup()));
            row.setJobFireDate(new DE_JOB_FIRE_DATE(new Date()));
            IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
            ps.setDatasouceName("sword");
            ps.insertPO(row);
        } catch (SwordBaseCheckedException e) {
            // Persistence errors become a JobExecutionException, which the listener treats as a
            // failed run.
            throw new JobExecutionException(e);
        }
        // The throw comes after the insert, so only a rollback can remove the row.
        if (context.getMergedJobDataMap().getBoolean("fail")) {
            throw new JobExecutionException("failed after writing " + name);
        }
    }
}
