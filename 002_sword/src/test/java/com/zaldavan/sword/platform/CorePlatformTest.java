/*
 * JUnit 5 tests that start the core platform once in this JVM and check it from outside: its log
 * lines, service calls, local locks and JMX MBeans. start() hooks a capturing appender into
 * logback before booting, so every message lands in the shared logged list that the tests and
 * stop() search, and stop() checks the order of the shutdown messages. Start-ups that need a
 * changed sword.xml run in forked JVMs through startWith, which returns the child's whole output
 * for the same kind of text checks.
 */
package com.zaldavan.sword.platform;

import static org.junit.jupiter.api.Assertions.*;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.zaldavan.sword.core.kernel.platform.SwordBootloader;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/** The core platform started from 002_sword's own sword.xml, as SwordBootloader.main does. */
class CorePlatformTest {

    /**
     * Port 19991 on the loopback address; stop() expects connecting here to fail once the platform
     * is down, and forked start-ups strip the JMX server so they do not compete for it.
     */
    static final String JMX_URL = "service:jmx:rmi:///jndi/rmi://127.0.0.1:19991/jmxrmi";
    /**
     * Copy-on-write because appends may come from other threads, such as the one in the lock test,
     * while tests stream or index the list.
     */
    static final List<String> logged = new CopyOnWriteArrayList<String>();

    @BeforeAll
    static void start() throws Exception {
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            protected void append(ILoggingEvent e) { logged.add(e.getFormattedMessage()); }
        };
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        appender.setContext(root.getLoggerContext());
        // Context and start() are both needed before attaching: logback's AppenderBase drops
        // events while it is not started.
        appender.start();
        root.addAppender(appender);
        SwordBootloader.main(new String[0]);
        assertEquals(2, SwordServerContext.getServerState());
        assertTrue(logged.stream().anyMatch(m -> m.matches("系统启动已完成，共耗时.*秒，共加载服务\\d+个")), "start message");
        assertFalse(logged.stream().anyMatch(m -> m.startsWith("PF-")), "no start-up error");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
        assertEquals(3, SwordServerContext.getServerState());
        // the base components stop in the reverse of their start
        int hotSwap = logged.indexOf("开始停止HotSwapManager组件");
        int service = logged.indexOf("开始停止ServiceManagerComponent组件");
        int threadPool = logged.indexOf("开始停止SwordThreadPoolManager组件");
        int time = logged.indexOf("开始停止TimeManagerComponent组件");
        // indexOf gives -1 for a missing message; 0 <= hotSwap plus the strict chain means all
        // four were found and logged in this order.
        assertTrue(0 <= hotSwap && hotSwap < service && service < threadPool && threadPool < time, String.valueOf(logged));
        // The stopped message must be the very last captured line.
        assertEquals("系统已经停止，可以关闭服务器", logged.get(logged.size() - 1));
        assertThrows(java.io.IOException.class, () -> JMXConnectorFactory.connect(new JMXServiceURL(JMX_URL)));
    }

    @Test
    void scannedServiceIsCalled() throws Exception {
        assertTrue(logged.contains("在" + EchoService.class.getName() + "类中发现/test/echo服务，参数个数:2，可自动共享"));
        // The varargs become the two parameters of EchoService.echo: "ab" repeated 3 times gives
        // "ababab".
        String result = SwordServiceUtils.callService("/test/echo", "ab", 3);
        assertEquals("ababab", result);
    }

    @Test
    void localLockIsHeldForTheServiceCall() throws Exception {
        // One-element array so the lambda can hand back its result; it is set to null on an
        // exception so the final check fails.
        Boolean[] first = new Boolean[1];
        Thread holder = new Thread(() -> {
            try {
                first[0] = SwordServiceUtils.callService("/test/hold", "res");
            } catch (Exception e) {
                first[0] = null;
            }
        });
        holder.start();
        // Waits until hold has tried its lock, so the next call surely runs while it is taken; the
        // latches count down once and are never reset.
        assertTrue(EchoService.held.await(10, TimeUnit.SECONDS));
        // Same lock type and name from a second call: tryLock answers false while the first call
        // holds it.
        assertEquals(Boolean.FALSE, SwordServiceUtils.callService("/test/lock", "res"));
        EchoService.release.countDown();
        // Bounded wait; if hold has not returned by then, first[0] is still null and the check
        // below fails.
        holder.join(10000);
        assertEquals(Boolean.TRUE, first[0]);
        // the TP monitor released the lock when the holding call ended
        assertEquals(Boolean.TRUE, SwordServiceUtils.callService("/test/lock", "res"));
    }

    @Test
    void jmxServerAnswersForThePlatformMBeans() throws Exception {
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(JMX_URL))) {
            MBeanServerConnection server = connector.getMBeanServerConnection();
            for (String name : new String[] { "GlobalVariables", "ServerContext", "ClassManager", "ServiceManager", "TimeManager", "ExceptionManager" }) {
                assertTrue(server.isRegistered(new ObjectName("Sword:type=" + name)), name);
            }
            ObjectName context = new ObjectName("Sword:type=ServerContext");
            assertEquals("sword02", server.getAttribute(context, "ServerName"));
            assertEquals("rack01", server.getAttribute(context, "RackID"));
            assertEquals(SwordServerContext.getServerStartTime(), server.getAttribute(context, "ServerStartTime"));
            // the web application's exception messages are loaded beside the core's
            ObjectName exceptions = new ObjectName("Sword:type=ExceptionManager");
            // invoke needs the signature array to name the operation's parameter type; the
            // placeholder $p0$ comes back unfilled.
            assertEquals("Service $p0$ not found", server.invoke(exceptions, "queryExceptionInfo", new Object[] { "2000020001" }, new String[] { "java.lang.String" }));
            assertEquals("Cannot read sword.xml", server.invoke(exceptions, "queryExceptionInfo", new Object[] { "2000010010" }, new String[] { "java.lang.String" }));
        }
    }

    /** Start-ups from an altered sword.xml, each in a JVM of its own, since the platform starts once per JVM. */
    @Test
    void badRunningModelStopsStartUp() throws Exception {
        // develop is replaced by a running model the platform does not accept.
        String out = startWith(swordXml().replace("model=\"develop\"", "model=\"fast\""), true);
        // the exception manager is not up yet, so the error carries its bare code
        assertTrue(out.contains("系统启动失败"), out);
        assertTrue(out.contains("SwordBaseCheckedException: 2000010002"), out);
        assertFalse(out.contains("系统启动已完成"), out);
    }

    @Test
    void configuredComponentAndListenersRunAndStopInReverse() throws Exception {
        // startWith sends SIGTERM once the completion line appears, so the output also covers the
        // shutdown.
        String out = startWith(withEchoComponent(swordXml()), true);
        assertTrue(out.contains("EchoComponent started with greeting hello"), out);
        assertTrue(out.indexOf("EchoComponent started") < out.indexOf("started listener ran"), out);
        assertTrue(out.contains("系统启动已完成"), out);
        // the shutdown hook (the JVM's exit or the SIGTERM sent) stops the platform
        assertTrue(out.indexOf("开始关闭JMX服务器") < out.indexOf("stop listener ran"), out);
        assertTrue(out.indexOf("stop listener ran") < out.indexOf("EchoComponent stopped"), out);
        // With the next check, EchoComponent stops after HotSwapManager and before
        // ServiceManagerComponent.
        assertTrue(out.indexOf("开始停止HotSwapManager组件") < out.indexOf("开始停止EchoComponent组件"), out);
        assertTrue(out.indexOf("开始停止EchoComponent组件") < out.indexOf("开始停止ServiceManagerComponent组件"), out);
        assertTrue(out.contains("系统已经停止，可以关闭服务器"), out);
    }

    @Test
    void unlicensedPlatformRefusesTheConfiguredComponentsInProductMode() throws Exception {
        String xml = withEchoComponent(swordXml()).replace("model=\"develop\"", "model=\"product\"");
        // without --add-opens the charset reset logs its error and start-up goes on
        String out = startWith(xml, false);
        assertTrue(out.contains("PF-00013:重置系统默认字符集时发生错误"), out);
        assertTrue(out.contains("当前Sword平台未授权，将限制部分功能！"), out);
        // Captures every component name attribute in the altered XML, EchoComponent included; each
        // must be reported as refused.
        Matcher component = Pattern.compile("<component name=\"([^\"]+)\"").matcher(xml);
        int count = 0;
        for (; component.find(); count++) {
            assertTrue(out.contains("组件 " + component.group(1) + " 未在授权列表中，不允许启动"), out);
        }
        // Guards against a loop that matched nothing and so checked nothing.
        assertTrue(count > 0);
        assertFalse(out.contains("EchoComponent started"), out);
        assertTrue(out.contains("系统启动已完成"), out);
    }

    private static String swordXml() throws Exception {
        return new String(CorePlatformTest.class.getResourceAsStream("/sword.xml").readAllBytes(), StandardCharsets.UTF_8);
    }

    /** sword.xml with EchoComponent after the configured components, and its started and stop listeners. */
    private static String withEchoComponent(String xml) {
        // The test expects the greeting attribute to reach EchoComponent.start as parameter
        // greeting.
        String component = "<component name=\"EchoComponent\" component=\"" + EchoComponent.class.getName() + "\" greeting=\"hello\"/>";
        // Each replace acts only if sword.xml holds that exact text; <components/> is first opened
        // into <components></components> so there is always a closing tag to put the component
        // before.
        return xml.replace("<started/>", "<started><listener listener=\"" + EchoComponent.Started.class.getName() + "\"/></started>")
                .replace("<stop/>", "<stop><listener listener=\"" + EchoComponent.Stopped.class.getName() + "\"/></stop>")
                .replace("<components/>", "<components></components>").replace("</components>", component + "</components>");
    }

    /**
     * Runs SwordBootloader in a new JVM with the given sword.xml (and no JMX server); a JVM that has started
     * the platform is stopped with SIGTERM, a failed one ends by itself. Returns everything it printed.
     */
    private static String startWith(String swordXml, boolean addOpens) throws Exception {
        // A fresh directory per call, placed first on the child's class path so its sword.xml is
        // found before the one on the test class path.
        Path dir = Files.createTempDirectory("sword");
        // Removes self-closing jmx-server elements, so the child opens no JMX server beside this
        // JVM's.
        Files.writeString(dir.resolve("sword.xml"), swordXml.replaceAll("<jmx-server[^>]*/>", ""));
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"));
        // Opens java.nio.charset to unnamed modules for the charset reset; without it PF-00013 is
        // logged.
        if (addOpens)
            command.add("--add-opens=java.base/java.nio.charset=ALL-UNNAMED");
        command.addAll(List.of("-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), SwordBootloader.class.getName()));
        // stderr is merged into stdout so one reader collects everything.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // Watchdog: if the child has not ended within 60 seconds, or this thread is
            // interrupted, the child is killed, which closes its output and ends the read loop.
            Thread killer = new Thread(() -> {
                try {
                    if (!p.waitFor(60, TimeUnit.SECONDS))
                        p.destroyForcibly();
                } catch (InterruptedException e) {
                    p.destroyForcibly();
                }
            });
            killer.setDaemon(true);
            killer.start();
            for (String line; (line = reader.readLine()) != null;) {
                out.append(line).append('\n');
                if (line.contains("系统启动已完成"))
                    p.toHandle().destroy(); // SIGTERM, keeping the output open
            }
        }
        // The child must have ended within 60 seconds; a false from waitFor fails the test.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return out.toString();
    }
}
