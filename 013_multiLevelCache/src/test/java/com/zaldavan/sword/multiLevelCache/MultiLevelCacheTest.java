/*
 * Runs the multi-level cache end to end against a live platform. A one-time setup resets the
 * MariaDB sample rows from sword-cache.sql and then starts the kernel platform. Each test reads
 * and writes through SwordCacheUtils and the managers reached via SwordComponentRef. All tests
 * share one platform, one database and the platform MBean server, so tests that change rows or
 * versions put them back in finally blocks, and pools registered at run time get names of their
 * own. Small helpers run the script, run one parameterized statement, look up a manager by name,
 * and send one checked synchronous request to the session cache server.
 */
package com.zaldavan.sword.multiLevelCache;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManagerMXBean;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.localCache.SwordLocalCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.memcached.SwordMemcachedCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.client.ClientComponentManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.nio.SwordNioClient;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.server.ServerComponentManager;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.netty.channel.socket.nio.NioClientBossPool;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The multi-level cache components started by the kernel platform from the test sword.xml (persistence,
 * SwordCacheComponentManager with the managers of cache.xml, SwordCacheDataManager loading the tables of
 * t_xt_hcbxx from MariaDB). memcached must listen on 127.0.0.1:11211.
 */
class MultiLevelCacheTest {

    /**
     * Both JDBC helpers connect with this URL as root; the platform reaches the same tables
     * through its own configured data source.
     */
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    /**
     * The test expects the platform's session cache server on this port: the local destination
     * name and the client's server list are asserted to end with it.
     */
    static final int SESSION_PORT = 19811;

    /**
     * The components register the KVCacheManager, MemcachedServer and SessionCache MBeans here,
     * and the tests read their attributes and invoke their operations on it.
     */
    static final MBeanServer JMX = ManagementFactory.getPlatformMBeanServer();

    @BeforeAll
    static void start() throws Exception {
        // schema and sample rows of sword-cache.sql, the sample rows put back as shipped
        runScript();
        // The first script run makes sure the tables exist, so these deletes cannot fail on a
        // fresh database. The deletes drop rows left by an earlier run, so the second run starts
        // from the known counts asserted later: one row in CS_GY_XTCS and two in DM_GY_SWJGJB.
        jdbc("delete from t_xt_hcbxx");
        jdbc("delete from CS_GY_XTCS");
        jdbc("delete from DM_GY_SWJGJB");
        runScript();
        // The platform must start after the rows are in place, because the cache data component
        // loads the tables listed in t_xt_hcbxx while it starts.
        SwordPlatformManager.startPlatform();
        // Stops the whole class at once if the cache data component is not running, rather than
        // letting every lookup fail on its own.
        assertTrue(((AbsSwordComponentManager) SwordComponentRef.cacheDataManager).isRunning(), "cache data component started");
    }

    @AfterAll
    static void stop() throws Exception {
        // The platform is started and stopped once per class, so pools, managers and cached data
        // carry over from one test to the next.
        SwordPlatformManager.stopPlatform();
    }

    static void runScript() throws Exception {
        // Reads the script from the classpath root as UTF-8 so that the Chinese sample values are
        // kept intact. If the resource is missing, getResourceAsStream gives null and readAllBytes
        // throws a NullPointerException.
        String sql = new String(MultiLevelCacheTest.class.getResourceAsStream("/sword-cache.sql").readAllBytes(), StandardCharsets.UTF_8);
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            // The (?m) flag lets ^ and $ match at each line, so every whole line starting with --
            // is removed before the split on semicolons. Because of this, the script must not put
            // a semicolon inside a literal, or a comment after code on the same line.
            for (String s : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                // Skips the blank pieces, such as the one after the last semicolon.
                if (!s.isBlank()) {
                    st.execute(s);
                }
            }
        }
    }

    /**
     * Opens a new connection for each statement. JDBC connections auto-commit by default, so the
     * platform's own connections see the change at once.
     */
    static void jdbc(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Binds the parameters in the order given, starting at index 1.
                ps.setObject(i + 1, params[i]);
            }
            // The update count is ignored, so a statement that matches no rows passes without any
            // error.
            ps.executeUpdate();
        }
    }

    /**
     * Returns the manager registered under this name, or null for a name that was never
     * registered.
     */
    static ISwordCacheManager manager(String name) {
        return SwordComponentRef.cacheMasterManager.getCacheManager(name);
    }

    // ---- cached tables of t_xt_hcbxx ----

    @Test
    void cachedTableIsLoadedAtStartAndQueriedByKey() throws Exception {
        // The key has two parts (the parameter code and a second code). The default value is the
        // row's CSZ column, as the reload test shows when it changes CSZ and this value follows.
        assertEquals("11100000000", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000002", "00000000000"));
        // Gives the whole cached row as a map from column name to value.
        Map<?, ?> row = (Map<?, ?>) SwordCacheUtils.getFromKV("CS_GY_XTCS", "A0000001000000002", "00000000000");
        assertEquals("总局税务机关代码", row.get("CSMC"));
        // A missing key in a registered pool gives null. An unregistered pool throws instead.
        assertNull(SwordCacheUtils.getFromKV("CS_GY_XTCS", "A0000001000000002", "99999999999"));
        // Only the one sample row is loaded.
        assertEquals(1, SwordCacheUtils.getAllDataFromKV("CS_GY_XTCS").size());

        // through the query object of the manager (SwordKVCacheQuery), one key and a list of keys
        ISwordCacheManager local = manager("LocalCache");
        // Tables loaded from t_xt_hcbxx are held by the LocalCache manager, and the pool name
        // leads back to that manager.
        assertSame(local, SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName("CS_GY_XTCS"));
        SwordHashKey key = new SwordHashKey("A0000001000000002", "00000000000");
        // assertSame shows that the query object and SwordCacheUtils hand out the same stored map
        // instance.
        assertSame(row, local.getCacheQuery().query("CS_GY_XTCS", key, 0));
        // The list form returns a map keyed by key.keys(), not by the SwordHashKey itself.
        assertSame(row, local.getCacheQuery().query("CS_GY_XTCS", Arrays.asList(key), 0).get(key.keys()));

        // the loaded pool is locked: no writes
        ISwordCachePool pool = local.getCachePool("CS_GY_XTCS");
        // A pool filled from the database counts as loaded.
        assertTrue(pool.isLoaded());
        // The version matches the t_xt_hcbxx row written by the script, which the reload test sets
        // back to 1.
        assertEquals("1", SwordCacheUtils.getVersion("CS_GY_XTCS"));
        // Writing to a loaded table throws the unchecked IllegalStateException, not the platform's
        // checked exception.
        assertThrows(IllegalStateException.class, () -> SwordCacheUtils.putToKV("CS_GY_XTCS", new Object[] { "X", "Y" }, new HashMap<String, Object>(), "9"));

        // generate_json='Y': the JSON of the whole table, and the row count (KVCacheManager MBean)
        ISwordCacheDataManagerMXBean data = (ISwordCacheDataManagerMXBean) SwordComponentRef.cacheDataManager;
        // The JSON is passed as the failure message, so a mismatch shows the whole document.
        assertTrue(data.getStringDataByPoolName("CS_GY_XTCS").contains("\"11100000000\""), data.getStringDataByPoolName("CS_GY_XTCS"));
        assertEquals(1L, data.getRowCountByPoolName("CS_GY_XTCS"));
        // False here matches the tables already being in memory before the first read.
        assertEquals(Boolean.FALSE, JMX.getAttribute(new ObjectName("Sword:type=KVCacheManager"), "Lazyload"));
        // Gives the data source recorded for the pool, "sword" for this table.
        assertEquals("sword", data.getDataSourceByPoolName("CS_GY_XTCS"));
    }

    @Test
    void cachedTableIsReloadedByTheConsoleCommandAndByHotSwap() throws Exception {
        // The table is changed in three steps: a new CSZ value, a new row, and a new version in
        // t_xt_hcbxx. None of them reaches the cache by itself.
        try {
            jdbc("update CS_GY_XTCS set CSZ = ? where CSBM = ?", "11100000001", "A0000001000000002");
            jdbc("insert into CS_GY_XTCS values (?, ?, ?, ?)", "A0000001000000003", "00000000000", "Y", "demo");
            // Setting the version to 2 lets the assertions below tell a reloaded pool from the old
            // one.
            jdbc("update t_xt_hcbxx set version = ? where table_name = ?", "2", "CS_GY_XTCS");
            // still the loaded data
            assertEquals("11100000000", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000002", "00000000000"));

            // console: reloadCache CS_GY_XTCS (CommandLineListener -> service sword_cmd_reloadcache)
            SwordServiceUtils.callLocalService("sword_cmd_reloadcache", new Object[] { new StringTokenizer("CS_GY_XTCS") });
            // After the console reload, the changed value, the new row, version 2 and a count of 2
            // are all visible.
            assertEquals("11100000001", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000002", "00000000000"));
            assertEquals("Y", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000003", "00000000000"));
            assertEquals("2", SwordCacheUtils.getVersion("CS_GY_XTCS"));
            assertEquals(2, SwordCacheUtils.getAllDataFromKV("CS_GY_XTCS").size());

            // hot swap reloads the tables whose version in t_xt_hcbxx changed
            jdbc("update CS_GY_XTCS set CSZ = ? where CSBM = ?", "N", "A0000001000000003");
            // Version 3 differs from the loaded version 2, which is the condition hot swap checks
            // before it reloads a table.
            jdbc("update t_xt_hcbxx set version = ? where table_name = ?", "3", "CS_GY_XTCS");
            ((SwordCacheDataManager) SwordComponentRef.cacheDataManager).startHotSwap();
            // Calling startHotSwap directly runs one check now instead of waiting for a schedule.
            assertEquals("N", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000003", "00000000000"));
            assertEquals("3", SwordCacheUtils.getVersion("CS_GY_XTCS"));
        } finally {
            // Undoes the new row, the value and the version. The reload that follows is needed
            // because the cache would otherwise keep the test data for every later test.
            jdbc("delete from CS_GY_XTCS where CSBM = ?", "A0000001000000003");
            jdbc("update CS_GY_XTCS set CSZ = ? where CSBM = ?", "11100000000", "A0000001000000002");
            jdbc("update t_xt_hcbxx set version = ? where table_name = ?", "1", "CS_GY_XTCS");
            SwordServiceUtils.callLocalService("sword_cmd_reloadcache", new Object[] { new StringTokenizer("CS_GY_XTCS") });
        }
        // Confirms that the sample value is back after the reload in the finally block.
        assertEquals("11100000000", SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", "A0000001000000002", "00000000000"));
    }

    @Test
    void tableWithQueryFromDbIsReadFromTheDatabaseOnEachLookup() throws Exception {
        // This table's manager reads the database on each lookup. Its key has only one part.
        Map<?, ?> row = (Map<?, ?>) SwordCacheUtils.getFromKV("DM_GY_SWJGJB", "2");
        assertEquals("省局", row.get("SWJGJBMC"));
        assertEquals("总局", SwordCacheUtils.getDefaultValueFromKV("DM_GY_SWJGJB", "1"));
        // Called with no key, getFromKV returns every row as a collection: two sample rows.
        assertEquals(2, ((Collection<?>) SwordCacheUtils.getFromKV("DM_GY_SWJGJB")).size());
        try {
            jdbc("update DM_GY_SWJGJB set SWJGJBMC = ? where SWJGJB_DM = ?", "省级", "2");
            // The update shows up at once without any reload, which proves the value is not held
            // in memory.
            assertEquals("省级", SwordCacheUtils.getDefaultValueFromKV("DM_GY_SWJGJB", "2"));
        } finally {
            // Puts back the sample value so that reruns start from the same data.
            jdbc("update DM_GY_SWJGJB set SWJGJBMC = ? where SWJGJB_DM = ?", "省局", "2");
        }
        // An unknown code gives null, just as in the loaded table.
        assertNull(SwordCacheUtils.getFromKV("DM_GY_SWJGJB", "9"));
    }

    @Test
    void timesTenTablesAreQueriedOnTheDataSourceOfTheTimesTenManager() throws Exception {
        // SwordRdbmsQuery answers the data source; the persistence component routes SQL on the table there (H2)
        assertEquals("timesten", manager("TimesTen").getCacheQuery().query("DM_GY_SWJG", (SwordHashKey) null, 0));
        // Gives the data source of the manager that owns the table.
        assertEquals("timesten", SwordCacheUtils.getDataSourceName("DM_GY_SWJG"));
        // A table held in a key/value manager has no data source name here, even though the data
        // manager MBean above answered "sword" for it.
        assertNull(SwordCacheUtils.getDataSourceName("CS_GY_XTCS"));
        // The one bound parameter is the code searched for in DM_GY_SWJG.
        SQLParam p = new SQLParam();
        p.addParam("11100000000");
        // The table-name array goes with the SQL, so the persistence component can route it to the
        // TimesTen manager's data source.
        List<Map<String, Object>> rows = SwordPersistenceUtils.getPersistenceService().queryMapListBySql("timesten_swjg",
                "select SWJGMC from DM_GY_SWJG where SWJG_DM = ?", new String[] { "DM_GY_SWJG" }, p);
        // Exactly one sample row has this code.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).containsValue("国家税务总局"), rows.toString());
        // A key/value read on a table owned by a relational manager throws. The message says the
        // manager is not a key/value cache system.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordCacheUtils.getFromKV("DM_GY_SWJG", "11100000000"));
        assertTrue(ex.getMessage().contains("不是Key/Value缓存系统"), ex.getMessage());
    }

    // ---- one test per cache kind ----

    @Test
    void localCachePutGetRemoveAndExpiry() throws Exception {
        // Registers a pool at run time on the configured LocalCache manager, under a name used by
        // no other test.
        SwordCacheUtils.registerPool("LocalCache", "LOCAL_DEMO", 10, 0, "1", false);
        // A key is an array of parts: one part here, two on the next line. A read must pass the
        // same parts in the same order.
        SwordCacheUtils.putToKV("LOCAL_DEMO", new Object[] { "k1" }, "v1", "1");
        SwordCacheUtils.putToKV("LOCAL_DEMO", new Object[] { "k2", 2 }, "v2", "1");
        assertEquals("v1", SwordCacheUtils.getFromKV("LOCAL_DEMO", "k1"));
        assertEquals("v2", SwordCacheUtils.getFromKV("LOCAL_DEMO", "k2", 2));
        // Both entries count, including the one with the two-part key.
        assertEquals(2, SwordCacheUtils.getAllDataFromKV("LOCAL_DEMO").size());
        // For a local pool, delete returns the value it removed; for memcached it returns
        // Boolean.TRUE.
        assertEquals("v1", SwordCacheUtils.deleteCacheData("LOCAL_DEMO", "k1"));
        assertNull(SwordCacheUtils.getFromKV("LOCAL_DEMO", "k1"));
        SwordCacheUtils.unRegisterPool("LOCAL_DEMO");
        // After unRegisterPool the pool name is unknown, so a read throws instead of returning
        // null.
        assertThrows(SwordBaseCheckedException.class, () -> SwordCacheUtils.getFromKV("LOCAL_DEMO", "k2", 2));

        // a manager with timeOut: its pools not read for their timeout (seconds) are cleared by SwordCacheDataCleaner
        Map<String, String> info = new HashMap<String, String>();
        // Starts a second local manager through the same path as the configured ones. The empty
        // list means no pools are declared with it.
        info.put("manager", SwordLocalCacheManager.class.getName());
        info.put("name", "LocalTimeout");
        info.put("timeOut", "1");
        SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(Arrays.asList(info), new ArrayList<Map<String, String>>());
        // The cleaner is started here so that the expiry below can happen while the test runs.
        SwordCacheDataCleaner.start(200);
        ISwordCachePool pool = SwordCacheUtils.registerPool("LocalTimeout", "LOCAL_EXPIRING", 10, 1, "1", false);
        SwordCacheUtils.putToKV("LOCAL_EXPIRING", new Object[] { "k" }, "v", "1");
        assertEquals("v", SwordCacheUtils.getFromKV("LOCAL_EXPIRING", "k"));
        // Polls up to 40 times at 100 ms, about 4 seconds, and stops as soon as the cleaner has
        // cleared the pool.
        for (int i = 0; i < 40 && pool.isLoaded(); i++) {
            Thread.sleep(100);
        }
        // A cleared pool stays registered: it reports not loaded, and reads return null rather
        // than throwing.
        assertFalse(pool.isLoaded());
        assertNull(SwordCacheUtils.getFromKV("LOCAL_EXPIRING", "k"));
    }

    @Test
    void memcachedPutGetRemoveAndExpiryOnTheServer() throws Exception {
        SwordCacheUtils.registerPool("Memcached", "MC_DEMO", 0, 0, "1", false);
        SwordCacheUtils.putToKV("MC_DEMO", new Object[] { "k1" }, "v1", "1");
        // An ArrayList is stored; the comparison with Arrays.asList works because List equality
        // compares elements in order.
        SwordCacheUtils.putToKV("MC_DEMO", new Object[] { "k2", 2 }, new ArrayList<String>(Arrays.asList("a", "b")), "1");
        assertEquals("v1", SwordCacheUtils.getFromKV("MC_DEMO", "k1"));
        assertEquals(Arrays.asList("a", "b"), SwordCacheUtils.getFromKV("MC_DEMO", "k2", 2));
        // The list query returns a map, and its only value is the one stored under k1.
        Map<?, ?> two = manager("Memcached").getCacheQuery().query("MC_DEMO", Arrays.asList(new SwordHashKey("k1")), 5000);
        assertEquals(Arrays.asList("v1"), new ArrayList<Object>(two.values()));
        // The memcached delete returns Boolean.TRUE, not the value it removed.
        assertEquals(Boolean.TRUE, SwordCacheUtils.deleteCacheData("MC_DEMO", "k1"));
        assertNull(SwordCacheUtils.getFromKV("MC_DEMO", "k1"));

        // expiry in seconds, by memcached itself
        SwordCacheUtils.putToKV("MC_DEMO", new Object[] { "k3" }, "v3", "1", 1);
        assertEquals("v3", SwordCacheUtils.getFromKV("MC_DEMO", "k3"));
        // The 2.5 second wait leaves a margin over the one-second expiry that memcached applies on
        // its own.
        Thread.sleep(2500);
        assertNull(SwordCacheUtils.getFromKV("MC_DEMO", "k3"));

        // clearing the pool invalidates its namespace on the server
        manager("Memcached").getCachePool("MC_DEMO").clearCache(true);
        // clearCache(true) drops k2 as well, even though it was never deleted on its own.
        assertNull(SwordCacheUtils.getFromKV("MC_DEMO", "k2", 2));
        ObjectName mbean = new ObjectName("Sword:type=MemcachedServer,name=Memcached");
        // Shutdown stays false while the client is connected.
        assertEquals(Boolean.FALSE, JMX.getAttribute(mbean, "Shutdown"));
        // The stats text names the server on port 11211.
        assertTrue(((String) JMX.getAttribute(mbean, "Stats")).contains(":11211"));
    }

    @Test
    void coherencePutGetRemoveAndExpiry() throws Exception {
        // Registers a Coherence pool with the same arguments as the local pool, so both kinds are
        // tested in the same way.
        SwordCacheUtils.registerPool("Coherence", "CO_DEMO", 0, 0, "1", false);
        SwordCacheUtils.putToKV("CO_DEMO", new Object[] { "k1" }, "v1", "1");
        SwordCacheUtils.putToKV("CO_DEMO", new Object[] { "k2", 2 }, "v2", "1");
        assertEquals("v1", SwordCacheUtils.getFromKV("CO_DEMO", "k1"));
        assertEquals("v2", SwordCacheUtils.getFromKV("CO_DEMO", "k2", 2));
        assertEquals(2, SwordCacheUtils.getAllDataFromKV("CO_DEMO").size());
        // Like the local pool, the Coherence delete returns the value it removed.
        assertEquals("v1", SwordCacheUtils.deleteCacheData("CO_DEMO", "k1"));
        assertNull(SwordCacheUtils.getFromKV("CO_DEMO", "k1"));

        // entry expiry in seconds (Coherence put with a time to live)
        SwordCacheUtils.putToKV("CO_DEMO", new Object[] { "k3" }, "v3", "1", 1);
        assertEquals("v3", SwordCacheUtils.getFromKV("CO_DEMO", "k3"));
        // 1.5 seconds is longer than the one-second time to live given with the put.
        Thread.sleep(1500);
        assertNull(SwordCacheUtils.getFromKV("CO_DEMO", "k3"));
        // Unregisters the pool, because the platform lives on into the other tests.
        SwordCacheUtils.unRegisterPool("CO_DEMO");
    }

    @Test
    void sessionCachePutGetRemoveAndExpiryOverTheNettyServer() throws Exception {
        // Fixed pool name used by the session cache client.
        String pool = "$SessionCachePool$";
        // Builds the "@ip:port" suffix the same way the client tags keys. substring(1) drops the
        // "@" to get the destination name.
        String local = "@" + SystemUtils.getLocalIP() + ":" + SESSION_PORT;
        assertEquals(local.substring(1), ServerComponentManager.getLocalDestinationName());
        // The client knows only this node's server.
        assertEquals("[" + local.substring(1) + "]", JMX.getAttribute(new ObjectName("Sword:type=SessionCacheClientManager"), "CurrentServerList"));

        // put through the client: the value goes to this node's server, the last key gets "@server"
        Object[] keys = { "session-1", "user" };
        // putToKV changes the keys array in place, so that its last part becomes "user@" followed
        // by the local IP and ":19811". The same array then finds the entry again.
        SwordCacheUtils.putToKV(pool, keys, "alice", "1");
        assertEquals("user" + local, keys[1]);
        assertEquals("alice", SwordCacheUtils.getFromKV(pool, keys));

        // the same data over a TCP connection to the Netty server on 127.0.0.1
        SwordNioClient tcp = new SwordNioClient(new NioClientBossPool(Executors.newCachedThreadPool(), 1),
                new NioWorkerPool(Executors.newCachedThreadPool(), 1), new ExecutionHandler(Executors.newFixedThreadPool(2)),
                "127.0.0.1", SESSION_PORT, -1);
        // Opens a plain client connection to the server, outside the platform's client.
        tcp.start();
        try {
            // The heartbeat command answers "success".
            assertEquals("success", send(tcp, "Sword_Cache_Data_Heartbeat_Event").getResponseValue());
            // The server sees the raw keys without the "@server" suffix and returns the value as
            // serialized bytes. The (Object) cast keeps the key array as a single parameter, so
            // varargs does not spread it out.
            assertEquals("alice", ObjectUtils.byteArrayToObject((byte[]) send(tcp, "Sword_Cache_Data_get", (Object) new Object[] { "session-1", "user" }).getResponseValue()));
            // A value put over the raw connection is read back by the platform client only with
            // the local suffix on its last key.
            send(tcp, "Sword_Cache_Data_put", new Object[] { "session-1", "role" }, ObjectUtils.objectToByteArray("admin"), 0L);
            assertEquals("admin", SwordCacheUtils.getFromKV(pool, "session-1", "role" + local));
            send(tcp, "Sword_Cache_Data_delete", (Object) new Object[] { "session-1", "role" });
            assertNull(SwordCacheUtils.getFromKV(pool, "session-1", "role" + local));
            // a value of a class outside the platform's and java.lang/util/math/sql is not deserialized: the server closes the connection
            SwordSocketRequest file = new SwordSocketRequest();
            // Sent without send(), because send() would fail on the null reply that comes back
            // when the server closes the connection.
            file.setServiceName("Sword_Cache_Data_put");
            file.setParameter(new Object[] { new Object[] { "session-1", "file" }, new java.io.File("a.txt"), 0L });
            file.setSyncCall(true);
            assertNull(tcp.sendMessage(file));
            // The refused value was not stored.
            assertNull(SwordCacheUtils.getFromKV(pool, "session-1", "file" + local));
            // Reconnects, because the server closed the connection on the refused request.
            tcp.start();
            // a message over the server's maxObjectSize (default 10 MB) is refused: the server closes the connection
            SwordSocketRequest big = new SwordSocketRequest();
            big.setServiceName("Sword_Cache_Data_put");
            // 11 MB is just over the 10 MB default limit.
            big.setParameter(new Object[] { new Object[] { "session-1", "big" }, new byte[11 * 1024 * 1024], 0L });
            big.setSyncCall(true);
            assertNull(tcp.sendMessage(big));
            assertNull(SwordCacheUtils.getFromKV(pool, "session-1", "big" + local));
        } finally {
            // Disconnects in finally, so a failed assertion does not leave the connection open.
            tcp.disconnect();
        }

        // Deletes with the same keys array, which already has the suffix from the put.
        SwordCacheUtils.deleteCacheData(pool, keys);
        assertNull(SwordCacheUtils.getFromKV(pool, keys));

        // an entry put with a timeout (seconds) is dropped by the server's cleaner once it has not been read for that long
        Object[] expiring = { "session-2", "token" };
        // The fifth argument is a timeout of one second.
        SwordCacheUtils.putToKV(pool, expiring, "t", "1", 1);
        assertEquals("t", SwordCacheUtils.getFromKV(pool, expiring));
        ObjectName server = new ObjectName("Sword:type=SessionCacheServerManager");
        // Exactly one entry: the earlier put through the raw connection was deleted, the two
        // refused values were never stored, and the first entry was deleted above.
        assertEquals(1, JMX.getAttribute(server, "DataCount"));
        Thread.sleep(1500);
        // Runs the server's cleaner at once through JMX instead of waiting for it, after 1.5
        // seconds without a read.
        JMX.invoke(server, "clearTimeoutData", null, null);
        assertEquals(0, JMX.getAttribute(server, "DataCount"));
        assertNull(SwordCacheUtils.getFromKV(pool, expiring));
    }

    /**
     * Sends one synchronous request and fails unless there is a reply with the same message id and
     * no exception. Requests that are expected to fail therefore go through sendMessage directly.
     */
    static SwordSocketResponse send(SwordNioClient client, String command, Object... params) throws Exception {
        SwordSocketRequest request = new SwordSocketRequest();
        request.setServiceName(command);
        request.setParameter(params);
        request.setSyncCall(true);
        SwordSocketResponse response = client.sendMessage(request);
        assertNotNull(response, command);
        assertEquals(request.getMessageId(), response.getMessageId());
        assertNull(response.getException());
        return response;
    }

    // ---- error paths ----

    @Test
    void unknownPoolsAndManagersAreRefused() throws Exception {
        // A read from an unregistered pool throws, and the message names the pool.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordCacheUtils.getFromKV("NO_SUCH_TABLE", "k"));
        assertTrue(ex.getMessage().contains("缓存池NO_SUCH_TABLE没有注册"), ex.getMessage());
        // A null pool name is refused with code MC-00003.
        ex = assertThrows(SwordBaseCheckedException.class, () -> SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(null));
        assertTrue(ex.getMessage().contains("MC-00003"), ex.getMessage());
        // The MBean refuses the row count for an unknown pool with code MS-00005.
        ex = assertThrows(SwordBaseCheckedException.class, () -> ((ISwordCacheDataManagerMXBean) SwordComponentRef.cacheDataManager).getRowCountByPoolName("NO_SUCH_TABLE"));
        assertTrue(ex.getMessage().contains("MS-00005"), ex.getMessage());
        // a table not in t_xt_hcbxx cannot be loaded
        ex = assertThrows(SwordBaseCheckedException.class, () -> manager("LocalCache").getCacheDataManager().loadSingleCacheData("NO_SUCH_TABLE", false));
        assertTrue(ex.getMessage().contains("MS-00012"), ex.getMessage());
        // the console command logs the table it does not know and goes on
        SwordServiceUtils.callLocalService("sword_cmd_reloadcache", new Object[] { new StringTokenizer("NO_SUCH_TABLE") });

        // a manager class that does not exist stops the start of the cache managers
        Map<String, String> info = new HashMap<String, String>();
        // A class name that does not exist, so starting the manager fails while the class is
        // looked up.
        info.put("manager", "com.zaldavan.sword.multiLevelCache.NoSuchCacheManager");
        info.put("name", "NoSuchCache");
        ex = assertThrows(SwordBaseCheckedException.class, () -> SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(Arrays.asList(info), new ArrayList<Map<String, String>>()));
        // The failure comes back as MC-00002, and nothing is registered under the name.
        assertTrue(ex.getMessage().contains("MC-00002"), ex.getMessage());
        assertNull(manager("NoSuchCache"));

        // session cache server without a port, client without servers
        ex = assertThrows(SwordBaseCheckedException.class, () -> new ServerComponentManager("S", null, null, null, false, null, 0).start(new HashMap<String, String>()));
        assertTrue(ex.getMessage().contains("请配置端口号"), ex.getMessage());
        ex = assertThrows(SwordBaseCheckedException.class, () -> new ClientComponentManager("C", null, null, null, false, null, 0).start(new HashMap<String, String>()));
        assertTrue(ex.getMessage().contains("请配置服务器列表"), ex.getMessage());
    }

    /**
     * memcached not listening when its manager starts. The kernel platform has no failStop setting: a component
     * whose start throws stops the platform start. The memcached manager does not throw here (xmemcached keeps
     * reconnecting); the pool operations fail with the manager's errors until the server is up.
     */
    @Test
    void memcachedServerDownAtStart() throws Exception {
        int closedPort;
        // Binds any free loopback port and closes it at once, which gives a port where, in all
        // likelihood, nothing is listening.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("manager", SwordMemcachedCacheManager.class.getName());
        info.put("name", "MemcachedDown");
        // The manager points at the closed port.
        info.put("servers", "127.0.0.1:" + closedPort);
        info.put("opTimeout", "1000");
        // Start does not throw, even though nothing is listening.
        SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(Arrays.asList(info), new ArrayList<Map<String, String>>());
        // The MBean still reports the manager as not shut down.
        assertEquals(Boolean.FALSE, JMX.getAttribute(new ObjectName("Sword:type=MemcachedServer,name=MemcachedDown"), "Shutdown"));
        SwordCacheUtils.registerPool("MemcachedDown", "MC_DOWN", 0, 0, "1", false);
        // Reads fail with the manager's read error, and the cause says that no connection is
        // available.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> SwordCacheUtils.getFromKV("MC_DOWN", "k"));
        assertTrue(ex.getMessage().contains("从Memcache缓存中读取数据时发生异常"), ex.getMessage());
        assertTrue(String.valueOf(ex.getCause()).contains("no available connection"), String.valueOf(ex.getCause()));
        // Writes fail with the manager's own write error.
        ex = assertThrows(SwordBaseCheckedException.class, () -> SwordCacheUtils.putToKV("MC_DOWN", new Object[] { "k" }, "v", "1"));
        assertTrue(ex.getMessage().contains("向Memcache缓存中写入数据时发生异常"), ex.getMessage());
    }
}
