/*
 * Integration tests that start the platform once, open a direct MongoClient to the sword database
 * and check the NoSQL component: the manager lookup, inserting a PO and reading it back, paging
 * and sorting, saving and updating a map, the records the log appender stores, and a manager that
 * fails to start. Writes land on the component's own threads, so each read-back goes through
 * await, which polls until the expected count appears. Every id and session carries the RUN
 * prefix, so documents left in the shared store by earlier runs never match. start sets the static
 * client and db, and stop closes them.
 */
package com.zaldavan.sword.core.components.nosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.zaldavan.sword.core.components.nosql.manager.SwordNosqlMongoDbManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The NoSQL component started by the platform from the tests' sword.xml and sword-nosql.xml, against the in-process
 * MongoDB server on 127.0.0.1:27017 (InProcessMongoServer); and NosqlAppender of the tests' sword-log.xml.
 */
class NosqlComponentTest {

    /**
     * The log test writes records through this logger and expects this class's name in each stored
     * record.
     */
    static final SwordLogUtils log = SwordLogUtils.getLogger(NosqlComponentTest.class);

    /** ids of this run */
    static final String RUN = "t" + System.currentTimeMillis() + "-";

    /**
     * Driver connection used to check stored documents directly, apart from the component.
     */
    static MongoClient client;

    /**
     * The sword database, where the collections the component writes are checked.
     */
    static MongoDatabase db;

    @BeforeAll
    static void start() throws Exception {
        SwordPlatformManager.startPlatform();
        // Stops the whole class early if the platform did not reach the state the message calls
        // started.
        assertEquals(2, SwordServerContext.getServerState(), "platform started");
        client = new MongoClient("127.0.0.1", 27017);
        db = client.getDatabase("sword");
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        SwordPlatformManager.stopPlatform();
    }

    /** the writes run on the component's thread pool: waits until the query gives count results */
    static <T> List<T> await(int count, Supplier<List<T>> query) throws InterruptedException {
        List<T> result = query.get();
        // Polls up to 100 more times, 50 ms apart (about five seconds), while the result is null
        // or the wrong size; for example, a count of 3 with 2 found sleeps and queries again.
        for (int i = 0; i < 100 && (result == null || result.size() != count); i++) {
            Thread.sleep(50);
            result = query.get();
        }
        // After the last try the size is asserted with the list as the message, so a timeout shows
        // what was found.
        assertEquals(count, result.size(), String.valueOf(result));
        return result;
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("id", x, "amount", 1) gives {id=x,
     * amount=1}; an odd count fails on the last key, and a non-String key throws
     * ClassCastException.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Builds a demo PO whose counter lies above the int range (10000000000 + amount) and whose
     * creation time is fixed, so the read-back checks that a long and a date survive the store.
     */
    static NosqlDemoEntity po(String id, String name, int amount) {
        NosqlDemoEntity po = new NosqlDemoEntity();
        po.setId(id);
        po.setDemoName(name);
        po.setAmount(amount);
        po.setCounter(10000000000L + amount);
        po.setCreateTime(new Date(1700000000000L));
        return po;
    }

    @Test
    void componentRunsWithTheMongodbManager() {
        // The manager is indexed under "Nosql"; "mongodb" must resolve to the MongoDB manager and
        // an unknown name to null.
        assertTrue(SwordComponentRef.componentManagerIndexer.get("Nosql").isRunning());
        assertInstanceOf(SwordNosqlMongoDbManager.class, SwordComponentRef.nosqlManager.getNosqlManager("mongodb"));
        assertNull(SwordComponentRef.nosqlManager.getNosqlManager("nosuch"));
    }

    @Test
    void insertedPoIsFoundAndConvertedBackToAPo() throws Exception {
        String id = RUN + "po";
        SwordNoSQLUtils.insert(po(id, "first", 7));
        // Page 1 of size 10 filtered on the unique id, so exactly one match is expected.
        List<NosqlDemoEntity> found = await(1, () -> SwordNoSQLUtils.findByFilter(map("id", id), NosqlDemoEntity.class, 1, 10));
        NosqlDemoEntity po = found.get(0);
        assertEquals(id, po.getId());
        assertEquals("first", po.getDemoName());
        assertEquals(7, po.getAmount());
        // 10000000000 + 7 = 10000000007, which shows the long came back without being narrowed.
        assertEquals(10000000007L, po.getCounter());
        assertEquals(new Date(1700000000000L), po.getCreateTime());
        // the collection is named after the PO's table (sword_nosql_demo)
        Document doc = db.getCollection("SwordNosqlDemo").find(new Document("id", id)).first();
        // Read through the driver, the field is stored under its property name demoName.
        assertEquals("first", doc.get("demoName"));
    }

    @Test
    void insertedListIsPagedAndSorted() throws Exception {
        String prefix = RUN + "list-";
        // Amounts 3, 1 and 2 go in out of order, so the sort below has something to reorder.
        SwordNoSQLUtils.insert(List.of(po(prefix + "a", "list", 3), po(prefix + "b", "list", 1), po(prefix + "c", "list", 2)));
        // The anchored regex keeps the filter to this run's ids, so rows of earlier runs with the
        // same name are left out.
        Map<String, Object> filter = map("demoName", "list", "id", java.util.regex.Pattern.compile("^" + prefix));
        // The results are filtered in memory to this run's prefix, so the wait ends only when all
        // three are stored.
        await(3, () -> SwordNoSQLUtils.findAll(NosqlDemoEntity.class, 1, 0).stream()
                .filter(p -> ((NosqlDemoEntity) p).getId().startsWith(prefix)).toList());
        Map<String, Integer> byAmount = new HashMap<String, Integer>(Map.of("amount", 1));
        // Direction 1 on amount sorts ascending, as the expected 1, 2, 3 shows.
        List<NosqlDemoEntity> sorted = SwordNoSQLUtils.findByFilterAndSort(filter, NosqlDemoEntity.class, 1, 10, byAmount);
        assertEquals(List.of(1, 2, 3), sorted.stream().map(NosqlDemoEntity::getAmount).toList());
        // start is 1-based: the second page of two
        List<NosqlDemoEntity> page = SwordNoSQLUtils.findByFilterAndSort(filter, NosqlDemoEntity.class, 3, 2, byAmount);
        // Start 3 with size 2 skips the first two sorted rows (amounts 1 and 2), leaving only 3.
        assertEquals(List.of(3), page.stream().map(NosqlDemoEntity::getAmount).toList());
    }

    @Test
    void savedMapIsUpdated() throws Exception {
        String id = RUN + "map";
        // Saves a plain map by collection name, with no PO, into the same collection the demo PO
        // uses.
        SwordNoSQLUtils.save("SwordNosqlDemo", map("id", id, "demoName", "saved", "amount", 1));
        // Waits until the saved document is visible, so the update below has a document to match.
        await(1, () -> SwordNoSQLUtils.findByFilter(map("id", id, "demoName", "saved"), NosqlDemoEntity.class, 1, 10));
        // A MongoDB update document: $set changes only demoName and amount and leaves the other
        // fields in place.
        SwordNoSQLUtils.update("SwordNosqlDemo", map("id", id), map("$set", map("demoName", "updated", "amount", 2)));
        List<NosqlDemoEntity> found = await(1,
                () -> SwordNoSQLUtils.findByFilter(map("id", id, "demoName", "updated"), NosqlDemoEntity.class, 1, 10));
        assertEquals(2, found.get(0).getAmount());
        // The saved map never had a counter, so it reads back as null.
        assertNull(found.get(0).getCounter());
        // Exactly one document has the id, so the update changed the saved document rather than
        // adding another.
        assertEquals(1, db.getCollection("SwordNosqlDemo").countDocuments(new Document("id", id)));
    }

    @Test
    void logRecordsAreKeptInTheStore() throws Exception {
        // %swordLog shows the thread's session, the record keeps its id
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // A standalone layout on the running logger context renders one event with this pattern,
        // which checks the %swordLog part apart from the store.
        PatternLayout layout = new PatternLayout();
        layout.setContext(context);
        layout.setPattern("%swordLog|%msg");
        layout.start();
        // A hand-made INFO event with the message "line" and no throwable; it is only laid out,
        // never logged.
        LoggingEvent event = new LoggingEvent(null, context.getLogger(getClass()), Level.INFO, "line", null, null);
        // With the thread's session cleared, %swordLog renders the no-session text.
        SwordServerContext.indexSession(null);
        assertEquals("尚未创建sword会话对象：|line", layout.doLayout(event));
        String sessionID = RUN + "session";
        // Setting the session ID ties the records logged next to it, and the store query filters
        // on that ID.
        SwordSessionUtils.setSessionID(sessionID);
        assertEquals("Sword会话ID:" + sessionID + "|line", layout.doLayout(event));

        // One INFO record and one ERROR record carrying a checked exception with code 2000040001,
        // both under the session set above.
        log.info("stored record {}", RUN);
        log.error("stored error " + RUN, new SwordBaseCheckedException(2000040001, map("p0", "demo")));
        // Sorted by time ascending, page 1 of 10; exactly two records are expected.
        List<NosqlLogRecord> records = await(2, () -> SwordNoSQLUtils.findByFilterAndSort(map("sessionID", sessionID),
                NosqlLogRecord.class, 1, 10, new HashMap<String, Integer>(Map.of("time", 1))));
        // (two records of the same millisecond may come in either order)
        NosqlLogRecord info = records.stream().filter(r -> "INFO".equals(r.getLevel())).findFirst().get();
        assertEquals("stored record " + RUN, info.getMsg());
        assertEquals("INFO", info.getLevel());
        assertEquals(NosqlComponentTest.class.getName(), info.getClassName());
        assertEquals("corecomponents", info.getModuleName());
        assertTrue(info.getTime() > 0);
        // The INFO record had no exception, so its exception class stays unset.
        assertNull(info.getExClass());
        NosqlLogRecord error = records.stream().filter(r -> "ERROR".equals(r.getLevel())).findFirst().get();
        assertEquals("stored error " + RUN, error.getMsg());
        // The ERROR record keeps the exception's class name and its code.
        assertEquals(SwordBaseCheckedException.class.getName(), error.getExClass());
        assertEquals(2000040001, error.getSwordExCode());
    }

    @Test
    void managerThatCannotStart() {
        // A manager class that cannot be loaded must make the start fail with a checked exception
        // that has code 2000040001, the manager's name "bad" in its message and the
        // ClassNotFoundException as its cause.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordComponentRef.nosqlManager
                .startMultiNosqlManager(List.of(Map.of("name", "bad", "manager", "com.zaldavan.NoSuchNosqlManager"))));
        assertEquals(2000040001, ex.getCode());
        assertTrue(ex.getMessage().contains("bad"), ex.getMessage());
        assertInstanceOf(ClassNotFoundException.class, ex.getCause());
    }
}
