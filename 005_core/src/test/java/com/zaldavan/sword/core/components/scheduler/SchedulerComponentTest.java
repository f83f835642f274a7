/*
 * Tests the Scheduler component end to end against a live MariaDB database. Jobs are registered,
 * paused, resumed and unregistered through SwordSchedulerUtils, and each outcome is checked twice:
 * through the scheduler's own lookups and by reading the sword_scheduler tables directly with
 * JDBC. The class setup seeds two stored jobs before the platform starts, so the tests can check
 * how the start-up reload treats them. Runs happen on scheduler threads, so the tests never assume
 * timing. Instead they poll the log table with waitFor and count its beforeEXE, SuccesAfterEXE and
 * FailueAfterEXE rows per job.
 */
package com.zaldavan.sword.core.components.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.core.components.scheduler.api.SwordSchedulerUtils;
import com.zaldavan.sword.core.components.scheduler.demo.DemoJob;
import com.zaldavan.sword.core.components.scheduler.job.SwordServiceJob;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobDefInfo;
import com.zaldavan.sword.core.components.scheduler.job.info.ISwordJobInfo;
import com.zaldavan.sword.core.components.scheduler.trigger.ISwordJobTrigger;
import com.zaldavan.sword.core.components.scheduler.trigger.SwordJobSimpleHoursTrigger;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Scheduler component started by the platform from the tests' sword.xml: jobs are kept in the sword_scheduler*
 * tables (MariaDB), fired by Quartz through SwordJobProxy, and each run is logged. Jobs of this class are in groups
 * starting with "core-test-", removed before and after the run.
 */
class SchedulerComponentTest {

    /**
     * The current time makes the group unique to this run, and the core-test- prefix still matches
     * the pattern removeTestJobs deletes. Rows left behind by an interrupted earlier run are
     * therefore cleared as well.
     */
    static final String GROUP = "core-test-" + System.currentTimeMillis();

    /**
     * The child tables come before sword_scheduler because their delete selects job ids from
     * sword_scheduler by group name. If sword_scheduler were emptied first, that subquery would
     * match nothing and the child rows would stay.
     */
    static final String[] TABLES = { "sword_scheduler_params", "sword_scheduler_trigger", "sword_scheduler_running_info",
            "sword_scheduler_log", "sword_scheduler" };

    @BeforeAll
    static void start() throws Exception {
        // Clearing before seeding keeps leftover rows from colliding with the job ids inserted
        // next, and stops the platform from reloading them.
        removeTestJobs();
        // two jobs stored by an earlier run: one to resume on start, one not
        insertStoredJob(GROUP + "-resumed", "resumed", "Y");
        insertStoredJob(GROUP + "-notResumed", "notResumed", "N");
        // The seeded rows must already exist here, because the first test expects the start-up
        // reload to have picked them up.
        SwordPlatformManager.startPlatform();
        // The assertion message treats state 2 as a finished start, so a failed start-up stops the
        // whole class before any test runs.
        assertEquals(2, SwordServerContext.getServerState(), "platform started");
    }

    @AfterAll
    static void stop() throws Exception {
        // The platform is stopped before the test rows are deleted, so the deletion runs after the
        // scheduler has been shut down.
        SwordPlatformManager.stopPlatform();
        removeTestJobs();
    }

    /**
     * Runs one delete per table, in TABLES order, on a single connection. Because the like pattern
     * is core-test-%, it removes every core-test- group, not only GROUP.
     */
    static void removeTestJobs() throws Exception {
        try (Connection conn = DriverManager.getConnection(SchedulerSchema.URL, "root", "")) {
            for (String table : TABLES) {
                // Only sword_scheduler has a group_name column. The other tables are keyed by
                // job_id and reach the group through a subquery.
                String where = table.equals("sword_scheduler") ? "group_name like ?"
                        : "job_id in (select job_id from sword_scheduler where group_name like ?)";
                // The table name is concatenated into the SQL because a JDBC parameter cannot
                // stand for an identifier. Here it comes only from TABLES.
                try (PreparedStatement ps = conn.prepareStatement("delete from " + table + " where " + where)) {
                    ps.setString(1, "core-test-%");
                    ps.executeUpdate();
                }
            }
        }
    }

    /** a DemoJob every hour, 3 repeats, run once already, with the parameter city=Hangzhou */
    static void insertStoredJob(String jobId, String jobName, String autoResume) throws Exception {
        try (Connection conn = DriverManager.getConnection(SchedulerSchema.URL, "root", "")) {
            // The job row is stored with status RUNNING and DemoJob as its class, which is what
            // the reload later reports back through getJobClassName.
            update(conn, "insert into sword_scheduler (job_id, job_name, group_name, class_name, creator, create_time, job_status)"
                    + " values (?, ?, ?, ?, ?, now(), ?)", jobId, jobName, GROUP, DemoJob.class.getName(), "test", "RUNNING");
            // Stores an interval of 1 in unit H with 3 repeats. The is_auto_resume flag (Y or N)
            // is what separates the resumed job from the one left alone.
            update(conn, "insert into sword_scheduler_trigger (job_id, interval_time, interval_unit, repeat_count, is_auto_resume)"
                    + " values (?, ?, ?, ?, ?)", jobId, 1, "H", 3, autoResume);
            // One execution and one success are already counted. The first test therefore expects
            // the rebuilt trigger to have 3 − 1 = 2 repeats, and execute_counts to reach 2 after
            // one more run.
            update(conn, "insert into sword_scheduler_running_info (job_id, completed_failure_counts, completed_success_counts,"
                    + " execute_counts) values (?, ?, ?, ?)", jobId, 0, 1, 1);
            // The param_id is built from the job id, so the two seeded jobs get distinct parameter
            // rows.
            update(conn, "insert into sword_scheduler_params (param_id, job_id, param_key, param_value) values (?, ?, ?, ?)",
                    jobId + "-city", jobId, "city", "Hangzhou");
        }
    }

    /**
     * Binds each argument in order to the 1-based JDBC parameters and runs a single update.
     * setObject leaves the SQL type to the driver, which here receives Strings and Integers.
     */
    static void update(Connection conn, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    /** the values of column for the rows of table where job_id = jobId, in insertion order of the log */
    static List<String> column(String table, String column, String jobId) throws Exception {
        List<String> values = new ArrayList<String>();
        // Only the log table gets an order by create_time. For the other tables the order is
        // whatever the database returns, and the tests compare it only where one row is expected.
        try (Connection conn = DriverManager.getConnection(SchedulerSchema.URL, "root", "");
                PreparedStatement ps = conn.prepareStatement("select " + column + " from " + table + " where job_id = ?"
                        + (table.equals("sword_scheduler_log") ? " order by create_time" : ""))) {
            ps.setString(1, jobId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    values.add(rs.getString(1));
            }
        }
        // Every column is read with getString, so numeric values come back as text, such as "2" or
        // "-1".
        return values;
    }

    static int runs(String jobId, String logStatus) throws Exception {
        // Counts a job's log rows whose job_status equals logStatus exactly. A run with both a
        // beforeEXE row and an after row is counted once under each status.
        return (int) column("sword_scheduler_log", "job_status", jobId).stream().filter(logStatus::equals).count();
    }

    /**
     * The trigger with its start 2 s ahead. registerJob schedules the job before its own transaction commits, so a
     * run fired at once may find no running-info row yet; such a run is lost, and a trigger that fires only once
     * would leave no trace.
     */
    static ISwordJobTrigger startingSoon(ISwordJobTrigger trigger) {
        // Pushes the first fire two seconds out: a job registered at time t first fires at about t
        // + 2000 ms.
        trigger.setStartEffectiveDate(new Date(System.currentTimeMillis() + 2000));
        return trigger;
    }

    /**
     * Polls the condition every 100 ms for up to 20 s, and the assertion fails with the given
     * description once the deadline has passed. An exception thrown by the condition, such as an
     * SQL error, fails the test at once.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    @Test
    void startReloadsTheStoredJobsAndResumesThoseMarkedAutoResume() throws Exception {
        // the scheduler starts concurrently with the platform's other components
        waitFor("the scheduler's reload", () -> SwordComponentRef.componentManagerIndexer.get("Scheduler") != null
                && SwordComponentRef.componentManagerIndexer.get("Scheduler").isRunning()
                && SwordSchedulerUtils.findJob("resumed", GROUP) != null);
        ISwordJobInfo resumed = SwordSchedulerUtils.findJob("resumed", GROUP);
        assertNotNull(resumed);
        // The reload keeps the stored job id instead of generating a new one.
        assertEquals(GROUP + "-resumed", resumed.getJobId());
        assertEquals(DemoJob.class.getName(), resumed.getJobClassName());
        assertEquals("Hangzhou", resumed.getJobParams().get("city"));
        // the trigger is rebuilt with the repeats left: 3 stored, 1 run
        SwordJobSimpleHoursTrigger trigger = assertInstanceOf(SwordJobSimpleHoursTrigger.class, resumed.getJobTrigger());
        assertEquals(2, trigger.getRepeatCount());
        // The stored interval_time of 1 with unit H comes back as an hours trigger with an
        // interval of 1.
        assertEquals(1, trigger.getInterval());
        // a simple trigger fires at once
        waitFor("the resumed job's run", () -> runs(GROUP + "-resumed", "SuccesAfterEXE") == 1);
        // execute_counts moves from the seeded 1 to 2, which shows the run updated the existing
        // running-info row instead of starting a fresh count.
        assertEquals(List.of("2"), column("sword_scheduler_running_info", "execute_counts", GROUP + "-resumed"));

        // The row marked is_auto_resume N is not put into the scheduler, so looking it up by name
        // returns null.
        assertNull(SwordSchedulerUtils.findJob("notResumed", GROUP));
        // Unregistering the hourly job keeps it from firing during later tests. Its row is marked
        // UNREGISTER rather than deleted, as the next line checks.
        assertTrue(SwordSchedulerUtils.unregisterJobById(GROUP + "-resumed"));
        assertEquals(List.of("UNREGISTER"), column("sword_scheduler", "job_status", GROUP + "-resumed"));
    }

    @Test
    void serviceJobFiresEverySecondIsLoggedPausedResumedAndDeleted() throws Exception {
        // A service job stores its service path as a parameter and SwordServiceJob as its class,
        // as the column checks below confirm.
        ISwordJobDefInfo job = SwordSchedulerUtils.createSwordJobInfoWithServiceName("/test/core/scheduler/tick");
        job.setJobName("tick");
        job.setJobGroup(GROUP);
        job.setDescription("ticks every second");
        // Fires every 1 s. A repeat count of -1 is stored as -1 and keeps the job firing until it
        // is paused or unregistered. The false flag is stored as is_auto_resume N.
        job.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalSeconds(1, -1, false)));
        // The returned id is the key for every table lookup that follows.
        String jobId = SwordSchedulerUtils.registerJobInfo(job);
        assertNotNull(jobId);

        // stored in the four tables
        assertEquals(List.of("tick"), column("sword_scheduler", "job_name", jobId));
        assertEquals(List.of(SwordServiceJob.class.getName()), column("sword_scheduler", "class_name", jobId));
        assertEquals(List.of("/test/core/scheduler/tick"), column("sword_scheduler_params", "param_value", jobId));
        assertEquals(List.of("S"), column("sword_scheduler_trigger", "interval_unit", jobId));
        assertEquals(List.of("-1"), column("sword_scheduler_trigger", "repeat_count", jobId));
        assertEquals(List.of("N"), column("sword_scheduler_trigger", "is_auto_resume", jobId));

        // fires, calls the service and logs each run before and after
        waitFor("two runs", () -> runs(jobId, "SuccesAfterEXE") >= 2);
        // The ticks counter is static and shared by every tick call in this JVM, so only a lower
        // bound can be asserted.
        assertTrue(SchedulerDemoService.ticks.get() >= 2);
        assertTrue(runs(jobId, "beforeEXE") >= 2);
        assertEquals(List.of("0"), column("sword_scheduler_running_info", "completed_failure_counts", jobId));
        // The success counter must have grown by at least the two runs waited for above.
        assertTrue(Integer.parseInt(column("sword_scheduler_running_info", "completed_success_counts", jobId).get(0)) >= 2);
        ISwordJobInfo found = SwordSchedulerUtils.findJobById(jobId);
        assertEquals(jobId, found.getJobId());
        assertTrue(found.isNormal());

        // paused: no more runs
        assertTrue(SwordSchedulerUtils.pauseJob("tick", GROUP));
        assertTrue(SwordSchedulerUtils.findJob("tick", GROUP).isPause());
        // The half-second sleep lets a run that was already in progress when the pause came write
        // its rows before the baseline is taken. The 2.5 s after it would cover at least two fires
        // of the 1 s trigger if the pause had no effect.
        Thread.sleep(500);
        int paused = runs(jobId, "beforeEXE");
        Thread.sleep(2500);
        assertEquals(paused, runs(jobId, "beforeEXE"), "no run while paused");

        // resumed: runs again
        assertTrue(SwordSchedulerUtils.resumeJob("tick", GROUP));
        // Any beforeEXE row beyond the paused baseline shows the trigger fires again.
        waitFor("a run after resume", () -> runs(jobId, "beforeEXE") > paused);

        // deleted: gone from Quartz, marked in the table
        assertTrue(SwordSchedulerUtils.unregisterJob("tick", GROUP));
        assertNull(SwordSchedulerUtils.findJob("tick", GROUP));
        assertEquals(List.of("UNREGISTER"), column("sword_scheduler", "job_status", jobId));
        // After the unregister the scheduler no longer holds a job of that name, so a second call
        // returns false.
        assertFalse(SwordSchedulerUtils.unregisterJob("tick", GROUP), "nothing left to delete");
    }

    @Test
    void serviceJobReceivesItsParametersAsAMap() throws Exception {
        ISwordJobDefInfo job = SwordSchedulerUtils.createSwordJobInfoWithServiceName("/test/core/scheduler/withParams");
        job.setJobGroup(GROUP);
        // Entries put into the definition's parameter map reach the service method as its Map
        // argument.
        job.getJobParams().put("city", "Hangzhou");
        // A repeat count of 0 means a single fire, so the two-second start delay is what keeps
        // this run from being lost.
        job.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalSeconds(1, 0, false)));
        SwordSchedulerUtils.registerJobInfo(job);
        // Only this test's job calls withParams in this class, so the first non-null value is this
        // job's map.
        waitFor("the run", () -> SchedulerDemoService.received.get() != null);
        assertEquals("Hangzhou", SchedulerDemoService.received.get().get("city"));
    }

    @Test
    void serviceJobWhoseServiceThrowsIsLoggedAsFailed() throws Exception {
        ISwordJobDefInfo job = SwordSchedulerUtils.createSwordJobInfoWithServiceName("/test/core/scheduler/fail");
        job.setJobGroup(GROUP);
        job.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalSeconds(1, 0, false)));
        String jobId = SwordSchedulerUtils.registerJobInfo(job);
        // Waits for the single run's outcome row of either kind, so a wrongly successful run fails
        // the assertion below instead of timing out here.
        waitFor("the run", () -> runs(jobId, "FailueAfterEXE") + runs(jobId, "SuccesAfterEXE") == 1);
        assertEquals(1, runs(jobId, "FailueAfterEXE"));
    }

    @Test
    void customJobWithCronTriggerByIdPauseResumeAndDelete() throws Exception {
        ISwordJobDefInfo job = SwordSchedulerUtils.createSwordJobInfoWithJobClassName(DemoJob.class.getName());
        job.setJobName("cron");
        job.setJobGroup(GROUP);
        // The Quartz cron expression "* * * * * ?" has seconds as its first field and fires every
        // second, which lets pause and resume be observed within seconds.
        job.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithCronExpression("* * * * * ?", false)));
        String jobId = SwordSchedulerUtils.registerJobInfo(job);
        assertEquals(List.of(DemoJob.class.getName()), column("sword_scheduler", "class_name", jobId));
        assertEquals(List.of("* * * * * ?"), column("sword_scheduler_trigger", "cron_expression", jobId));

        waitFor("a run of the cron job", () -> runs(jobId, "SuccesAfterEXE") >= 1);

        // This test uses only the by-id calls, while the service-job test covers the by-name
        // variants.
        assertTrue(SwordSchedulerUtils.pauseJobById(jobId));
        assertTrue(SwordSchedulerUtils.findJobById(jobId).isPause());
        // Same timing as the service-job test: a 500 ms settle before the baseline, then 2.5 s in
        // which a 1 s schedule would otherwise fire.
        Thread.sleep(500);
        int paused = runs(jobId, "beforeEXE");
        Thread.sleep(2500);
        assertEquals(paused, runs(jobId, "beforeEXE"), "no run while paused");
        assertTrue(SwordSchedulerUtils.resumeJobById(jobId));
        assertTrue(SwordSchedulerUtils.findJobById(jobId).isNormal());
        waitFor("a run after resume", () -> runs(jobId, "beforeEXE") > paused);

        // The job is unregistered by id, and its row is again kept with status UNREGISTER.
        assertTrue(SwordSchedulerUtils.unregisterJobById(jobId));
        assertNull(SwordSchedulerUtils.findJobById(jobId));
        assertEquals(List.of("UNREGISTER"), column("sword_scheduler", "job_status", jobId));
    }

    @Test
    void minuteAndHourTriggersAreStoredWithTheirUnit() throws Exception {
        ISwordJobDefInfo minutes = SwordSchedulerUtils.createSwordJobInfoWithJobClassName(DemoJob.class.getName());
        minutes.setJobName("minutes");
        minutes.setJobGroup(GROUP);
        // Every 5 minutes with 2 repeats and no auto-resume.
        minutes.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalMinutes(5, 2, false)));
        String minutesId = SwordSchedulerUtils.registerJobInfo(minutes);

        ISwordJobDefInfo hours = SwordSchedulerUtils.createSwordJobInfoWithJobClassName(DemoJob.class.getName());
        hours.setJobName("hours");
        hours.setJobGroup(GROUP);
        // Every 3 hours with 4 repeats. The true auto-resume flag is stored as Y.
        hours.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalHours(3, 4, true)));
        String hoursId = SwordSchedulerUtils.registerJobInfo(hours);

        assertEquals(List.of("M"), column("sword_scheduler_trigger", "interval_unit", minutesId));
        assertEquals(List.of("5"), column("sword_scheduler_trigger", "interval_time", minutesId));
        assertEquals(List.of("H"), column("sword_scheduler_trigger", "interval_unit", hoursId));
        assertEquals(List.of("4"), column("sword_scheduler_trigger", "repeat_count", hoursId));
        assertEquals(List.of("Y"), column("sword_scheduler_trigger", "is_auto_resume", hoursId));
        // Once a job of GROUP is registered, the manager's list of group names includes it.
        assertTrue(SwordSchedulerComponentManager.getJobGroupNames().contains(GROUP));

        // both fire once at their start; the repeats follow minutes and hours later
        waitFor("the first runs", () -> runs(minutesId, "SuccesAfterEXE") == 1 && runs(hoursId, "SuccesAfterEXE") == 1);
        assertTrue(SwordSchedulerUtils.findJob("minutes", GROUP).isNormal());

        // the stored jobs are what a restart reloads
        List<String> reloaded = new ArrayList<String>();
        // containsAll is used rather than equality because jobs of GROUP registered by other tests
        // of this class may also be returned.
        for (ISwordJobInfo info : SwordSchedulerComponentManager.findJobsByGroupName(GROUP))
            reloaded.add(info.getJobName());
        assertTrue(reloaded.containsAll(List.of("minutes", "hours")), reloaded.toString());

        // Both jobs are unregistered so their later repeats cannot fire during other tests.
        assertTrue(SwordSchedulerUtils.unregisterJob("minutes", GROUP));
        assertTrue(SwordSchedulerUtils.unregisterJobById(hoursId));
    }

    @Test
    void errorPaths() throws Exception {
        // a job class that cannot be loaded
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordSchedulerUtils.createSwordJobInfoWithJobClassName("com.example.NoSuchJob"));
        // The unloadable class is reported as a checked exception carrying code 2000060001.
        assertEquals(2000060001, ex.getCode());
        // unknown job ids
        assertNull(SwordSchedulerUtils.unregisterJobById("no-such-job"));
        assertFalse(SwordSchedulerUtils.pauseJobById("no-such-job"));
        assertFalse(SwordSchedulerUtils.resumeJobById("no-such-job"));
        assertNull(SwordSchedulerUtils.findJobById("no-such-job"));

        // a service job whose service does not exist: each run is logged as failed
        ISwordJobDefInfo job = SwordSchedulerUtils.createSwordJobInfoWithServiceName("/test/core/scheduler/missing");
        job.setJobGroup(GROUP);
        job.setJobTrigger(startingSoon(SwordSchedulerUtils.createSwordJobTriggerWithIntervalSeconds(1, 0, false)));
        String jobId = SwordSchedulerUtils.registerJobInfo(job);
        waitFor("the failed run", () -> runs(jobId, "FailueAfterEXE") == 1);
        // The single failed run raises completed_failure_counts to 1.
        assertEquals(List.of("1"), column("sword_scheduler_running_info", "completed_failure_counts", jobId));
        assertEquals(0, runs(jobId, "SuccesAfterEXE"));
        // a trigger without repeats is done after its one run, and Quartz drops the job
        waitFor("the job to be dropped", () -> SwordSchedulerUtils.findJobById(jobId) == null);
    }
}
