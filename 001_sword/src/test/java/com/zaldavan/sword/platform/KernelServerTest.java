/*
 * Integration tests that start the whole kernel platform once in this JVM against a local MariaDB
 * test database, and every test shares it. Before start, a log4j appender collects each log
 * message into logged and System.in is replaced by a pipe so tests can type console commands.
 * Start also creates the scheduler and cache schemas, clears this group's job rows and seeds two
 * pre-configured jobs. Tests act through service calls, JMX operations, facade requests or Quartz
 * directly, then poll the captured log or query the job tables over fresh connections. Start-up
 * failures are checked in child JVMs.
 */
package com.zaldavan.sword.platform;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf.ProtocolType;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobDelayTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobSimpleTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordProcedureJob;
import com.zaldavan.sword.kernel.base.service.async.ISwordASyncJob;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.component.service.async.SwordAsyncServiceEngine;
import com.zaldavan.sword.kernel.utils.SwordSchedulerUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/** The kernel server started from 001_sword's own sword.xml, as SwordPlatformManager.main does. */
class KernelServerTest {

    /**
     * The appender writes here from scheduler and worker threads while test threads read, hence a
     * copy-on-write list. Only the message text is kept, through String.valueOf, so a null message
     * is stored as "null".
     */
    static final List<String> logged = new CopyOnWriteArrayList<String>();
    /**
     * Write end of the pipe that stands in for System.in; the console test writes command lines
     * into it.
     */
    static PipedOutputStream console;
    /**
     * The real System.in, put back by stop.
     */
    static InputStream stdin;

    @BeforeAll
    static void start() throws Exception {
        // Added before the platform starts so that start-up messages are captured too;
        // requiresLayout returns false because only the raw message is stored.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        stdin = System.in;
        console = new PipedOutputStream();
        // Swapped before startPlatform runs, and restored only in stop after the pipe is closed.
        System.setIn(new PipedInputStream(console));
        // the scheduler's and the cache's tables, and a pre-configured job that the scheduler registers at start
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            for (String file : new String[] { "/sword-scheduler.sql", "/sword-cache.sql" }) {
                String schema = new String(KernelServerTest.class.getResourceAsStream(file).readAllBytes(), StandardCharsets.UTF_8);
                // Each script is split on semicolons after whole-line "--" comments are stripped,
                // so a semicolon inside a string literal, or a comment after code on the same
                // line, would break a statement. Blank pieces, such as the one after the last
                // semicolon, are skipped.
                for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (!sql.isBlank()) {
                        st.execute(sql);
                    }
                }
            }
        }
        // Rows of this group left by earlier runs would break exact counts such as the three log
        // rows of ticks, so they are deleted before start.
        for (String table : new String[] { "SWORD_JOB", "SWORD_JOB_LOG", "SWORD_JOB_PRE_CONFIG" }) {
            sql("delete from " + table + " where JOB_GROUP = ?", GROUP);
        }
        ByteArrayOutputStream params = new ByteArrayOutputStream();
        // The service parameters column holds a Java-serialized HashMap, built here as bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(params)) {
            out.writeObject(new HashMap<String, String>(Map.of("text", "preconfigured")));
        }
        // JOB_TYPE "3" with user u0 and org o0 and no expression;
        // preConfiguredJobIsRegisteredAtStartAndFires waits for the service to log exactly those
        // values.
        sql("insert into SWORD_JOB_PRE_CONFIG (JOB_NAME, JOB_GROUP, JOB_TYPE, JOB_TARGET_SERVICE_NAME, JOB_TARGET_SERVICE_PARAMS, JOB_USERID, JOB_ORGID)"
                + " values (?, ?, ?, ?, ?, ?, ?)", "preconfigured", GROUP, "3", "test_scheduled", params.toByteArray(), "u0", "o0");
        // a cron whose only year is past: Quartz refuses it at start, so the row stays
        sql("insert into SWORD_JOB_PRE_CONFIG (JOB_NAME, JOB_GROUP, JOB_TYPE, JOB_EXPRESSION, JOB_TARGET_SERVICE_NAME) values (?, ?, ?, ?, ?)",
                "pastyear", GROUP, "1", "0 0 0 1 1 ? 2000", "test_scheduled");
        // Started once, in-process; every test shares this platform, its scheduler and its
        // database.
        SwordPlatformManager.startPlatform();
        assertTrue(logged.stream().anyMatch(m -> m.startsWith("系统启动已完成")), "start message");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
        assertTrue(logged.contains("系统已经停止，可以关闭服务器"));
        console.close();
        System.setIn(stdin);
    }

    static void waitForLog(String text) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so that a
        // timeout fails with the awaited text as its message.
        for (int i = 0; i < 100 && logged.stream().noneMatch(m -> m.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged.stream().anyMatch(m -> m.contains(text)), text);
    }

    @Test
    void scannedServiceRunsThroughTheFilterChain() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<String>();
        // The three filters record calls in order, so the final list also shows which filters ran
        // for the failing call.
        ISwordServiceBeforeFilter before = (c, s, a) -> seen.add("before " + s);
        ISwordServiceAfterFilter after = (c, s, a, r) -> seen.add("after " + s + "=" + r);
        ISwordServiceExceptionFilter failed = (c, s, a, ex) -> seen.add("exception " + s);
        SwordServiceUtils.registerBeforeFilter(before, 5);
        SwordServiceUtils.registerAfterFilter(after, 5);
        SwordServiceUtils.registerExceptionFilter(failed, 5);
        try {
            // The asserts expect test_echo to repeat its text the given number of times: "ab" with
            // 2 gives "abab", and "x" with 3 gives "xxx" below.
            assertEquals("abab", SwordServiceUtils.callService("test_echo", "ab", 2));
            assertThrows(SwordBaseCheckedException.class, () -> SwordServiceUtils.callService("test_fail", "no"));
        } finally {
            // Unregistered in finally, so no later test on the shared platform passes through
            // these filters, even when an assert here fails.
            SwordServiceUtils.unRegisterBeforeFilter(before);
            SwordServiceUtils.unRegisterAfterFilter(after);
            SwordServiceUtils.unRegisterExceptionFilter(failed);
        }
        // The failing call runs the before filter and then only the exception filter, with no
        // after filter.
        assertEquals(List.of("before test_echo", "after test_echo=abab", "before test_fail", "exception test_fail"), seen);
        // getResult is bounded at five seconds, so a stuck worker fails the test instead of
        // hanging it.
        assertEquals("xxx", SwordServiceUtils.callAsyncService(null, true, "test_echo", "x", 3).getResult(5, TimeUnit.SECONDS));
    }

    @Test
    void stoppingTheAsyncEngineNowCancelsQueuedJobs() throws Exception {
        // An engine of its own, so stopping it does not touch the engine that other tests use.
        SwordAsyncServiceEngine engine = new SwordAsyncServiceEngine();
        engine.startEngine(1);
        // the only thread is kept busy until the stop interrupts it
        engine.asyncServiceCall("test_echo", new Object[] { "a", 1 }, (r, e) -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
            }
            return r;
        }, true);
        // Queued behind the busy worker, so it has not started when the engine stops.
        ISwordASyncJob queued = engine.asyncServiceCall("test_echo", new Object[] { "b", 1 }, null, true);
        engine.stopEngine(true);
        // getResult runs under a three-second preemptive timeout, well below the five-second
        // sleep, so a queued job left waiting fails the test instead of blocking it.
        assertTimeoutPreemptively(Duration.ofSeconds(3), () -> assertThrows(CancellationException.class, queued::getResult));
    }

    @Test
    void unknownServiceIsReported() {
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordServiceUtils.callService("no_such_service"));
        assertTrue(ex.getMessage().contains("服务no_such_service不存在"), ex.getMessage());
    }

    @Test
    void consoleFindsServiceAndJvmManagerDumpsThreads() throws Exception {
        console.write("findService test_echo\n".getBytes(StandardCharsets.UTF_8));
        console.flush();
        waitForLog("服务test_echo在类" + EchoService.class.getName() + "中");

        Object dump = ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("Sword:type=JvmManager"),
                "generateThreadDumpInfo", new Object[] { false }, new String[] { "boolean" });
        assertTrue(String.valueOf(dump).contains("Full thread dump"));
        // Each of these five managers must be registered under the Sword domain once the platform
        // is up.
        for (String name : new String[] { "ServerContext", "ClassManager", "ServiceManager", "TimeManager", "ExceptionManager" }) {
            assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("Sword:type=" + name)), name);
        }
    }

    /** Start-up rules, each checked in a JVM of its own, since a failed start cannot be retried. */
    @Test
    void badConfigurationStopsStartUp() throws Exception {
        String xml = new String(getClass().getResourceAsStream("/sword.xml").readAllBytes(), StandardCharsets.UTF_8);
        // An unknown running-model value must stop start-up, with the model error in the child's
        // output.
        assertTrue(startWith(xml.replace("model=\"develop\"", "model=\"fast\"")).contains("sword.xml中running-model结点的配置信息错误"));
        // A component manager class that cannot be loaded must fail start-up before the
        // start-complete message is logged.
        String out = startWith(xml.replace("com.zaldavan.sword.manger.SwordManagerComponentManager", "no.such.Manager"));
        assertTrue(out.contains("创建组件管理器no.such.Manager实例时发生错误"), out);
        assertTrue(out.contains("系统启动失败"));
        assertFalse(out.contains("系统启动已完成"));
    }

    private static String startWith(String swordXml) throws Exception {
        // A fresh temporary directory on each call, holding only the edited sword.xml.
        Path dir = Files.createTempDirectory("sword");
        Files.writeString(dir.resolve("sword.xml"), swordXml);
        // The directory comes first on the child's class path, so its sword.xml is found before
        // the one on the test class path. The child runs SwordPlatformManager's main, with stderr
        // merged into stdout.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                dir + File.pathSeparator + System.getProperty("java.class.path"), SwordPlatformManager.class.getName())
                .redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        // Closing the child's stdin gives its console an immediate end of input.
        p.getOutputStream().close();
        // A child that has not exited within a minute fails the test; its output is read only
        // after it exits.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- scheduler server (SwordSchedulerManager) and client (SwordSchedulerClientManager) ----

    static final String DB = "jdbc:mariadb://127.0.0.1:3306/test";
    /**
     * Every job these tests create or seed uses this group, which is the group start clears.
     */
    static final String GROUP = "test";

    /**
     * Runs one statement on a new connection with JDBC's default auto-commit, so the change is
     * committed on return. Values bind to the placeholders in order, and the update count is
     * returned.
     */
    static int sql(String sql, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** Rows of a query as column-name maps, read over a connection of its own (so only committed data). */
    static List<Map<String, Object>> rows(String sql, Object... values) throws Exception {
        // Keys are column labels, so an alias in the query becomes the key.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Ordered by fire date, so index 0 is the earliest run.
     */
    static List<Map<String, Object>> logs(String jobName) throws Exception {
        return rows("select * from SWORD_JOB_LOG where JOB_GROUP = ? and JOB_NAME = ? order by JOB_FIRE_DATE", GROUP, jobName);
    }

    static Object jobStatus(String jobName) throws Exception {
        // get(0) throws when the job has no SWORD_JOB row. The tests expect "0" after resume, "1"
        // after unregister, "2" when complete and "3" when paused.
        return rows("select JOB_STATUS from SWORD_JOB where JOB_GROUP = ? and JOB_NAME = ?", GROUP, jobName).get(0).get("JOB_STATUS");
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Same ten-second polling as waitForLog, with the final check giving the failure message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call(), what);
    }

    static long count(String message) {
        // Exact match rather than the substring match of waitForLog, so every call counts one
        // message text.
        return logged.stream().filter(m -> m.equals(message)).count();
    }

    static SwordJobRegisterInfo job(String name, ISwordJobTrigger trigger, String service, String text) {
        // Every job built here runs as user u1 and org o1 with a single "text" parameter, which
        // the test service puts into its log line.
        SwordJobRegisterInfo job = new SwordJobRegisterInfo();
        job.setJobName(name);
        job.setJobGroup(GROUP);
        job.setJobTrigger(trigger);
        job.setServiceName(service);
        job.setServiceParams(new HashMap<String, String>(Map.of("text", text)));
        job.setUserID("u1");
        job.setOrgID("o1");
        return job;
    }

    static SwordJobSimpleTrigger everySecond(int repeatCount) {
        SwordJobSimpleTrigger trigger = new SwordJobSimpleTrigger();
        trigger.setIntervalType(ISwordJobTrigger.TYPE_SIMPLE_SECOND);
        trigger.setIntervalValue(1);
        // With one-second intervals, a repeat count of 2 gives three runs, as the ticks test
        // expects. A count of -1 keeps firing until the job is paused or unregistered, as the
        // pausing test uses.
        trigger.setRepeatCount(repeatCount);
        return trigger;
    }

    static Object mxBean(String operation, Object... args) throws Exception {
        String[] signature = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer arguments map to "int" and every other argument to String, so only int and
            // String operations can be called; for example, changeJobLogClearTime(30, 2, 30) gets
            // "int","int","int".
            signature[i] = args[i] instanceof Integer ? "int" : String.class.getName();
        }
        return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("Sword:type=SchedulerManager"), operation, args, signature);
    }

    /** A service call as it reaches a server through a receiver (facade), with the session context the scheduler sent along. */
    static Object receive(String service, Map<Object, Object> systemContext, Object... args) throws SwordBaseCheckedException {
        DefaultMediationRequest req = new DefaultMediationRequest();
        req.setServiceName(service);
        req.setServiceParam(args);
        // Copied into a mutable ConcurrentHashMap; the maps that callers pass come from Map.of and
        // are immutable.
        req.setSystemContext(new ConcurrentHashMap<Object, Object>(systemContext));
        // An anonymous facade that routes each request with ProtocolType.LOCAL.
        return new AbsSwordFacade() {
            public IMediationResponse send(IMediationRequest r) throws SwordBaseCheckedException {
                return send(r, ProtocolType.LOCAL, null, true);
            }
        }.send(req).getResponseValue();
    }

    @Test
    void preConfiguredJobIsRegisteredAtStartAndFires() throws Exception {
        // The seeded row runs with the user and organization stored on it, u0 and o0, not the u1
        // and o1 of jobs built by job().
        waitForLog("scheduled preconfigured user=u0 org=o0");
        waitFor("pre-configured job complete", () -> "2".equals(jobStatus("preconfigured")));
        assertEquals(1, logs("preconfigured").size());
        assertTrue(rows("select * from SWORD_JOB_PRE_CONFIG where JOB_GROUP = ? and JOB_NAME = ?", GROUP, "preconfigured").isEmpty(),
                "registered pre-configuration removed");
    }

    @Test
    void simpleTriggerJobFiresItsServiceAndLeavesLogRows() throws Exception {
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("ticks", everySecond(2), "test_scheduled", "tick")));
        // Repeat count 2 yields three runs: the first run plus two repeats.
        waitFor("three runs", () -> count("scheduled tick user=u1 org=o1") == 3);
        waitFor("job complete after its last run", () -> "2".equals(jobStatus("ticks")));
        List<Map<String, Object>> logs = logs("ticks");
        assertEquals(3, logs.size());
        Object jobId = rows("select JOB_UUID from SWORD_JOB where JOB_GROUP = ? and JOB_NAME = ?", GROUP, "ticks").get(0).get("JOB_UUID");
        for (Map<String, Object> log : logs) {
            assertEquals("test_scheduled", log.get("JOB_TARGET_SERVICE_NAME"));
            assertEquals(jobId, log.get("JOB_UUID"));
            assertEquals("00000000000", log.get("JOB_JDBM"));
            assertNull(log.get("JOB_RUN_EXCEPTIONS"), "run without error");
        }
        assertEquals(1, logs.stream().filter(log -> log.get("JOB_NEXT_FIRE_DATE") == null).count(), "one last run");

        // a delay trigger fires once; the service's error is the run result of the log row
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("failing", new SwordJobDelayTrigger(), "test_scheduled_fail", "boom")));
        // Waits for the end date as well, since the log row can exist before the service's end
        // date is written.
        waitFor("failed run recorded", () -> logs("failing").size() == 1 && logs("failing").get(0).get("JOB_TARGET_SERVICE_END_DATE") != null);
        assertTrue(String.valueOf(logs("failing").get(0).get("JOB_RUN_EXCEPTIONS")).contains("job failed: boom"));
        waitFor("failed job complete", () -> "2".equals(jobStatus("failing")));
    }

    @Test
    void pauseStopsAJobAndResumeRestartsIt() throws Exception {
        String fired = "scheduled pausing user=u1 org=o1";
        // -1 repeats with no end, so only pause and unregister stop it.
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("pausing", everySecond(-1), "test_scheduled", "pausing")));
        waitFor("first run", () -> count(fired) >= 1);
        assertTrue(SwordSchedulerUtils.findJob("pausing", GROUP).toString().contains("serviceName: test_scheduled"));
        String jobId = (String) rows("select JOB_UUID from SWORD_JOB where JOB_GROUP = ? and JOB_NAME = ?", GROUP, "pausing").get(0).get("JOB_UUID");
        assertEquals("pausing", SwordSchedulerUtils.findJobById(jobId).getJobName());

        assertEquals(Boolean.TRUE, mxBean("pauseJob", "pausing", GROUP));
        // Pausing sets the stored status to "3" before the call returns.
        assertEquals("3", jobStatus("pausing"));
        // The 1.2-second sleep lets a run that has already started log before the snapshot; the
        // next 2.5 seconds, over two intervals, must add nothing.
        Thread.sleep(1200);
        long paused = count(fired);
        Thread.sleep(2500);
        assertEquals(paused, count(fired), "no run while paused");

        assertEquals(Boolean.TRUE, mxBean("resumeJob", "pausing", GROUP));
        assertEquals("0", jobStatus("pausing"));
        // Requires more than one new run, so a single run already in flight at resume cannot
        // satisfy it.
        waitFor("runs again", () -> count(fired) > paused + 1);
        assertTrue(String.valueOf(mxBean("queryJob", "pausing", GROUP)).contains("normal: true"));

        assertEquals(Boolean.TRUE, mxBean("unregisterJob", "pausing", GROUP));
        // Unregistering keeps the SWORD_JOB row with status "1", while findJob no longer returns
        // the job.
        assertEquals("1", jobStatus("pausing"));
        assertNull(SwordSchedulerUtils.findJob("pausing", GROUP));
        Thread.sleep(1200);
        long unregistered = count(fired);
        Thread.sleep(2000);
        assertEquals(unregistered, count(fired), "no run after unregister");
    }

    @Test
    void badCronExpressionIsRefused() throws Exception {
        SwordJobTrigger bothDays = new SwordJobTrigger();
        // Only the week is set, so with the trigger's default day both fields carry a value and
        // the SJ-00030 check refuses the trigger.
        bothDays.setWeek("*");
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordSchedulerUtils.registerJob(job("badcron", bothDays, "test_scheduled", "never")));
        assertTrue(ex.getMessage().contains("SJ-00030: 触发规则getDay()与getWeek()有且只有一个必须为?"), ex.getMessage());

        SwordJobTrigger badMinute = new SwordJobTrigger();
        // Minute 61 is out of range; the refusal message shows the expression with a "*" year
        // field appended.
        badMinute.parserExpression("0 61 * * * ?");
        ex = assertThrows(SwordBaseCheckedException.class, () -> SwordSchedulerUtils.registerJob(job("badcron", badMinute, "test_scheduled", "never")));
        assertTrue(ex.getMessage().contains("CronExpression '0 61 * * * ? *' is invalid"), ex.getMessage());
        assertTrue(rows("select * from SWORD_JOB where JOB_GROUP = ? and JOB_NAME = ?", GROUP, "badcron").isEmpty(), "nothing registered");
    }

    @Test
    void preConfiguredJobThatQuartzRefusedCanBeRegisteredAgain() throws Exception {
        assertEquals(1, rows("select * from SWORD_JOB_PRE_CONFIG where JOB_GROUP = ? and JOB_NAME = ?", GROUP, "pastyear").size());
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("pastyear", new SwordJobDelayTrigger(), "test_scheduled", "pastyear")));
    }

    @Test
    void clientManagerReportsStartDateAndRunResultToTheJobLog() throws Exception {
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("reported", new SwordJobDelayTrigger(), "test_scheduled", "reported")));
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.registerJob(job("reportedFailure", new SwordJobDelayTrigger(), "test_scheduled", "reported")));
        waitFor("both fired", () -> logs("reported").size() == 1 && logs("reportedFailure").size() == 1);
        String logId = (String) logs("reported").get(0).get("JOB_LOG_UUID");
        String failureLogId = (String) logs("reportedFailure").get(0).get("JOB_LOG_UUID");
        // Nothing has reported back for this run yet, so its start date is still empty.
        assertNull(logs("reported").get(0).get("JOB_TARGET_SERVICE_START_DATE"));

        // the fired call arriving at a server with the client component: the resource manager reports back
        receive("test_scheduled", Map.of("SwordSchedulerServerFiredFlag", "test_scheduled", "swordSchedulerJobLogId", logId), Map.of("text", "received"));
        Map<String, Object> log = logs("reported").get(0);
        assertNotNull(log.get("JOB_TARGET_SERVICE_START_DATE"));
        assertNotNull(log.get("JOB_TARGET_SERVICE_END_DATE"));
        assertFalse(((Timestamp) log.get("JOB_TARGET_SERVICE_END_DATE")).before((Timestamp) log.get("JOB_TARGET_SERVICE_START_DATE")));
        assertNull(log.get("JOB_RUN_EXCEPTIONS"));

        // The failing service's exception still reaches the caller, after its text has been
        // written to the log row.
        assertThrows(SwordBaseCheckedException.class, () -> receive("test_scheduled_fail",
                Map.of("SwordSchedulerServerFiredFlag", "test_scheduled_fail", "swordSchedulerJobLogId", failureLogId), Map.of("text", "remote")));
        log = logs("reportedFailure").get(0);
        assertNotNull(log.get("JOB_TARGET_SERVICE_END_DATE"));
        assertTrue(String.valueOf(log.get("JOB_RUN_EXCEPTIONS")).contains("job failed: remote"));

        // progress reported by the job's service
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.updateJobExecuteProgress(logId, 5));
        assertEquals(Boolean.TRUE, SwordSchedulerUtils.updateJobExecuteProgress(logId, 2));
        assertEquals(7L, ((Number) logs("reported").get(0).get("JOB_ACHIEVED")).longValue());
    }

    @Test
    void procedureJobRunsTheStoredProcedureOnItsDataSource() throws Exception {
        // Dated forty days back, so the clear with parameter "30" removes it while the fresh
        // clearLogs row stays.
        sql("insert into SWORD_JOB_LOG (JOB_LOG_UUID, JOB_NAME, JOB_GROUP, JOB_FIRE_DATE) values (?, ?, ?, ?)", "old-log", "old", GROUP,
                new Timestamp(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        SwordProcedureJob job = new SwordProcedureJob();
        job.setJobName("clearLogs");
        job.setJobGroup(GROUP);
        job.setJobTrigger(new SwordJobDelayTrigger());
        job.setProcedureName("SWORD_JOB_LOG_CLEAR");
        job.setProcedureParameterList(new ArrayList<String>(List.of("30")));
        job.setDataSource("sword");
        // The procedure job is registered by calling test_register_procedure_job through the
        // facade, which returns the new job's id.
        String jobId = (String) receive("test_register_procedure_job", Map.of(), job);
        // Waits both for the old row to be gone and for the job to be complete, so the procedure
        // ran and the run finished.
        waitFor("procedure job ran", () -> logs("old").isEmpty() && "2".equals(jobStatus("clearLogs")));
        List<Map<String, Object>> logs = logs("clearLogs");
        assertEquals(1, logs.size());
        assertEquals("SWORD_JOB_LOG_CLEAR", logs.get(0).get("JOB_TARGET_SERVICE_NAME"));
        assertNull(logs.get(0).get("JOB_RUN_EXCEPTIONS"));
        String found = SwordSchedulerUtils.findProcedureJobById(jobId).toString();
        assertTrue(found.contains("procedureName: SWORD_JOB_LOG_CLEAR") && found.contains("dataSource: sword") && found.contains("complete: true"), found);

        // the log-clearing inner job calls the same procedure through the service schedulerClearJobLog
        assertEquals(Boolean.TRUE, mxBean("changeJobLogClearTime", 30, 2, 30));
        // The same log id again, free since the procedure deleted the first row.
        sql("insert into SWORD_JOB_LOG (JOB_LOG_UUID, JOB_NAME, JOB_GROUP, JOB_FIRE_DATE) values (?, ?, ?, ?)", "old-log", "old", GROUP,
                new Timestamp(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        // schedulerClearJobLog is called directly, so the clear runs now rather than at the inner
        // job's next time.
        SwordServiceUtils.callService("schedulerClearJobLog", "30");
        assertTrue(logs("old").isEmpty());
        assertEquals(1, logs("clearLogs").size(), "recent logs kept");
    }

    @Test
    void jobThatThrowsHasItsDatabaseWritesRolledBack() throws Exception {
        // StdSchedulerFactory returns the platform's running scheduler registered under this name
        // rather than creating one.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler("NON_CLUSTER_sword01_scheduler");
        for (String name : new String[] { "writes", "writesThenFails" }) {
            JobKey key = new JobKey(name, GROUP);
            // Each job gets a one-shot trigger that fires now; only writesThenFails carries
            // fail=true.
            scheduler.scheduleJob(JobBuilder.newJob(WritingTestJob.class).withIdentity(key).usingJobData("fail", name.endsWith("Fails")).build(),
                    TriggerBuilder.newTrigger().startNow().build());
            // Quartz removes a non-durable job once its only trigger has fired and the job
            // listeners have been notified, so the key disappearing means the listener's commit or
            // rollback is done.
            waitFor(name + " ran", () -> !scheduler.checkExists(key));
        }
        assertEquals(1, logs("writes").size(), "a run that ends normally is committed");
        assertTrue(logs("writesThenFails").isEmpty(), "a run that threw is rolled back");
    }
}
