/*
 * The test starts the platform once and adds a Logback appender to the root logger that keeps only
 * the messages of the PerformanceDataProcesser logger. It then calls the demo services through
 * SwordServiceUtils.callService and checks the logs, the top data and the settings. Before each
 * test, runstate, maxTimeOut and the top data are reset through the manager, so no test depends on
 * what an earlier one changed. The performance log is written on another thread, so logOf polls
 * the shared list for up to ten seconds and removes the message it returns. Settings are checked
 * both on the PerformanceManager and through the platform MBean server.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The Performance component started by the platform from the tests' sword.xml (runstate="start", maxTimeOut="200ms"):
 * service calls at or over maxTimeOut are logged with their call tree, the slowest is kept as the top data, and the
 * "PerformanceManager" MBean reads and changes the settings.
 */
class PerformanceComponentTest {

    /**
     * The paths are the container path of PerformanceDemoService plus its method names; slow
     * sleeps for the given milliseconds and then calls fast with "inner".
     */
    static final String SLOW = "/test/core/performance/slow";
    static final String FAST = "/test/core/performance/fast";

    /** the messages of the performance log */
    static final List<String> logged = new CopyOnWriteArrayList<String>();

    /**
     * The platform MBean server is where the test expects the component to have registered
     * "Sword:type=PerformanceManager".
     */
    static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    static ObjectName mbean;

    @BeforeAll
    static void start() throws Exception {
        SwordPlatformManager.startPlatform();
        assertEquals(2, SwordServerContext.getServerState(), "platform started");
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            protected void append(ILoggingEvent e) {
                // Only this logger's messages are kept, so other log output can never match the
                // pattern that logOf looks for.
                if (e.getLoggerName().equals(PerformanceDataProcesser.class.getName()))
                    logged.add(e.getFormattedMessage());
            }
        };
        // The cast to the Logback Logger is needed to attach an appender. setContext has to come
        // before start, and start before addAppender, because AppenderBase drops events while it
        // is not started.
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        appender.setContext(root.getLoggerContext());
        appender.start();
        root.addAppender(appender);
        mbean = new ObjectName("Sword:type=PerformanceManager");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
    }

    /**
     * The platform's component reference is cast so the test can reach the PerformanceManager
     * methods that are not on the reference's declared type.
     */
    static PerformanceManager manager() {
        return (PerformanceManager) SwordComponentRef.performanceManager;
    }

    @BeforeEach
    void reset() {
        // The MBean test turns the runstate off and lowers maxTimeOut to 100ms, and each slow call
        // leaves top data behind. Without this reset the next test would start from those values.
        manager().setRunstate(true);
        manager().setMaxTimeOut("200ms");
        manager().clearTopData();
    }

    /** the performance log of the next root call of service, waited for; the log is written by its own thread */
    static String logOf(String service) throws Exception {
        // The ten-second deadline bounds the wait; when it passes, the AssertionError lists
        // everything still collected.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String message : logged) {
                // "\n1:" plus the service and a space only matches a log whose root call is that
                // service. A nested FAST call shows up as "    2:" inside SLOW's log, so it is
                // never taken for a log of FAST.
                if (message.contains("\n1:" + service + " ")) {
                    // Removing the returned message makes the next logOf for the same service wait
                    // for a newer log. A CopyOnWriteArrayList allows removal while the loop
                    // iterates over its snapshot.
                    logged.remove(message);
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no performance log of " + service + " in " + logged);
    }

    @Test
    void componentRunsAndIsAnMBean() throws Exception {
        assertTrue(manager().isRunning());
        assertTrue(manager().isRunstate());
        assertTrue(server.isRegistered(mbean));
        // maxTimeOut is kept in nanoseconds
        assertEquals("200000000", server.getAttribute(mbean, "MaxTimeOut"));
        assertEquals(200000000L, manager().getMonitor().getMaxTimeOut());
        // a second start leaves the running component as it is
        manager().start(Map.of("runstate", "start", "maxTimeOut", "1ms"));
        assertEquals("200000000", manager().getMaxTimeOut());
    }

    @Test
    void slowServiceIsLoggedWithItsCallTreeAndKeptAsTheTop() throws Exception {
        assertEquals("inner", SwordServiceUtils.callService(SLOW, 400));
        String log = logOf(SLOW);
        // 交易<session id>的性能日志: then the tree, each level indented, with the call's arguments
        assertTrue(log.startsWith("交易"), log);
        // (?s) lets .* run across the header's newline. The root call is level 1 with its argument
        // 400, and the nested call is indented four spaces at level 2 with its argument inner.
        assertTrue(log.matches("(?s).*\n1:" + SLOW + " \\[ExecutionTime\\(ms\\):\\d+\\]:400\n    2:" + FAST
                + " \\[ExecutionTime\\(ms\\):\\d+\\]:inner\n"), log);
        PerformanceTopData top = manager().getTopData();
        assertEquals(SLOW, top.getName());
        assertTrue(top.getExecTimeMillis() >= 400, String.valueOf(top.getExecTimeMillis()));
        // The first line of the log is the header built from the top data's session id.
        assertEquals("交易" + top.getSessionID() + "的性能日志:", log.substring(0, log.indexOf('\n')));

        // the top data holds the slowest call
        SwordServiceUtils.callService(SLOW, 600);
        logOf(SLOW);
        // getExecTime is in nanoseconds: a 600 ms sleep gives at least 600 × 1,000,000 =
        // 600000000.
        long slowest = manager().getTopData().getExecTime();
        assertTrue(slowest >= 600000000L);
        // At 250 ms this call is still over the 200ms limit, so it is logged, but the 600 ms call
        // remains the top data.
        SwordServiceUtils.callService(SLOW, 250);
        logOf(SLOW);
        assertEquals(slowest, manager().getTopData().getExecTime());
    }

    @Test
    void callsUnderMaxTimeOutAreNotLogged() throws Exception {
        // Clearing the list drops logs left by earlier tests, so a leftover FAST root log cannot
        // make the later check fail.
        logged.clear();
        assertEquals("quick", SwordServiceUtils.callService(FAST, "quick"));
        // the log is a queue: once the slow call's log is written, a log of the fast call would be there too
        SwordServiceUtils.callService(SLOW, 300);
        logOf(SLOW);
        // This only checks root-level FAST logs; the FAST call nested in SLOW's log starts with
        // "2:" and does not count.
        assertFalse(logged.stream().anyMatch(m -> m.contains("\n1:" + FAST + " ")), logged.toString());
        assertEquals(SLOW, manager().getTopData().getName());
    }

    @Test
    void theMBeanChangesMaxTimeOutAndRunstateAndClearsTheTop() throws Exception {
        // "1s" is converted to 1000000000 nanoseconds, so the 300 ms call below stays under the
        // limit.
        server.setAttribute(mbean, new Attribute("MaxTimeOut", "1s"));
        assertEquals(1000000000L, manager().getMonitor().getMaxTimeOut());
        SwordServiceUtils.callService(SLOW, 300);
        // The reset cleared the top data, so it stays null when no call reaches maxTimeOut.
        assertNull(server.getAttribute(mbean, "TopData"), "300 ms is under 1 s");

        server.setAttribute(mbean, new Attribute("MaxTimeOut", "100ms"));
        // With the runstate off, even a 300 ms call over the 100ms limit adds no top data.
        server.setAttribute(mbean, new Attribute("Runstate", false));
        SwordServiceUtils.callService(SLOW, 300);
        assertNull(server.getAttribute(mbean, "TopData"), "not collected while the runstate is off");

        server.setAttribute(mbean, new Attribute("Runstate", true));
        SwordServiceUtils.callService(SLOW, 300);
        logOf(SLOW);
        // Over JMX the top data is returned as CompositeData, with items named name and
        // execTimeMillis.
        CompositeData top = (CompositeData) server.getAttribute(mbean, "TopData");
        assertEquals(SLOW, top.get("name"));
        assertTrue((Long) top.get("execTimeMillis") >= 300);
        // clearTopData takes no parameters, so null is passed for both the argument array and the
        // signature array.
        server.invoke(mbean, "clearTopData", null, null);
        assertNull(server.getAttribute(mbean, "TopData"));
    }
}
