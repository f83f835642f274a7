/*
 * Runs the NoSQL component end to end against an in-process MongoDB server. The server is bound
 * before the platform starts so the component can log in, and the tests run in a fixed order
 * because they share one database and the last one shuts the server down. Helpers build documents
 * through the component's own object factory, open connections to the default data source and
 * drain cursors into lists of one field.
 */
package com.zaldavan.sword.nosql;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.IDBCursor;
import com.zaldavan.sword.kernel.base.nosql.IDBObject;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLComponentManager;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLConnection;
import com.zaldavan.sword.kernel.base.nosql.SortDescription;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.nosql.mongodb.SwordMongoDBDataSource;
import com.zaldavan.sword.nosql.mongodb.SwordMongoDBObject;
import com.mongodb.DB;
import com.mongodb.MongoException;

import com.zaldavan.sword.stubs.mongodb.MongoScramBackend;
import de.bwaldvogel.mongo.MongoServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The NoSQL component started from the test sword.xml and nosql.xml, against the in-process MongoDB server
 * (mongo-java-server with SCRAM-SHA-1 login, user sword, empty password) on 127.0.0.1:27017.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NoSQLComponentTest {

    static MongoServer server;

    /**
     * Set only after the platform start publishes the component; every test reaches its data
     * sources through it.
     */
    static ISwordNoSQLComponentManager manager;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MongoScramBackend("sword", ""));
        // Binds the fixed port before the platform starts, since the component logs in while it
        // starts.
        server.bind("127.0.0.1", 27017);
        SwordPlatformManager.startPlatform();
        manager = SwordComponentRef.noSqlManager;
        // the component publishes itself when its start succeeds (it sets no running state of its own)
        assertInstanceOf(SwordNoSQLComponentManager.class, manager, "NoSQL component started");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
        // Stopping the platform unpublishes the component, which this checks before the server
        // goes away.
        assertNull(SwordComponentRef.noSqlManager);
        server.shutdownNow();
    }

    /**
     * Each call asks the default data source for a connection; each test takes one at its start
     * and uses it throughout.
     */
    @SuppressWarnings("unchecked")
    static ISwordNoSQLConnection<DB> connection() throws SwordBaseCheckedException {
        // null: the component's defaultDsName (sword)
        return (ISwordNoSQLConnection<DB>) manager.getDataSourceManager().getDataSource(null).getConnection();
    }

    /**
     * Takes alternating keys and values, e.g. object("name", "a", "amount", 30) gives {name=a,
     * amount=30}; an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    static IDBObject object(Object... keyValues) {
        IDBObject object = manager.getDBObjectFactory().createDBObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    static List<Object> values(IDBCursor cursor, String field) {
        List<Object> values = new ArrayList<Object>();
        // Reads the cursor to its end and checks at each step that current() returns the object
        // next() just gave.
        while (cursor.hasNext()) {
            IDBObject object = cursor.next();
            assertSame(object, cursor.current());
            values.add(object.get(field));
        }
        return values;
    }

    @Test
    @Order(1)
    void insertFindUpdateDelete() throws Exception {
        assertEquals("sword", manager.getDataSourceManager().getDefaultDsName());
        ISwordNoSQLConnection<DB> conn = connection();
        // The database starts without the collection; the first insert creates it.
        assertFalse(conn.collectionExists("demo"));

        // Both insert overloads are used: varargs for a, b and c, and a list for d, whose address
        // is a nested map.
        conn.insert("demo", object("name", "a", "kind", "x", "amount", 30), object("name", "b", "kind", "y", "amount", 10),
                object("name", "c", "kind", "x", "amount", 20));
        conn.insert("demo", Collections.singletonList(object("name", "d", "kind", "x", "amount", 40,
                "address", Collections.singletonMap("city", "Beijing"))));
        assertTrue(conn.collectionExists("demo"));
        assertEquals(4, conn.count("demo"));
        assertEquals(3, conn.count("demo", Collections.<String, Object>singletonMap("kind", "x")));

        // filter kind = x and amount > 15, sorted by amount descending, fields name and amount only
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("kind", "x");
        query.put("amount", Collections.singletonMap("$gt", 15));
        // Of a(30), c(20) and d(40), all pass amount > 15; descending order gives d, a, c, and the
        // projection drops kind.
        IDBCursor cursor = conn.find("demo", new String[] { "name", "amount" }, query,
                new SortDescription[] { new SortDescription("amount", false) }, 0, 0, 0);
        // Before the first next() the cursor has no current object.
        assertNull(cursor.current());
        IDBObject first = cursor.next();
        assertInstanceOf(SwordMongoDBObject.class, first);
        assertEquals("d", first.get("name"));
        assertNull(first.get("kind"), "field not asked for");
        // The first next() already took d, so draining the rest yields a and then c.
        assertEquals(List.of("a", "c"), values(cursor, "name"));

        // nested documents come back wrapped
        IDBObject d = conn.find("demo", null, Collections.<String, Object>singletonMap("name", "d"), null, 0, 0, 0).next();
        // Null fields returned the whole document, and the nested address map comes back as an
        // IDBObject.
        assertEquals("Beijing", ((IDBObject) d.get("address")).get("city"));
        assertInstanceOf(SwordMongoDBObject.class, d.toMap().get("address"));

        // update sets the given fields on every match and keeps the others
        assertEquals(3, conn.update("demo", Collections.<String, Object>singletonMap("kind", "x"), object("amount", 99), false));
        // a, c and d matched kind x, so all three now read 99.
        assertEquals(List.of(99, 99, 99), values(conn.find("demo", null, Collections.<String, Object>singletonMap("kind", "x"),
                null, 0, 0, 0), "amount"));
        // b did not match and keeps its kind y.
        assertEquals(List.of("y"), values(conn.find("demo", null, Collections.<String, Object>singletonMap("name", "b"),
                null, 0, 0, 0), "kind"));
        // no match: nothing without upsert, one new document with it (its count is not checked: after an upsert
        // mongo-java-server's getlasterror reports n 0 where MongoDB reports 1)
        assertEquals(0, conn.update("demo", Collections.<String, Object>singletonMap("name", "e"), object("amount", 5), false));
        assertEquals(4, conn.count("demo"));
        // With upsert the unmatched query inserts a document for e, taking the count from 4 to 5.
        conn.update("demo", Collections.<String, Object>singletonMap("name", "e"), object("amount", 5), true);
        assertEquals(5, conn.count("demo"));
        assertEquals(1, conn.count("demo", Collections.<String, Object>singletonMap("name", "e")));

        // Removes a, c and d, leaving b and e, which then sort ascending by name.
        assertEquals(3, conn.delete("demo", Collections.<String, Object>singletonMap("kind", "x")));
        assertEquals(List.of("b", "e"), values(conn.find("demo", null, null,
                new SortDescription[] { new SortDescription("name", true) }, 0, 0, 0), "name"));
        // Truncating drops the collection itself, not only its documents.
        conn.truncate("demo");
        assertFalse(conn.collectionExists("demo"));
    }

    @Test
    @Order(2)
    void cursorPaging() throws Exception {
        ISwordNoSQLConnection<DB> conn = connection();
        List<IDBObject> rows = new ArrayList<IDBObject>();
        // Inserted as seq 24 down to 0, so only the sort puts the results in ascending order.
        for (int i = 24; i >= 0; i--) {
            rows.add(object("seq", i, "even", i % 2 == 0));
        }
        conn.insert("page", rows);
        // Each find below passes skip, limit and batch size after the sort: over seq 0 to 24, skip
        // 10 and limit 10 give 10 to 19; skip 20 leaves only 20 to 24; the evens descending, 24,
        // 22, 20, 18, 16, 14, 12, skipped by 4 and limited to 3 give 16, 14, 12; and limit 0
        // returns all 25.
        SortDescription[] bySeq = { new SortDescription("seq", true) };

        // page 2 of 10, read in batches of 3 (the driver fetches the rest with getMore)
        assertEquals(List.of(10, 11, 12, 13, 14, 15, 16, 17, 18, 19), values(conn.find("page", null, null, bySeq, 10, 10, 3), "seq"));
        // last page is short
        assertEquals(List.of(20, 21, 22, 23, 24), values(conn.find("page", null, null, bySeq, 20, 10, 3), "seq"));
        // a filter and paging together
        assertEquals(List.of(16, 14, 12), values(conn.find("page", null, Collections.<String, Object>singletonMap("even", true),
                new SortDescription[] { new SortDescription("seq", false) }, 4, 3, 2), "seq"));
        // the whole collection in batches of 4
        assertEquals(25, values(conn.find("page", null, null, null, 0, 0, 4), "seq").size());
        // The one-argument find reads the whole collection as well.
        assertEquals(25, values(conn.find("page"), "seq").size());
        conn.truncate("page");
    }

    @Test
    @Order(3)
    void unknownDataSource() {
        // Looking up a name that no data source has, unlike null for the default, fails with an
        // exception instead of returning null.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> manager.getDataSourceManager().getDataSource("nope"));
        assertTrue(ex.getCode().startsWith("NS-00003:"), ex.getCode());
    }

    @Test
    @Order(4)
    void wrongUserAtStart() throws Exception {
        // Builds a datasource element by hand and constructs the data source directly, without the
        // component; the backend knows only user sword, so user nobody is refused while the
        // constructor runs.
        Element element = DocumentHelper.createElement("datasource");
        element.addAttribute("url", "127.0.0.1:27017").addAttribute("database", "sword").addAttribute("user", "nobody")
                .addAttribute("password", "1kgNBePyJTwSO2oAW+hKUs==");
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> new SwordMongoDBDataSource(new HashMap<String, String>(), element, "other", "other"));
        assertTrue(ex.getCode().startsWith("NS-01006:"), ex.getCode());
    }

    /** Last: stops the server. The component then fails to start: the driver connects lazily, so the login times out. */
    @Test
    @Order(5)
    void serverDownAtStart() throws Exception {
        server.shutdownNow();
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("defaultDsName", "sword");
        // A second manager, separate from the running one, is started with only defaultDsName.
        SwordNoSQLComponentManager second = new SwordNoSQLComponentManager();
        assertThrows(MongoException.class, () -> second.start(parameter));
        assertSame(manager, SwordComponentRef.noSqlManager, "a failed start does not replace the running component");
    }
}
