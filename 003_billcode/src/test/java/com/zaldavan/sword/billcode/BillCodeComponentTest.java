/*
 * Starts the platform once for every test and checks the sequence component: rule loading from
 * SWORD_BILLRULE, consecutive numbering and cached non-consecutive blocks kept in a local file.
 * Every root-logger message is captured in logged so the tests can assert on log text. The tests
 * share the running platform and its SwordComponentRef.sequenceManager. Numbers are checked
 * relative to the first value each test gets, so the assertions hold whatever the counters stood
 * at before.
 */
package com.zaldavan.sword.billcode;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.billcode.manager.SwordSequenceManager;
import com.zaldavan.sword.billcode.persistence.LocalPersistence;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.AbsSequenceComponentManager;
import com.zaldavan.sword.kernel.base.sequence.IBillCodeContext;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordSequenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sequence component started with the persistence component and the H2 (Oracle mode) data source "billcode". */
class BillCodeComponentTest {

    /**
     * A copy-on-write list, because the appender may be called from whichever thread logs while a
     * test reads the list.
     */
    static final List<String> logged = new CopyOnWriteArrayList<String>();
    /**
     * Read once after the platform starts; rulesAreLoadedFromSwordBillrule puts it back into
     * SwordComponentRef after a deliberately failed start.
     */
    static AbsSequenceComponentManager sequence;

    @BeforeAll
    static void start() throws Exception {
        // a cache file of an earlier run holds ranges of an earlier database
        Files.deleteIfExists(Path.of(System.getProperty("java.io.tmpdir"), "sequence-cache-billcode-test.dat"));
        // Keeps only the message text (no layout), which is the form the cache-file assertions
        // compare against.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        // The manager reference is read only after the start, once the platform has brought the
        // component up.
        SwordPlatformManager.startPlatform();
        sequence = SwordComponentRef.sequenceManager;
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
    }

    @Test
    void rulesAreLoadedFromSwordBillrule() throws Exception {
        assertTrue(sequence instanceof SwordSequenceManager && sequence.isRunning());
        assertEquals("billcode", sequence.getDatasource());
        Map<String, Object> rule = sequence.getRepository().get("SAMPLE_LX");
        assertEquals("1", rule.get("SFLX"));
        assertEquals(6L, rule.get("XHCD"));
        assertEquals("SWORD_BILLRECORD", rule.get("CCB"));
        assertEquals(20L, sequence.getRepository().get("SAMPLE_FLX").get("CACHE"));
        // The JMX attribute must report 2 bill codes, matching the two rules read above.
        assertEquals(2, ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName("Sword:type=SequenceManager"), "BillCodeCount"));
        // loading again refreshes the rules and adds none
        assertEquals(0, SwordServiceUtils.callLocalService("Sword_BillCode_LoadConfig"));
        // Asking for a context of an unknown bill id fails with code SE-00007 instead of returning
        // a context.
        assertTrue(assertThrows(SwordBaseCheckedException.class, () -> sequence.createContext("NO_SUCH_BILL", "tester")).getCode().startsWith("SE-00007"));
        // only the oracle provider is accepted
        Map<String, String> mysql = new HashMap<String, String>(Map.of("provider", "mysql"));
        // A fresh manager started with provider mysql is refused with SE-00001.
        assertTrue(assertThrows(SwordBaseCheckedException.class, () -> new SwordSequenceManager().start(mysql)).getCode().startsWith("SE-00001"));
        // Points the shared reference back at the running manager, so later tests use it whatever
        // the refused start changed.
        SwordComponentRef.sequenceManager = sequence;
    }

    @Test
    void sequentialNumbersComeInOrder() throws Exception {
        IBillCodeContext ctx = sequence.createContext("SAMPLE_LX", "tester");
        long first = Long.parseLong(ctx.getOneBillXh(null));
        // The null domain and "ORG01" draw from one counter; getDomain below shows that a null
        // domain resolves to ORG01.
        assertEquals(String.valueOf(first + 1), ctx.getOneBillXh("ORG01"));

        BillData data = ctx.getOneBillData(null);
        String today = SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), "yyyyMMdd");
        assertEquals(String.valueOf(first + 2), data.getXh());
        // The template is "LX", today's yyyyMMdd, then the number zero-padded to 6 digits (XHCD
        // 6); a number of 7 ends in "000007".
        assertEquals("LX" + today + String.format("%06d", first + 2), data.getTemplate());
        assertEquals("ORG01", data.getDomain());
        assertEquals("SAMPLE_LX:ORG01", data.getKey());

        // (rollbackBillXh's MERGE binds untyped parameters in its USING select, which only Oracle runs)
        List<BillData> batch = ctx.getBatchBillData(null, 2);
        // A batch of 2 continues the same counter with first+3 and first+4.
        assertEquals(List.of(String.valueOf(first + 3), String.valueOf(first + 4)), List.of(batch.get(0).getXh(), batch.get(1).getXh()));
        // the kernel's SwordSequenceUtils reads the rules of this component
        assertEquals(String.valueOf(first + 5), SwordSequenceUtils.getOneBillXh("SAMPLE_LX", "ORG01", "tester"));
    }

    @Test
    void cachedNumbersAreKeptInTheLocalFile() throws Exception {
        IBillCodeContext ctx = sequence.createContext("SAMPLE_FLX", "tester");
        // 25 numbers: the rule's block of 20, then a block of 5 (develop mode)
        List<BillData> batch = ctx.getBatchBillData(null, 25);
        long first = Long.parseLong(batch.get(0).getXh());
        for (int i = 0; i < 25; i++) {
            assertEquals(String.valueOf(first + i), batch.get(i).getXh());
        }
        long last = first + 24;
        // The non-consecutive template is "FLX" plus the number padded to 8 digits.
        assertEquals("FLX" + String.format("%08d", last), batch.get(24).getTemplate());
        // Rolling back a number of the non-consecutive rule is refused with SE-00004.
        assertTrue(assertThrows(SwordBaseCheckedException.class, () -> ctx.rollbackBillXh("ORG01", "1")).getCode().startsWith("SE-00004"));

        String file = LocalPersistence.cacheFileName;
        assertEquals(Path.of(System.getProperty("java.io.tmpdir"), "sequence-cache-billcode-test.dat").toString(), file);
        // Cleared so the assertions below see only what the file parser logs.
        logged.clear();
        // Parsing the cache file logs one record. If first is 1, last is 25, and the remaining
        // block of 5 is 21..25, all of it used, so the current value and the upper bound are both
        // 25.
        LocalPersistence.main(new String[] { file });
        assertTrue(logged.contains("成功解析单据号SAMPLE_FLX:ORG01本地缓存信息:当前值" + last + ",缓存下限值" + (last - 4) + ",缓存上限值" + last + ",缓存长度5"), logged.toString());
        assertTrue(logged.contains("记录总数:1"), logged.toString());

        // SwordSequenceUtils takes its own block from the same database row
        assertEquals(String.valueOf(last + 1), SwordSequenceUtils.getOneBillXh("SAMPLE_FLX", "ORG01", "tester"));
    }
}
