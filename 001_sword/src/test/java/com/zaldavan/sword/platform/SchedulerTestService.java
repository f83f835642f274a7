package com.zaldavan.sword.platform;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.scheduler.comp.SwordSchedulerManager;

import java.util.Map;

/** Target services of the scheduler tests: each call is logged with its parameter and the session's user and org. */
@ServiceContainer
public class SchedulerTestService {

    private static final SwordLogUtils log = SwordLogUtils.getLogger(SchedulerTestService.class);

    /**
     * Logs the "text" parameter with the session's user and org, so a session must be bound in
     * SwordServerContext when the job runs. A missing "text" key is logged as "null".
     */
    @Service(serviceName = "test_scheduled")
    public void scheduled(Map<String, String> params) {
        log.info("scheduled " + params.get("text") + " user=" + SwordServerContext.getSession().getUserID() + " org="
                + SwordServerContext.getSession().getOrgID());
    }

    /**
     * Always throws, with the "text" parameter in the message. This gives the tests a job whose
     * run ends in a checked exception.
     */
    @Service(serviceName = "test_scheduled_fail")
    public void scheduledFail(Map<String, String> params) throws SwordBaseCheckedException {
        throw new SwordBaseCheckedException("job failed: " + params.get("text"));
    }

    /** Procedure jobs are registered through the manager; called through a facade, so the job row is committed. */
    @Service(serviceName = "test_register_procedure_job")
    public String registerProcedureJob(ISwordProcedureJob job) throws SwordBaseCheckedException {
        // Returns whatever id string the manager's registerProcedureJob hands back.
        return SwordSchedulerManager.getSwordSchedulerManager().registerProcedureJob(job);
    }
}
