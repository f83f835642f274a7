/*
 * Starts the core platform once for all tests, after running the demo table script over plain JDBC
 * against the local MariaDB test database, and stops it at the end. All tests, including the
 * nested Persistence, Managers and IoC groups, share that one running platform. They call services
 * by path through SwordServiceUtils, management operations through the platform MBean server, and
 * beans through SwordIoCUtils, and they check the XML validator directly. Rows get ids prefixed
 * with RUN so stop deletes only this run's rows, and nameInDb reads over its own connection,
 * seeing only what a service committed.
 */
package com.zaldavan.sword.core.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.core.components.ioc.AdviceLog;
import com.zaldavan.sword.core.components.ioc.demo.GreetingFormat;
import com.zaldavan.sword.core.components.ioc.demo.GreetingService;
import com.zaldavan.sword.core.components.persistence.CoreDemoBean;
import com.zaldavan.sword.core.components.persistence.CoreDemoEntity;
import com.zaldavan.sword.core.components.persistence.dataSource.SwordDataSourceManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.core.kernel.base.transformer.xml.XmlValidator;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordIoCUtils;
import com.zaldavan.sword.core.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The core platform started once from the tests' sword.xml: the persistence component (sword-persistence.xml,
 * MariaDB) and the IoC class scanner (aop.xml).
 */
class CoreComponentsTest {

    /**
     * The same database and root user with an empty password are used for setup, cleanup and
     * nameInDb.
     */
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    /** keys of this run's rows */
    static final String RUN = "t" + System.currentTimeMillis() + "-";

    @BeforeAll
    static void start() throws Exception {
        // The script is split by hand: lines starting with -- are dropped, the rest is cut at each
        // semicolon, and blank pieces such as the text after the last semicolon are skipped. For
        // example, "create table T (...);\n" gives one statement and one blank piece.
        try (InputStream in = CoreComponentsTest.class.getResourceAsStream("/core-persistence-demo.sql");
                Connection conn = DriverManager.getConnection(URL, "root", "");
                Statement st = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.startsWith("--"))
                    sql.append(line).append('\n');
            }
            for (String statement : sql.toString().split(";")) {
                if (!statement.trim().isEmpty())
                    st.execute(statement);
            }
        }
        // Started after the script so that the demo table exists; a server state of 2 is what this
        // test takes to mean started.
        SwordPlatformManager.startPlatform();
        assertEquals(2, SwordServerContext.getServerState(), "platform started");
    }

    @AfterAll
    static void stop() throws Exception {
        // The pattern RUN% matches only ids this run wrote, such as RUN followed by good.
        try (Connection conn = DriverManager.getConnection(URL, "root", "");
                PreparedStatement ps = conn.prepareStatement("delete from SWORD_CORE_DEMO where ID like ?")) {
            ps.setString(1, RUN + "%");
            ps.executeUpdate();
        }
        SwordPlatformManager.stopPlatform();
    }

    /** DEMO_NAME of the row, read outside the platform; null when there is no row */
    static String nameInDb(String id) throws Exception {
        try (Connection conn = DriverManager.getConnection(URL, "root", "");
                PreparedStatement ps = conn.prepareStatement("select DEMO_NAME, CREATETIME from SWORD_CORE_DEMO where ID = ?")) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    return null;
                // Every lookup of an existing row also checks that CREATETIME was set, though the
                // services never set it themselves.
                assertNotNull(rs.getTimestamp(2), "CREATETIME filled in by the session");
                return rs.getString(1);
            }
        }
    }

    @Test
    void parallelServiceResultKeepsAKeyWithoutValue() throws Exception {
        ISwordPCEngine engine = SwordParallelComputingUtils.createPCEngine("noValue", 2, 2, null);
        // Fires one call of the noValue service per key, and each call returns a map holding its
        // key with a null value. The collector keeps only the keys, sorted by TreeSet so that the
        // order in which the calls finish does not matter.
        Object keys = engine.fire(new LinkedList<Object>(Arrays.asList("a", "b")), "/test/core/persistence/noValue",
                (results, exceptions) -> new TreeSet<Object>(results.keySet()), true);
        // No call may fail: the exception list must be empty.
        assertEquals(Arrays.asList(), engine.getExceptions());
        assertEquals(new TreeSet<Object>(Arrays.asList("a", "b")), keys);
    }

    @Test
    void unreadableSchemaGivesFalse() throws Exception {
        File xsd = File.createTempFile("broken", ".xsd");
        try {
            // A schema cut off after its first tag cannot be read, and the validator answers false
            // rather than throwing.
            Files.write(xsd.toPath(), "<xs:schema".getBytes(StandardCharsets.UTF_8));
            assertFalse(XmlValidator.ValidationXmlString("<a/>", xsd.getPath()));
        } finally {
            xsd.delete();
        }
    }

    @Test
    void xmlStringIsValidatedAsItsCharactersWhateverEncodingItDeclares() throws Exception {
        File xsd = File.createTempFile("city", ".xsd");
        try {
            Files.write(xsd.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"city\"><xs:simpleType>"
                    + "<xs:restriction base=\"xs:string\"><xs:enumeration value=\"北京\"/></xs:restriction></xs:simpleType></xs:element></xs:schema>")
                    .getBytes(StandardCharsets.UTF_8));
            // The string is passed as characters, so 北京 matches the enumeration even though the
            // declaration names GBK and the schema file is UTF-8.
            assertTrue(XmlValidator.ValidationXmlString("<?xml version=\"1.0\" encoding=\"GBK\"?><city>北京</city>", xsd.getPath()));
        } finally {
            xsd.delete();
        }
    }

    @Nested
    class Persistence {

        @Test
        void componentRunsAndIsAnMBean() throws Exception {
            assertTrue(SwordComponentRef.persistenceManager.isRunning());
            // The persistence manager is registered under the object name
            // Sword:type=PersistenceManager.
            assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("Sword:type=PersistenceManager")));
        }

        @Test
        void unconfiguredDataSourceIsAnErrorEveryTime() {
            // Asked twice, so a second lookup of the same unknown name must throw as well.
            assertThrows(IllegalStateException.class, () -> SwordDataSourceManager.getDataSource("nosuch"));
            assertThrows(IllegalStateException.class, () -> SwordDataSourceManager.getDataSource("nosuch"));
        }

        @Test
        void goodServiceCommitsFailingServiceRollsBack() throws Exception {
            String good = RUN + "good";
            String bad = RUN + "bad";
            // The good call returns its id, and its row is visible over a separate connection, so
            // it was committed.
            assertEquals(good, SwordServiceUtils.callService("/test/core/persistence/save", good, "committed", 1));
            assertEquals("committed", nameInDb(good));

            // saveThenFail reads its own insert back inside the call, which the message shows as
            // "read back as rolled back". Its IllegalStateException reaches the caller as a
            // SwordBaseCheckedException, and afterwards no row exists, so the insert was rolled
            // back.
            SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                    () -> SwordServiceUtils.callService("/test/core/persistence/saveThenFail", bad, "rolled back", 2));
            assertTrue(ex.getMessage().contains("read back as rolled back"), ex.getMessage());
            assertEquals(null, nameInDb(bad));
        }

        @Test
        void poSaveUpdatesTheRow() throws Exception {
            String id = RUN + "po";
            SwordServiceUtils.callService("/test/core/persistence/save", id, "before", 3);
            // rename loads the row saved just before and saves it again; the read over JDBC shows
            // that the update reached the table.
            assertEquals("after", SwordServiceUtils.callService("/test/core/persistence/rename", id, "after"));
            assertEquals("after", nameInDb(id));
        }

        @Test
        @SuppressWarnings("unchecked")
        void queriesGoThroughTheResultTransformers() throws Exception {
            // Trace: rows a (first, 5) and b (second, 7) are sorted by id, so every form lists a
            // first, and the bean and map forms must agree on these values.
            String prefix = RUN + "q-";
            SwordServiceUtils.callService("/test/core/persistence/save", prefix + "a", "first", 5);
            SwordServiceUtils.callService("/test/core/persistence/save", prefix + "b", "second", 7);
            Map<String, Object> result = SwordServiceUtils.callService("/test/core/persistence/query", prefix);

            for (String key : Arrays.asList("jpqlBeans", "sqlBeans")) {
                List<CoreDemoBean> beans = (List<CoreDemoBean>) result.get(key);
                assertEquals(2, beans.size(), key);
                assertEquals(prefix + "a", beans.get(0).getId(), key);
                assertEquals("first", beans.get(0).getDemoName(), key);
                assertEquals(7, beans.get(1).getAmount(), key);
            }

            List<Map<String, Object>> jpqlMaps = (List<Map<String, Object>>) result.get("jpqlMaps");
            assertEquals(prefix + "b", jpqlMaps.get(1).get("id"));
            assertEquals(7, jpqlMaps.get(1).get("amount"));

            // Native SQL maps are keyed by column names turned into camel case, so DEMO_NAME is
            // read as demoName and AMOUNT as amount.
            List<Map<String, Object>> sqlMaps = (List<Map<String, Object>>) result.get("sqlMaps");
            assertEquals(2, sqlMaps.size());
            assertEquals("second", sqlMaps.get(1).get("demoName"));
            assertEquals(5, sqlMaps.get(0).get("amount"));

            List<String> names = new ArrayList<String>();
            for (CoreDemoEntity po : (List<CoreDemoEntity>) result.get("criteria"))
                names.add(po.getDemoName());
            assertEquals(Arrays.asList("first", "second"), names);
        }

        @Test
        void jpqlNamedParametersBindNullsAndNamesBeforeABracket() throws Exception {
            String prefix = RUN + "n-";
            SwordServiceUtils.callService("/test/core/persistence/save", prefix + "a", "first", 5);
            SwordServiceUtils.callService("/test/core/persistence/save", prefix + "b", "second", 7);
            // The parameters bind in the order prefix, amount, name: prefix + "%", null and
            // "second". Comparing amount with null matches no row, so only the name test selects
            // b, and :name is still read as a name when a bracket follows it.
            List<Map<String, Object>> rows = SwordServiceUtils.callService("/test/core/persistence/queryByName", prefix, "second");
            assertEquals(1, rows.size());
            assertEquals(prefix + "b", rows.get(0).get("id"));
        }
    }

    /** the platform's MBeans as an administrator calls them */
    @Nested
    class Managers {

        /**
         * Every parameter is declared as String in the signature, so only operations taking string
         * arguments can be called this way; the MBean is looked up as Sword:type= followed by
         * type.
         */
        Object invoke(String type, String operation, String... params) throws Exception {
            String[] signature = new String[params.length];
            Arrays.fill(signature, String.class.getName());
            return ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("Sword:type=" + type), operation,
                    params, signature);
        }

        @Test
        void stoppedServiceAnswersAgainAfterStart() throws Exception {
            String tick = "/test/core/scheduler/tick";
            invoke("ServiceManager", "stopService", tick);
            // While the service is stopped, a call to it fails with code 2000010087; after
            // startService the same call returns without error.
            assertEquals(2000010087,
                    assertThrows(SwordBaseCheckedException.class, () -> SwordServiceUtils.callService(tick)).getCode());
            invoke("ServiceManager", "startService", tick);
            SwordServiceUtils.callService(tick);
        }

        @Test
        void clearedMessagesComeBackOnLoad() throws Exception {
            // Clearing and then loading the exception information must bring the text back, and
            // the exception message shows it as code and text joined by a colon.
            invoke("ExceptionManager", "clearExceptionInfo");
            invoke("ExceptionManager", "loadExceptionInfo");
            assertEquals("2000010158:Name or key must not be empty", new SwordBaseCheckedException(2000010158).getMessage());
        }

        @Test
        void systemTimeIsReadWithTheSetOffset() throws Exception {
            try {
                invoke("TimeManager", "updateSystemCurrentTime", "2030-01-02 03:04:05");
                String time = (String) ManagementFactory.getPlatformMBeanServer()
                        .getAttribute(new ObjectName("Sword:type=TimeManager"), "SystemCurrentTime");
                // Only the prefix up to the tens of seconds is checked, so the time may move on as
                // far as 03:04:09 between setting and reading.
                assertTrue(time.startsWith("2030-01-02 03:04:0"), time);
            } finally {
                // The time is set back to now and the file named time under the Sword root path is
                // deleted, even when the assertion fails.
                invoke("TimeManager", "updateSystemCurrentTime", SwordDateUtils.getCurrentDateStr());
                new File(SwordFileUtils.getSwordRootPath(), "time").delete();
            }
        }
    }

    @Nested
    class IoC {

        @Test
        void beanScannerFindsComponentWithItsInjection() {
            // Finding the bean twice by name must give the same instance, and its injected format
            // must be the very bean named greetingFormat.
            GreetingService greeting = SwordIoCUtils.findBean("greeting", GreetingService.class);
            assertNotNull(greeting);
            assertNotNull(greeting.getFormat(), "injected @Named(\"greetingFormat\")");
            assertSame(greeting, SwordIoCUtils.findBean("greeting", GreetingService.class), "singleton");
            assertSame(greeting.getFormat(), SwordIoCUtils.findBean("greetingFormat", GreetingFormat.class));
        }

        @Test
        void aroundAdviceWrapsTheMethod() {
            // AdviceLog.CALLS is static and every advised call writes to it, so it is cleared
            // before each check.
            AdviceLog.CALLS.clear();
            GreetingService greeting = SwordIoCUtils.findBean("greeting", GreetingService.class);
            assertEquals("[text]", greeting.wrapped("text"));
            assertEquals(Arrays.asList("around wrapped start", "around wrapped end"), AdviceLog.CALLS);
        }

        @Test
        void beforeAfterAfterReturningAndThrowingAdvicesRun() {
            AdviceLog.CALLS.clear();
            GreetingService greeting = SwordIoCUtils.findBean("greeting", GreetingService.class);
            // The expected log fixes the order: before runs first, the two afterReturning entries
            // follow, and after comes last. afterReturning records Hello, Sword while after
            // records the full Hello, Sword!.
            assertEquals("Hello, Sword!", greeting.greet("Sword"));
            assertEquals(Arrays.asList("before greet(Sword)", "copy afterReturning", "afterReturning greet -> Hello, Sword",
                    "after greet -> Hello, Sword!"), AdviceLog.CALLS);

            AdviceLog.CALLS.clear();
            // risky still returns a value, and the only log entry is the one from the throwing
            // advice.
            assertEquals("recovered from bad x", greeting.risky("x"));
            assertEquals(Arrays.asList("throwing risky: bad x"), AdviceLog.CALLS);
        }
    }
}
