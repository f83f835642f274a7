/*
 * Integration tests start the kernel platform against a local MariaDB schema seeded from a SQL
 * script. They push units of work through the persistence service by way of a facade call to
 * service demo_run. Each call runs one lambda in one service invocation, and the platform commits
 * or rolls back depending on whether the lambda returns or throws. committed then reads the
 * outcome over its own JDBC connection, so only committed rows show. The platform is started once
 * before the tests and stopped once after them. Tests that use fixed keys rely on the table being
 * emptied at start.
 */
package com.zaldavan.sword.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf.ProtocolType;
import com.zaldavan.sword.kernel.base.mediation.receiver.AbsSwordFacade;
import com.zaldavan.sword.kernel.base.persistence.FenYePageParam;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordRowProcessor;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.manger.utils.ConfigReloadUtils;
import com.zaldavan.sword.persistence.component.SwordPersistenceResourceManager;
import com.zaldavan.sword.persistence.database.adapter.DBAdapterFactory;
import com.zaldavan.sword.persistence.database.adapter.SwordAdapter4MySQL;
import com.zaldavan.sword.persistence.database.transaction.SwordBeanTransactionManager;
import com.zaldavan.sword.persistence.handler.FieldHandler;
import com.zaldavan.sword.persistence.handler.FieldListHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.transaction.UserTransaction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The persistence component on MariaDB, started as a component of the kernel platform from the test sword.xml. */
class PersistenceComponentTest {

    /**
     * The setup and committed both connect here directly as root, outside the platform's data
     * sources.
     */
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    @BeforeAll
    static void start() throws Exception {
        // A plain JDBC connection with its own auto-commit, so schema setup takes no part in any
        // platform transaction.
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            // The script is read whole, full-line comments starting with -- are stripped by the
            // multiline regex, and every semicolon is removed. The result goes to one execute
            // call, so the script must hold a single statement with no semicolon inside a literal.
            st.execute(new String(PersistenceComponentTest.class.getResourceAsStream("/sword-persistence-demo.sql").readAllBytes(),
                    StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").replace(";", ""));
            // Clears rows left by earlier runs, so fixed keys such as crud1 or page01 don't
            // collide and committed sees only this run's rows.
            st.execute("delete from SWORD_PERSISTENCE_DEMO");
        }
        // If the persistence component did not come up, the assertion below stops the whole class
        // in setup instead of letting each test fail on its own.
        SwordPlatformManager.startPlatform();
        assertTrue(((AbsSwordComponentManager) SwordComponentRef.persistenceManager).isRunning(), "persistence component started");
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
    }

    /** Runs work in service demo_run through a facade: the platform commits when it returns and rolls back when it throws. */
    static Object call(ProtocolType protocol, DemoService.Work work) throws SwordBaseCheckedException {
        // The work lambda travels as the single service parameter, and demo_run hands it the
        // persistence session as ps.
        DefaultMediationRequest req = new DefaultMediationRequest();
        req.setServiceName("demo_run");
        req.setServiceParam(new Object[] { work });
        // An anonymous facade is used only to reach the four-argument send with the chosen
        // protocol. Its null and true arguments are passed as they stand.
        return new AbsSwordFacade() {
            public IMediationResponse send(IMediationRequest r) throws SwordBaseCheckedException {
                // The response value is whatever the work lambda returned, so tests can return
                // lists or arrays of observations and assert on them afterwards.
                return send(r, protocol, null, true);
            }
        }.send(req).getResponseValue();
    }

    /** DEMO_NAME of the committed rows with the given ids, read over a connection of its own. */
    static List<String> committed(String... ids) throws Exception {
        // One entry per id, in the order given, with null where no committed row exists. For
        // example, ids crud2, crud3, crud1 after the first test give kept, null, null.
        List<String> names = new ArrayList<String>();
        // A separate connection does not see rows that another transaction has not yet committed,
        // which is what lets this helper tell commit from rollback.
        try (Connection c = DriverManager.getConnection(URL, "root", "");
                PreparedStatement ps = c.prepareStatement("select DEMO_NAME from SWORD_PERSISTENCE_DEMO where DEMO_ID = ?")) {
            for (String id : ids) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    names.add(rs.next() ? rs.getString(1) : null);
                }
            }
        }
        return names;
    }

    /**
     * Values are added in argument order, matching the positional ? markers of the SQL they are
     * bound to.
     */
    static SQLParam param(Object... values) {
        SQLParam p = new SQLParam();
        for (Object v : values) {
            p.addParam(v);
        }
        return p;
    }

    @Test
    void poIsSavedReadUpdatedAndDeletedInOneTransactionAndRolledBackInAnother() throws Exception {
        // Insert, read, update, re-read, delete and re-read all run inside one service call, so
        // each step sees the uncommitted work of the steps before it.
        Object seen = call(ProtocolType.LOCAL, ps -> {
            List<Object> s = new ArrayList<Object>();
            ps.insertPO(DemoPO.of("crud1", "first", 3L, new BigDecimal("12.50"), new Date(0), null, null));
            DemoPO po = ps.queryPOByKey("demo_queryById", param("crud1"), DemoPO.class);
            // The date was stored as new Date(0), so getTime on the value read back is expected to
            // be 0.
            s.addAll(Arrays.asList(po.get("demoName"), po.get("demoQty"), po.get("demoAmount"), ((Date) po.get("demoDate")).getTime()));
            po.setFieldValue("demoName", new DemoPO.DemoName("second"));
            // updatePO and deletePO return affected-row counts, and each is expected to be 1.
            s.add(ps.updatePO(po));
            s.add(ps.queryPOByKey("demo_queryById", param("crud1"), DemoPO.class).get("demoName"));
            s.add(ps.deletePO(po));
            // After the delete, the lookup by key yields null rather than throwing, which is the
            // trailing null in the expected list.
            s.add(ps.queryPOByKey("demo_queryById", param("crud1"), DemoPO.class));
            return s;
        });
        assertEquals(Arrays.asList("first", 3L, new BigDecimal("12.50"), 0L, 1, "second", 1, null), seen);

        // crud2 is committed in a call of its own, so the failing call below has a committed row
        // whose update it can lose.
        call(ProtocolType.LOCAL, ps -> ps.insertPO(DemoPO.of("crud2", "kept", null, null, null, null, null)));
        // Both the crud3 insert and the crud2 rename are pending when the exception is thrown, and
        // the platform's rollback must undo both.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class, () -> call(ProtocolType.LOCAL, ps -> {
            ps.insertPO(DemoPO.of("crud3", "lost", null, null, null, null, null));
            ps.updatePO(ps.queryPOByKey("demo_queryById", param("crud2"), DemoPO.class).setFieldValue("demoName", new DemoPO.DemoName("changed")));
            throw new SwordBaseCheckedException("boom");
        }));
        assertTrue(ex.getMessage().contains("boom"));
        // crud2 keeps its name and crud3 never appears. crud1 is absent because the first call
        // deleted it and then committed.
        assertEquals(Arrays.asList("kept", null, null), committed("crud2", "crud3", "crud1"));
    }

    /** The service's own commit and rollback (local transaction) hold whatever the platform does after. */
    @Test
    void serviceCommitsAndRollsBackItsOwnWork() throws Exception {
        List<Boolean> changed = new ArrayList<Boolean>();
        assertThrows(SwordBaseCheckedException.class, () -> call(ProtocolType.LOCAL, ps -> {
            // The recorded flags are false before any write, true after the insert and false again
            // after commit, so commit resets dataChanged.
            changed.add(ps.dataChanged());
            ps.insertPO(DemoPO.of("local1", "committed", null, null, null, null, null));
            changed.add(ps.dataChanged());
            // This commit makes local1 durable before the exception, so the platform's later
            // rollback cannot remove it.
            ps.commit();
            changed.add(ps.dataChanged());
            ps.insertPO(DemoPO.of("local2", "rolled back", null, null, null, null, null));
            // Only local2 is pending here, so this rollback discards just that row.
            ps.rollback();
            // local3 is still pending when the work throws, so the platform's rollback is what
            // removes it.
            ps.insertPO(DemoPO.of("local3", "rolled back by the platform", null, null, null, null, null));
            throw new SwordBaseCheckedException("boom");
        }));
        assertEquals(List.of(false, true, false), changed);
        assertEquals(Arrays.asList("committed", null, null), committed("local1", "local2", "local3"));
    }

    /** Under container-managed transactions (EJB_CONTAINER, JNDI data source with tmType global) the platform neither commits nor rolls back. */
    @Test
    void containerManagedTransactionIsLeftToTheContainer() throws Exception {
        assertThrows(SwordBaseCheckedException.class, () -> call(ProtocolType.EJB_CONTAINER, ps -> {
            // The JNDI data source comes from TestContextFactory, whose pooled connections
            // auto-commit and whose UserTransaction does nothing. The insert is therefore durable
            // at once unless the platform itself rolls back.
            ps.setDatasouceName("jndi/sword");
            ps.insertPO(DemoPO.of("cmt1", "container", null, null, null, null, null));
            throw new SwordBaseCheckedException("the container, not the platform, would roll this back");
        }));
        // cmt1 survives the exception, which shows the platform did not roll back under
        // EJB_CONTAINER.
        assertEquals(Arrays.asList("container"), committed("cmt1"));
    }

    /** A bean manager used for a second transaction commits and rolls that one back too. */
    @Test
    void reusedBeanTransactionManagerEndsEachTransaction() throws Exception {
        List<String> calls = new ArrayList<String>();
        // The proxy records the name of each UserTransaction method it receives and returns null.
        // That is enough here because begin, commit and rollback return void.
        SwordBeanTransactionManager tm = new SwordBeanTransactionManager("sword", (UserTransaction) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { UserTransaction.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // Four begin/end cycles run on one manager. The expected trace pairs each begin with
        // exactly one commit or rollback, so reuse must not skip or repeat an end.
        tm.begin();
        tm.commit(false);
        tm.begin();
        tm.commit(false);
        tm.begin();
        tm.rollback(false);
        tm.begin();
        tm.rollback(false);
        assertEquals(List.of("begin", "commit", "begin", "commit", "begin", "rollback", "begin", "rollback"), calls);
    }

    /** The first global JNDI data source touched under LOCAL, with no session transaction manager yet, installs one and connects. */
    @Test
    void globalJndiConnectionWithoutSessionTransactionManagerInstallsOne() throws Exception {
        // Clearing the session first ensures no transaction manager is present, so the
        // getConnection call below is what has to install one.
        SwordServerContext.getSession().clear().setProtocolType(ProtocolType.LOCAL);
        try {
            try (Statement st = SwordComponentRef.persistenceManager.getDsManager().getDsByName("jndi/sword").getConnection().createStatement();
                    ResultSet rs = st.executeQuery("select 1")) {
                assertTrue(rs.next());
            }
            // After connecting, the session holds a JTA manager registered under the data source
            // name jndi/sword.
            assertNotNull(SwordServerContext.getSession().getTransactionManager().getJTATransactionManager("jndi/sword"));
            // Resources are released before the finally block clears the session, so later tests
            // start without this manager.
            new SwordPersistenceResourceManager().release(null, null);
        } finally {
            SwordServerContext.getSession().clear();
        }
    }

    @Test
    void pagedQueryCountsRowsAndCutsPagesInMariaDBSQL() throws Exception {
        List<DemoPO> pos = new ArrayList<DemoPO>();
        // Ids are zero-padded, for example page05, so string order matches numeric order. DEMO_QTY
        // equals i, from 1 to 25.
        for (int i = 1; i <= 25; i++) {
            pos.add(DemoPO.of(String.format("page%02d", i), "paged", (long) i, null, null, null, null));
        }
        // insertPOs returns the number of rows inserted, 25.
        assertEquals(25, call(ProtocolType.LOCAL, ps -> ps.insertPOs(pos)));
        // The type code of the sword data source and the adapter the factory gives for that same
        // code are checked together, so the paging below goes through SwordAdapter4MySQL.
        assertEquals(3, SwordComponentRef.persistenceManager.getDsManager().getDsByName("sword").getDatabaseMetaInfo().getType());
        assertTrue(DBAdapterFactory.getAdapter(3) instanceof SwordAdapter4MySQL);

        Object[] r = (Object[]) call(ProtocolType.LOCAL, ps -> {
            // Page 3 at 10 rows over 25 rows holds rows 21 to 25, so only five rows come back.
            // initFirstQuery also counts the total, which getRowCount reports as 25.
            FenYePageParam first = new FenYePageParam(Map.of("pageNum", 3, "rows", 10));
            List<DemoPO> page3 = ps.queryPOListByKey("demo_queryByName", first.initFirstQuery(param("paged")), DemoPO.class);
            // Sorted by DEMO_QTY descending, page 1 holds quantities 25 to 16, so page 2 holds 15
            // to 6, which are page15 down to page06.
            FenYePageParam next = new FenYePageParam(Map.of("pageNum", 2, "rows", 10, "sortName", "DEMO_QTY", "sortFlag", "desc"));
            List<Map<String, Object>> page2 = ps.queryMapListByKey("demo_queryByName", next.initNextQuery(param("paged")));
            List<Object> processed = new ArrayList<Object>();
            // The row processor attached to ps applies to the next query. processor is called once
            // per row and end once after the last row.
            ps.setRowProcessors(new ISwordRowProcessor<?>[] { new ISwordRowProcessor<Object>() {
                public void processor(ResultSet rs, Object row) throws SQLException {
                    processed.add(rs.getLong("DEMO_QTY"));
                }

                public void end(ResultSet rs) {
                    processed.add("end");
                }
            } });
            // This unpaged query returns all 25 rows, so the processed list gets 25 quantities
            // plus a final end, 26 entries with end at index 25.
            ps.queryMapListByKey("demo_queryByName", param("paged"));
            return new Object[] { first.getRowCount(), ids(page3), page2.stream().map(m -> m.get("demoId")).collect(Collectors.toList()), processed };
        });
        assertEquals(25L, r[0]);
        assertEquals(List.of("page21", "page22", "page23", "page24", "page25"), r[1]);
        assertEquals(List.of("page15", "page14", "page13", "page12", "page11", "page10", "page09", "page08", "page07", "page06"), r[2]);
        assertEquals(26, ((List<?>) r[3]).size());
        assertEquals("end", ((List<?>) r[3]).get(25));
    }

    /** H2 in Oracle mode takes the Oracle adapter: rownum paging, dual and sysdate run there. */
    @Test
    void h2TakesTheOracleAdapterAndItsRownumPaging() throws Exception {
        // The h2 data source reports type 1, and the work below switches to it so that its adapter
        // handles paging and the dual and sysdate query.
        assertEquals(1, SwordComponentRef.persistenceManager.getDsManager().getDsByName("h2").getDatabaseMetaInfo().getType());
        Object[] r = (Object[]) call(ProtocolType.LOCAL, ps -> {
            ps.setDatasouceName("h2");
            ps.executeUpdateBySql("h2_create", "create table DEMO_H2 (ID number(10) primary key, NAME varchar2(20))", new String[] { "DEMO_H2" }, null);
            List<SwordSQL> sqls = new ArrayList<SwordSQL>();
            List<SQLParam> params = new ArrayList<SQLParam>();
            for (int i = 1; i <= 12; i++) {
                // One SwordSQL per row, all under the same key, so twelve parameter sets pair up
                // by position with twelve statements. The -1 is passed as it stands.
                sqls.add(new SwordSQL("h2_insert", "insert into DEMO_H2 (ID, NAME) values (?, ?)", new String[] { "DEMO_H2" }, -1));
                params.add(param(i, "n" + i));
            }
            int inserted = ps.executeBatchBySQLs(sqls, params);
            // Page 2 at 5 rows over 12 rows ordered by ID is IDs 6 to 10. FieldListHandler(1)
            // keeps column 1, and H2 returns number(10) as BigDecimal.
            FenYePageParam page = new FenYePageParam(Map.of("pageNum", 2, "rows", 5));
            List<Object> ids = ps.queryBySql("h2_page", "select ID, NAME from DEMO_H2 order by ID", new String[] { "DEMO_H2" },
                    page.initFirstQuery(new SQLParam()), new FieldListHandler(1));
            // FieldHandler(1) returns the single value of the first column, which must come back
            // as a Date.
            Object now = ps.queryBySql("h2_now", "select sysdate from dual", new String[] { "DUAL" }, null, new FieldHandler(1));
            return new Object[] { inserted, page.getRowCount(), ids, now instanceof Date };
        });
        assertEquals(12, r[0]);
        assertEquals(12L, r[1]);
        assertEquals(List.of(new BigDecimal(6), new BigDecimal(7), new BigDecimal(8), new BigDecimal(9), new BigDecimal(10)), r[2]);
        assertEquals(true, r[3]);
    }

    @Test
    void blobAndClobGoInAndComeBackWholeThroughPoMapVoAndParameters() throws Exception {
        // The fixed seed 7 makes the random bytes the same on every run, so a failing run can be
        // repeated.
        byte[] photo = new byte[300000];
        new Random(7).nextBytes(photo);
        String text = "长文本CLOB，".repeat(20000);
        Object[] r = (Object[]) call(ProtocolType.LOCAL, ps -> {
            // The LOBs go in through a PO and are read back three ways: as PO, as map and, after
            // the update, as VO.
            ps.insertPO(DemoPO.of("lob1", "lob", null, null, null, photo, text));
            DemoPO po = ps.queryPOByKey("demo_queryById", param("lob1"), DemoPO.class);
            Map<String, Object> map = ps.queryMapByKey("demo_queryById", param("lob1"));
            SQLParam p = new SQLParam();
            // The stream and text parameters are added before the id, in the order the
            // demo_updateText statement binds them.
            p.addBlobParam(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
            p.addClobParam("短文本");
            p.addParam("lob1");
            int updated = ps.executeByKey("demo_updateText", p);
            DemoVO vo = ps.queryVOByKey("demo_queryById", param("lob1"), DemoVO.class);
            // po and map were read before the update and still hold the original LOBs. vo was read
            // after it and holds the new ones.
            return new Object[] { po.get("demoPhoto"), po.get("demoText"), map.get("demoPhoto"), map.get("demoText"), updated, vo.demoPhoto, vo.demoText,
                    ps.queryColumnByKey("demo_countByName", param("lob"), 1) };
        });
        assertArrayEquals(photo, (byte[]) r[0]);
        assertEquals(text, r[1]);
        assertArrayEquals(photo, (byte[]) r[2]);
        assertEquals(text, r[3]);
        assertEquals(1, r[4]);
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) r[5]);
        assertEquals("短文本", r[6]);
        // The count of rows named lob is 1 and comes back as BigDecimal.
        assertEquals(BigDecimal.ONE, r[7]);
    }

    @Test
    void unknownSqlKeyIsReportedAndAFailingStatementRollsTheServiceCallBack() throws Exception {
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> call(ProtocolType.LOCAL, ps -> ps.queryMapListByKey("no_such_key", null)));
        // The error message must name the missing key. The whole message is passed as the
        // assertion text so a mismatch shows it.
        assertTrue(ex.getMessage().contains("没有找到sqlKey为no_such_key的配置信息"), ex.getMessage());

        // The same statement runs twice with key fail2, so the second batch entry breaks the
        // primary key and the batch fails.
        SwordSQL insert = new SwordSQL("demo_insert", "insert into SWORD_PERSISTENCE_DEMO (DEMO_ID, DEMO_NAME) values (?, ?)",
                new String[] { "SWORD_PERSISTENCE_DEMO" }, -1);
        ex = assertThrows(SwordBaseCheckedException.class, () -> call(ProtocolType.LOCAL, ps -> {
            ps.insertPO(DemoPO.of("fail1", "before the failure", null, null, null, null, null));
            return ps.executeBatchBySQLs(List.of(insert, insert), List.of(param("fail2", "x"), param("fail2", "duplicate")));
        }));
        assertTrue(ex.getMessage().contains("Duplicate entry 'fail2'"), ex.getMessage());
        // fail1 was inserted before the failing batch in the same call, and the rollback removes
        // it along with fail2.
        assertEquals(Arrays.asList(null, null), committed("fail1", "fail2"));
    }

    @Test
    void reloadSqlLoadsNewSqlFiles() throws Exception {
        // The file goes under the sword root path, where reloadSQL picks up SQL files.
        // demo_reloaded is asserted absent before the reload.
        Path file = Path.of(SwordFileUtils.getSwordRootPath(), "sql-reload.xml");
        Files.writeString(file, "<root><sql key=\"demo_reloaded\" sql=\"select DEMO_NAME from SWORD_PERSISTENCE_DEMO where DEMO_ID = ?\""
                + " tables=\"SWORD_PERSISTENCE_DEMO\"/></root>");
        try {
            assertNull(SwordComponentRef.persistenceManager.getSQLManager().getSQLByKey("demo_reloaded"));
            ConfigReloadUtils.reloadSQL();
            call(ProtocolType.LOCAL, ps -> ps.insertPO(DemoPO.of("reload1", "reloaded", null, null, null, null, null)));
            // queryColumnByKey with column 1 returns DEMO_NAME of reload1 through the newly loaded
            // key.
            assertEquals("reloaded", call(ProtocolType.LOCAL, ps -> ps.queryColumnByKey("demo_reloaded", param("reload1"), 1)));
        } finally {
            Files.delete(file);
        }
    }

    static List<Object> ids(List<DemoPO> pos) {
        // Maps each PO to its demoId value, keeping page order for the paging asserts.
        return pos.stream().map(po -> po.get("demoId")).collect(Collectors.toList());
    }

    /** A value object filled from the columns DEMO_ID, DEMO_PHOTO, DEMO_TEXT by property name. */
    public static class DemoVO implements IValueObject {
        private static final long serialVersionUID = 1L;
        Object demoId, demoPhoto, demoText;

        public String[] fieldNames() {
            return new String[] { "demoId", "demoPhoto", "demoText" };
        }

        public Object getFieldValue(String name) {
            // Builds a fresh map on every call, so any name other than the three fields yields
            // null.
            return toMap().get(name);
        }

        public IValueObject setFieldValue(String name, Object value) {
            // Any name other than demoId and demoPhoto is stored in demoText.
            if ("demoId".equals(name)) {
                demoId = value;
            } else if ("demoPhoto".equals(name)) {
                demoPhoto = value;
            } else {
                demoText = value;
            }
            return this;
        }

        public IValueObject loadMap(Map<String, Object> map) {
            // Each map entry goes through setFieldValue, so the same name routing applies when the
            // VO is filled from a row.
            map.forEach(this::setFieldValue);
            return this;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("demoId", demoId);
            map.put("demoPhoto", demoPhoto);
            map.put("demoText", demoText);
            return map;
        }

        public IValueObject newInstance() {
            // Each call gives a new, empty DemoVO.
            return new DemoVO();
        }
    }
}
