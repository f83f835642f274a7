package com.zaldavan.sword.core.kernel.platform.component.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.core.kernel.utils.NestedProbedDemo;
import com.zaldavan.sword.core.kernel.utils.ProbedDemo;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPerformanceUtils.SortType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

/**
 * The performance agent: 005_core-*-agent.jar (made by the build before the tests) given to a JVM with -javaagent and a
 * class filter puts probes into the methods of the matching classes, and SwordPerformanceUtils sorts what they measured.
 */
class PerformanceAgentTest {

    static File agentJar() {
        File[] jars = new File("target").listFiles((dir, name) -> name.startsWith("005_core-") && name.endsWith("-agent.jar"));
        assertEquals(1, jars.length, "the agent jar in target/");
        return jars[0];
    }

    @Test
    void agentJarNamesPerformanceAgentAsPremainClass() throws Exception {
        try (JarFile jar = new JarFile(agentJar())) {
            assertEquals("com.zaldavan.sword.core.kernel.platform.component.performance.instrument.PerformanceAgent",
                    jar.getManifest().getMainAttributes().getValue("Premain-Class"));
        }
    }

    @Test
    void withoutTheAgentThereIsNoTopList() {
        assertNull(SwordPerformanceUtils.getPerformanceInfos(SortType.MaxExecuteTime));
    }

    @Test
    void probedMethodsAreSortedIntoTheTopLists() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-javaagent:" + agentJar().getPath() + "=.*/ProbedDemo", "-cp", System.getProperty("java.class.path"),
                ProbedDemo.class.getName()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        List<String> lines = out.lines().toList();
        assertTrue(lines.contains("Sword performance probers installed successfully!"), out);
        // main, slow and fast are probed (main has not returned yet while it prints)
        assertTrue(lines.contains("MaxExecuteTime: slow/3 fast/100 main/0"), out);
        assertTrue(lines.contains("AverageExecuteTime: slow/3 fast/100 main/0"), out);
        assertTrue(lines.contains("ExecuteCount: fast/100 slow/3 main/0"), out);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("MaxExecuteCpuTime: ") && l.split(" ").length == 4), out);
    }

    @Test
    void aCallerIsTimedFromItsOwnStartNotFromItsCallees() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-javaagent:" + agentJar().getPath() + "=.*/NestedProbedDemo", "-cp", System.getProperty("java.class.path"),
                NestedProbedDemo.class.getName()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        // outer sleeps 50 ms before it calls inner
        assertTrue(out.lines().anyMatch(l -> l.startsWith("outer ms: ") && Long.parseLong(l.substring(10)) >= 50), out);
        // caught sleeps 50 ms after it caught its own exception: it is timed to its return, not to the throw
        assertTrue(out.lines().anyMatch(l -> l.startsWith("caught ms: ") && Long.parseLong(l.substring(11)) >= 50), out);
    }
}
