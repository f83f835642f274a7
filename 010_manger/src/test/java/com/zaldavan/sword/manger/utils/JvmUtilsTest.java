/*
 * Runs the JvmUtils thread dump, heap histogram and jstat calls against the test JVM itself, and
 * checks for fixed markers in their text output.
 */
package com.zaldavan.sword.manger.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.platform.SwordServerContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 对测试JVM自身进程运行JDK工具(jstack/jmap/jstat)
 */
class JvmUtilsTest {
        private final JvmUtils jvm = new JvmUtils();

        @BeforeAll
        static void ownPid() {
                // Stores this process's pid before any test runs, since the jstat test builds its
                // arguments from it.
                SwordServerContext.setPid((int) ProcessHandle.current().pid());
        }

        @Test
        void threadDumpListsThisThread() throws Exception {
                String dump = jvm.generateThreadDumpInfo(false);
                assertTrue(dump.contains("Full thread dump"), dump);
                // The dump is taken while this thread runs the test, so the test method appears in
                // one of its stack frames.
                assertTrue(dump.contains("JvmUtilsTest.threadDumpListsThisThread"), dump);
        }

        @Test
        void heapHistogramCountsStrings() throws Exception {
                String histo = jvm.generateHeapInfo(false);
                assertTrue(histo.contains("#instances"), histo);
                assertTrue(histo.contains("java.lang.String "), histo);
        }

        @Test
        void jstatGcUtilOfThisJvm() throws Exception {
                String stat = jvm.getJVMStatistics("-gcutil " + SwordServerContext.getPid());
                String[] lines = stat.trim().split("\n");
                // -gcutil with no interval prints one header line and one sample line.
                assertEquals(2, lines.length, stat);
                assertTrue(lines[0].trim().startsWith("S0") && lines[0].contains("YGC"), stat);
        }
}
