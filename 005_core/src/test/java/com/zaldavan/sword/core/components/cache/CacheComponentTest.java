/*
 * An integration test that runs against a live platform and a memcached server. start boots the
 * platform once for all tests and opens a separate XMemcachedClient to check what the server
 * itself holds. Each test uses its own pool name prefixed by RUN, so tests share the platform, the
 * local cache and the server but no entries. SwordCacheUtils exercises the whole chain, and
 * manager(name) reaches single levels. stop shuts the client down before stopping the platform.
 */
package com.zaldavan.sword.core.components.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.core.components.cache.manager.localcache.SwordLocalCacheManager;
import com.zaldavan.sword.core.components.cache.manager.memcache.SwordMemcachedCacheManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cache component started by the platform from the tests' sword.xml and sword-cache.xml: local LRU -> memcached (127.0.0.1:11211). */
class CacheComponentTest {

    /** pool names of this run, so that values left in memcached by earlier runs do not count */
    static final String RUN = "t" + System.currentTimeMillis() + "-";

    /**
     * An independent client for checks on the server, built here and not taken from the platform's
     * memcached manager.
     */
    static MemcachedClient memcached;

    @BeforeAll
    static void start() throws Exception {
        SwordPlatformManager.startPlatform();
        // Fails here, with the message "platform started", instead of in every later test.
        assertEquals(2, SwordServerContext.getServerState(), "platform started");
        memcached = new XMemcachedClient("127.0.0.1", 11211);
    }

    @AfterAll
    static void stop() throws Exception {
        memcached.shutdown();
        SwordPlatformManager.stopPlatform();
    }

    static ISwordCacheManager manager(String name) {
        return SwordComponentRef.cacheMasterManager.getCacheManager(name);
    }

    /** the value memcached holds for key in the pool's namespace, read by a client of its own */
    static Object inMemcached(String pool, Object key) throws Exception {
        // Reads under the pool as memcached namespace and the SwordHashKey string of the key. For
        // example, key 42 in pool RUN+"objects" is looked up as new SwordHashKey(42).toString() in
        // that namespace, so a hit shows the memcached level stores entries under that same
        // naming.
        return memcached.withNamespace(pool, c -> c.get(new SwordHashKey(key).toString()));
    }

    @Test
    void componentStartsBothCachesLocalIsTheDefaultAndChainsToMemcached() {
        assertTrue(SwordComponentRef.componentManagerIndexer.get("Cache").isRunning());
        assertInstanceOf(SwordLocalCacheManager.class, manager("local"));
        assertInstanceOf(SwordMemcachedCacheManager.class, manager("memcached"));
        assertSame(manager("local"), SwordComponentRef.cacheMasterManager.getDefaultManager());
        assertSame(manager("memcached"), manager("local").getNextCacheManager());
        assertNull(manager("memcached").getNextCacheManager());
        assertTrue(SwordComponentRef.cacheMasterManager.getAllCacheManagers().keySet().containsAll(List.of("local", "memcached")));
        // config of the chain, in chain order
        List<String> names = new ArrayList<String>();
        // getManagersConfig yields one item list per manager. Collecting the value of each "name"
        // item shows the list follows the chain order.
        SwordCacheUtils.getManagersConfig().forEach(items -> items.stream()
                .filter(i -> "name".equals(i.getProperty())).forEach(i -> names.add(i.getValue())));
        assertEquals(List.of("local", "memcached"), names);
    }

    @Test
    void putGetRemoveThroughTheChain() throws Exception {
        String pool = RUN + "chain";
        assertTrue(SwordCacheUtils.put(pool, "k1", "v1", 0));
        assertEquals("v1", SwordCacheUtils.get(pool, "k1", String.class));
        // both levels hold it: memcached on the server itself
        assertTrue(manager("local").getAllCachePool().get(pool).get("k1") != null);
        assertTrue(inMemcached(pool, "k1") != null);

        // a miss in the local level is read from memcached and copied back to the local level
        manager("local").getAllCachePool().get(pool).clearCache();
        assertNull(manager("local").getAllCachePool().get(pool).get("k1"));
        assertEquals("v1", SwordCacheUtils.get(pool, "k1", String.class));
        assertTrue(manager("local").getAllCachePool().get(pool).get("k1") != null);

        assertTrue(SwordCacheUtils.remove(pool, "k1"));
        assertNull(SwordCacheUtils.get(pool, "k1", String.class));
        // Removal goes through both levels: the separate client no longer finds the key on the
        // server.
        assertNull(inMemcached(pool, "k1"));
    }

    @Test
    void valuesAreSerializedObjects() throws Exception {
        String pool = RUN + "objects";
        ArrayList<String> list = new ArrayList<String>(List.of("a", "b"));
        assertTrue(SwordCacheUtils.put(pool, 42, list, 0));
        List<?> read = SwordCacheUtils.get(pool, 42, List.class);
        assertEquals(list, read);
        // This compares references: the value came back through serialization, not as the stored
        // instance.
        assertTrue(read != list, "a copy");
        // The raw server value is a byte array, so the memcached level stores serialized bytes
        // rather than the object itself.
        assertTrue(inMemcached(pool, 42) instanceof byte[]);
        // Key 43 was never stored, so this is a plain miss in both levels.
        assertNull(SwordCacheUtils.get(pool, 43, List.class));
    }

    @Test
    void clearEmptiesThePoolInBothLevels() throws Exception {
        String pool = RUN + "clear";
        SwordCacheUtils.put(pool, "a", "1", 0);
        SwordCacheUtils.put(pool, "b", "2", 0);
        assertTrue(SwordCacheUtils.clear(pool));
        // After clear the local manager has no pool under this name at all, not just an empty one.
        assertNull(manager("local").getAllCachePool().get(pool));
        assertNull(inMemcached(pool, "a"));
        assertNull(SwordCacheUtils.get(pool, "a", String.class));
        assertNull(SwordCacheUtils.get(pool, "b", String.class));
    }

    @Test
    void withoutPoolNameTheCallersModuleIsThePool() {
        assertTrue(SwordCacheUtils.put(RUN + "module", "in module pool"));
        // The two-argument put uses the default pool, which for this test class is
        // "corecomponents". The gets that follow show the one-argument form and the pool-named
        // form reach the same entry.
        assertEquals("corecomponents", SwordCacheUtils.getDefaultPoolName());
        assertEquals("in module pool", SwordCacheUtils.get("corecomponents", RUN + "module", String.class));
        assertEquals("in module pool", SwordCacheUtils.get(RUN + "module", String.class));
        assertTrue(SwordCacheUtils.remove(RUN + "module"));
        assertNull(SwordCacheUtils.get(RUN + "module", String.class));
    }

    @Test
    void eachLevelWorksOnItsOwn() throws Exception {
        String pool = RUN + "levels";
        // memcached alone: a real round trip with the server
        ISwordCacheManager mc = manager("memcached");
        // (its put reports false: it compares the serialized bytes read back with equals, i.e. by identity)
        mc.putToKV(pool, "only-mc", "in memcached", 0, true);
        assertEquals("in memcached", mc.getFromKV(pool, "only-mc", String.class, true));
        assertTrue(inMemcached(pool, "only-mc") != null);
        // The local manager has no pool of this name, so putToKV on the memcached manager touched
        // that level alone.
        assertNull(manager("local").getAllCachePool().get(pool));
        // the local level reads it from memcached
        assertEquals("in memcached", SwordCacheUtils.get(pool, "only-mc", String.class));
        assertTrue(mc.remove(pool, "only-mc"));
        assertNull(mc.getFromKV(pool, "only-mc", String.class, true));
    }

    @Test
    void getWithCallBackLoadsOnceThroughTheService() throws Exception {
        String key = RUN + "callback";
        assertEquals("loaded-1", SwordServiceUtils.callService("/test/core/cache/cached", key));
        assertEquals("loaded-1", SwordServiceUtils.callService("/test/core/cache/cached", key));
        // Two calls with the same key and one load: the second result came from the cache, not
        // from the service.
        assertEquals(1, CacheDemoService.loads.get());
        // it went to the service's module pool
        assertEquals("loaded-1", SwordCacheUtils.get("corecomponents", key, String.class));
    }

    @Test
    void memcachedServerMBean() throws Exception {
        String pool = RUN + "mbean";
        SwordCacheUtils.put(pool, "m", "x", 0);
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The memcached manager's MBean is registered under the manager name "memcached".
        ObjectName name = new ObjectName("Sword:type=MemcachedServer,name=memcached");
        assertTrue(server.isRegistered(name));
        assertEquals("memcached", server.getAttribute(name, "CacheManagerName"));
        assertTrue(((String) server.getAttribute(name, "CachePoolNames")).contains(pool));
        assertEquals(Boolean.FALSE, server.getAttribute(name, "Shutdown"));
        String stats = (String) server.getAttribute(name, "Stats");
        // The stats text has the server address ending in :11211 and the "curr_items" counter, so
        // it is the server's own statistics.
        assertTrue(stats.contains(":11211\n") && stats.contains("curr_items:"), stats);
        // clearCache invalidates the pool's namespace on the server
        server.invoke(name, "clearCache", new Object[] { pool }, new String[] { String.class.getName() });
        assertNull(inMemcached(pool, "m"));
        // the status report of the memcached level comes from the same stats
        Map<String, ?> status = manager("memcached").getStatus();
        assertEquals(1, status.size());
    }

    @Test
    void timedOutLocalPoolsAreClearedByTheCleaner() throws Exception {
        String pool = RUN + "expiring";
        SwordCacheUtils.put(pool, "e", "soon gone", 1);
        SwordCacheUtils.put(RUN + "lasting", "l", "stays", 0);
        // The entry put with time 1 must lapse within the 2.5 s sleep while the cleaner started
        // with 200 is running.
        SwordCacheDataCleaner.start(200);
        Thread.sleep(2500);
        assertNull(manager("local").getAllCachePool().get(pool).get("e"));
        // memcached let it expire too (maxTime applies only when no time is given)
        assertNull(SwordCacheUtils.get(pool, "e", String.class));
        // The entry put with time 0 is still in the local level after the cleaner has run.
        assertEquals("stays", manager("local").getFromKV(RUN + "lasting", "l", String.class, true));
    }

    @Test
    void unknownNamesAndBadConfiguration() throws Exception {
        assertNull(SwordComponentRef.cacheMasterManager.getCacheManager("nosuch"));
        assertNull(SwordComponentRef.cacheMasterManager.getCacheManager(null));

        // a next cache that does not exist ends the chain
        String name = RUN + "alone";
        // nextCache names a manager that does not exist, so the new manager ends its own chain,
        // and the default stays "local".
        SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(List.of(Map.of("name", name,
                "manager", SwordLocalCacheManager.class.getName(), "nextCache", "nosuch")));
        ISwordCacheManager alone = manager(name);
        assertNull(alone.getNextCacheManager());
        assertTrue(alone.putToKV("p", "k", "v", 0, true));
        assertEquals("v", alone.getFromKV("p", "k", String.class, true));
        assertSame(manager("local"), SwordComponentRef.cacheMasterManager.getDefaultManager());

        // a manager class that does not exist, a second default
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(List.of(Map.of("name", RUN + "bad",
                        "manager", "com.zaldavan.NoSuchCacheManager"))));
        // Start failures arrive as 2000070002 with the real reason as cause: a
        // ClassNotFoundException for the missing class, and for a second isDefault manager a
        // 2000070001 that names the existing default "local".
        assertEquals(2000070002, ex.getCode());
        assertInstanceOf(ClassNotFoundException.class, ex.getCause());
        ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordComponentRef.cacheMasterManager.startMultiLevelCacheManager(List.of(Map.of("name", RUN + "default",
                        "manager", SwordLocalCacheManager.class.getName(), "isDefault", "true"))));
        assertEquals(2000070002, ex.getCode());
        assertEquals(2000070001, ((SwordBaseCheckedException) ex.getCause()).getCode());
        assertTrue(ex.getCause().getMessage().contains("local"), ex.getCause().getMessage());

        // a null key cannot be stored; reading or removing it is a miss
        SwordUnCheckedException nullKey = assertThrows(SwordUnCheckedException.class, () -> SwordCacheUtils.put("p", null, "v", 0));
        // Only put throws, as SwordUnCheckedException with code 2000010237. remove still returns
        // true.
        assertEquals(2000010237, nullKey.getCode());
        assertNull(SwordCacheUtils.get("p", null, String.class));
        assertTrue(SwordCacheUtils.remove("p", null));

        // the managers above stay registered (the one that failed without a started pool map): drop them
        SwordComponentRef.cacheMasterManager.getAllCacheManagers().keySet().removeIf(n -> n.startsWith(RUN));
    }
}
