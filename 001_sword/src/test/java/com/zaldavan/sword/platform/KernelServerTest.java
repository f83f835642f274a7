package com.zaldavan.sword.platform;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The kernel server started from 001_sword's own sword.xml, as SwordPlatformManager.main does. */
class KernelServerTest {

    static final List<String> logged = new CopyOnWriteArrayList<String>();
    static PipedOutputStream console;
    static InputStream stdin;

    @BeforeAll
    static void start() throws Exception {
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        stdin = System.in;
        console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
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
        for (int i = 0; i < 100 && logged.stream().noneMatch(m -> m.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(logged.stream().anyMatch(m -> m.contains(text)), text);
    }

    @Test
    void scannedServiceRunsThroughTheFilterChain() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<String>();
        ISwordServiceBeforeFilter before = (c, s, a) -> seen.add("before " + s);
        ISwordServiceAfterFilter after = (c, s, a, r) -> seen.add("after " + s + "=" + r);
        ISwordServiceExceptionFilter failed = (c, s, a, ex) -> seen.add("exception " + s);
        SwordServiceUtils.registerBeforeFilter(before, 5);
        SwordServiceUtils.registerAfterFilter(after, 5);
        SwordServiceUtils.registerExceptionFilter(failed, 5);
        try {
            assertEquals("abab", SwordServiceUtils.callService("test_echo", "ab", 2));
            assertThrows(SwordBaseCheckedException.class, () -> SwordServiceUtils.callService("test_fail", "no"));
        } finally {
            SwordServiceUtils.unRegisterBeforeFilter(before);
            SwordServiceUtils.unRegisterAfterFilter(after);
            SwordServiceUtils.unRegisterExceptionFilter(failed);
        }
        assertEquals(List.of("before test_echo", "after test_echo=abab", "before test_fail", "exception test_fail"), seen);
        assertEquals("xxx", SwordServiceUtils.callAsyncService(null, true, "test_echo", "x", 3).getResult(5, TimeUnit.SECONDS));
    }

    @Test
    void unknownServiceIsReported() {
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordServiceUtils.callService("no_such_service"));
        assertTrue(ex.getMessage().contains("没有找到服务no_such_service"), ex.getMessage());
    }

    @Test
    void consoleFindsServiceAndJvmManagerDumpsThreads() throws Exception {
        console.write("findService test_echo\n".getBytes(StandardCharsets.UTF_8));
        console.flush();
        waitForLog("服务test_echo在类" + EchoService.class.getName() + "中");

        Object dump = ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("Sword:type=JvmManager"),
                "generateThreadDumpInfo", new Object[] { false }, new String[] { "boolean" });
        assertTrue(String.valueOf(dump).contains("Full thread dump"));
        for (String name : new String[] { "ServerContext", "ClassManager", "ServiceManager", "TimeManager", "ExceptionManager" }) {
            assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("Sword:type=" + name)), name);
        }
    }

    /** Start-up rules, each checked in a JVM of its own, since a failed start cannot be retried. */
    @Test
    void badConfigurationStopsStartUp() throws Exception {
        String xml = new String(getClass().getResourceAsStream("/sword.xml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(startWith(xml.replace("model=\"develop\"", "model=\"fast\"")).contains("sword.xml中running-model结点的配置信息错误"));
        String out = startWith(xml.replace("com.zaldavan.sword.manger.SwordManagerComponentManager", "no.such.Manager"));
        assertTrue(out.contains("创建组件管理器no.such.Manager实例时发生错误"), out);
        assertTrue(out.contains("系统启动失败"));
        assertFalse(out.contains("系统启动已完成"));
    }

    private static String startWith(String swordXml) throws Exception {
        Path dir = Files.createTempDirectory("sword");
        Files.writeString(dir.resolve("sword.xml"), swordXml);
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                dir + File.pathSeparator + System.getProperty("java.class.path"), SwordPlatformManager.class.getName())
                .redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start();
        p.getOutputStream().close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
