/*
 * Drives the monitor pages' services over HTTP against one Jetty server shared by every test.
 * start seeds the database, clears the CPU item's alarm settings and leftover scheduler rows, then
 * serves the web application behind a StatisticsHandler next to the TomcatManagerStandIn servlet
 * on /manager. Each test posts forms through form with the logged-in admin client and checks the
 * JSON under "model". Results that are written later (log search, NoSQL alarms, scheduled CPU
 * collection) are polled with eventually. The CPU test writes alarm and collection settings and
 * stops its scheduled job in a finally block, so the job does not stay running after it.
 */
package com.zaldavan.sword.webapp;

import static com.zaldavan.sword.webapp.WebAppTests.DB;
import static com.zaldavan.sword.webapp.WebAppTests.load;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.OperatorEnum;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.item.CpuCollectionItem;
import com.zaldavan.sword.stubs.tomcat.TomcatManagerStandIn;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The monitor pages' services over HTTP through the real web.xml in an embedded Jetty 9.4, as the seeded
 * administrator swordadmin: server info and licence, cache and DB monitor, log search and log files, the alarm log.
 * The NoSQL store is the in-process MongoDB server (InProcessMongoServer).
 */
class MonitorTest {

    /**
     * Bound to port 0 in start and stopped in stop; the port the system picks is only known
     * through base.
     */
    static Server server;
    /**
     * Root URL that every path is appended to; it contains "/sword-web", which the server monitor
     * test swaps for "/manager/status?XML=true" to reach the servlet beside the web application.
     */
    static String base;
    /**
     * Client logged in as swordadmin; every form call, the licence upload and the zip download go
     * through it, so they share its login.
     */
    static HttpClient admin;

    /**
     * The database is prepared before the server starts, so the web application reads the seeded
     * and reset rows from its first request.
     */
    @BeforeAll
    static void start() throws Exception {
        // Connects as root with an empty password; one Statement runs every cleanup update below.
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            load(c, "/sword-web.sql");
            load(c, "/sword-web-monitor.sql");
            // the CPU item starts without alarm ways and targets of earlier runs
            st.execute("delete from monitor_alarm_target where alarm_way_uuid in (select uuid from monitor_alarm_way where itemname = 'CPUSYSTEMRATIO')");
            // Targets are deleted before their ways because the subquery finds them through
            // monitor_alarm_way; deleting the ways first would leave the subquery empty and the
            // targets behind.
            st.execute("delete from monitor_alarm_way where itemname = 'CPUSYSTEMRATIO'");
            // With the setting removed, the CPU item has no alarm until the CPU test saves one
            // through saveAlarm.
            st.execute("delete from monitor_alarm_setting where itemname = 'CPUSYSTEMRATIO'");
            // collection jobs an interrupted run left registered are not started again with the platform (the
            // scheduler expects one running row per job name when it replaces or stops a job; SchedulerSchema made the table)
            st.execute("update sword_scheduler set job_status = 'UNREGISTER' where group_name = 'collectionService' and job_status = 'RUNNING'");
            // Clears any lock and failed-login count left on swordadmin, so the login in
            // WebAppTests.admin below is not refused.
            st.execute("update org_certification set locked = 0, login_fail_num = 0 where user_uuid = 'swordadmin'");
        }
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = WebAppTests.webapp();
        // the request figures of the Tomcat manager stand-in (stubs/); the stand-in at /manager beside the web application
        StatisticsHandler statistics = new StatisticsHandler();
        // Only the web application is wrapped, so the request figures the /manager servlet reports
        // (requestCount is checked in the server monitor test) count requests to the web
        // application.
        statistics.setHandler(webapp);
        // The /manager context keeps no HTTP session.
        ServletContextHandler manager = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        manager.setContextPath("/manager");
        manager.addServlet(TomcatManagerStandIn.class, "/*");
        // HandlerList tries /manager first; requests outside that context path fall through to the
        // statistics handler and the web application.
        server.setHandler(new HandlerList(manager, statistics));
        // Starts the server and returns the base URL with the chosen port.
        base = WebAppTests.start(server, webapp);
        // Logs in only after the server is up and the login lock has been reset above.
        admin = WebAppTests.admin(base);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void serverInfoListsTheInterfacesAndReportsTheLicenceIllegal() throws Exception {
        // Map.of() posts no fields; the loopback interface has to appear because the server is
        // bound to it.
        JSONArray interfaces = form("/sword/monitor/serverInfo/getIpv4NetInterfaceInfo", Map.of()).getJSONArray("model");
        assertTrue(interfaces.stream().anyMatch(i -> "127.0.0.1".equals(((JSONObject) i).getString("ip"))), interfaces.toJSONString());

        JSONObject info = form("/sword/monitor/serverInfo/getSwordInfo", Map.of()).getJSONObject("model");
        // No legal licence is installed, and the service then reports a maximum user count of "0",
        // the mode string and an empty component list.
        assertFalse(info.getBooleanValue("isLegalLicense"), info.toJSONString());
        assertEquals("0", info.getString("swordInfoMaxUser"));
        assertEquals("开发模式", info.getString("runningModel"));
        assertEquals(0, info.getJSONArray("swordInfoComponents").size());

        // a licence file is refused: shown as illegal, not taken
        Path licence = Files.createTempFile("sword", ".license");
        Files.writeString(licence, "not a licence");
        // upgradeLicense reads the file at filePath and answers status "fail" for this content.
        assertEquals("fail", form("/sword/monitor/serverInfo/upgradeLicense", Map.of("filePath", licence.toString()))
                .getJSONObject("model").getString("status"));
        // Reading the info again shows the failed upgrade left the licence illegal.
        assertFalse(form("/sword/monitor/serverInfo/getSwordInfo", Map.of()).getJSONObject("model").getBooleanValue("isLegalLicense"));
        // an upload id the upload engine does not know names no file
        assertNull(form("/sword/monitor/serverInfo/showNewFile", Map.of("fid", "no-such-upload")).get("model"));
        // a licence file uploaded through web.xml's UploadServlet is shown, as not legal
        String boundary = "sword-licence";
        // Hand-built multipart body with one part named "file"; its content "not a licence" is 13
        // bytes, which matches size=13 in the upload URL.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"sword.license\"\r\n\r\n"
                + "not a licence\r\n--" + boundary + "--\r\n";
        HttpResponse<String> upload = admin.send(HttpRequest.newBuilder(URI.create(base + "/upload?mode=Simple&name=sword.license&size=13"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The upload's JSON answer names the stored file by fid, the key showNewFile takes.
        String fid = JSON.parseObject(upload.body()).getJSONObject("model").getString("fid");
        JSONObject uploaded = form("/sword/monitor/serverInfo/showNewFile", Map.of("fid", fid)).getJSONObject("model");
        // The stored file's name is the fid plus the ".license" extension of the uploaded name.
        assertTrue(uploaded.getString("filePath").endsWith(fid + ".license"), uploaded.toJSONString());
        // The file is read from disk, so the check holds only because server and test share this
        // machine; the content is stored unchanged.
        assertEquals("not a licence", Files.readString(Path.of(uploaded.getString("filePath"))));
        // The uploaded file is shown, but as not legal.
        assertFalse(uploaded.getBooleanValue("isLegalLicense"));

        // The service name is used as the web application spells it.
        JSONArray components = form("/sword/monitor/serverInfo/getComponets", Map.of()).getJSONArray("model");
        String names = components.stream().map(c -> ((JSONObject) c).getString("swordComponentsName")).collect(Collectors.joining(","));
        // Names are joined with commas and checked for the three components, so extra components
        // and their order do not matter.
        assertTrue(names.contains("Sword持久化组件") && names.contains("Sword多级数据缓存组件") && names.contains("SwordNoSQL组件"), names);
    }

    @Test
    void cacheMonitorShowsTheManagersAndDbMonitorTheDataSources() throws Exception {
        // The model is an array of arrays; the first entry's first object has to carry "property".
        JSONArray config = form("/sword/monitor/cacheMonitor/getManagersConfig", Map.of()).getJSONArray("model");
        assertFalse(config.isEmpty(), config.toJSONString());
        assertTrue(config.getJSONArray(0).getJSONObject(0).containsKey("property"), config.toJSONString());
        JSONArray status = form("/sword/monitor/cacheMonitor/getManagersStatus", Map.of()).getJSONArray("model");
        assertFalse(status.isEmpty(), status.toJSONString());

        // Data source tree of the monitor page: the answer names the current physical data source
        // and a tree list.
        JSONObject tree = form("/sword/monitor/dbmonitor/dataSourceFront", Map.of()).getJSONObject("model");
        assertEquals("success", tree.getString("status"));
        assertEquals("test", tree.getString("currentPhysicName"));
        assertEquals("(读写库)test", tree.getString("currentDbName"));
        JSONArray list = tree.getJSONArray("treeList");
        // The tree is expected in this order: project node, default data source, then the physical
        // data source "test".
        assertEquals("项目 sword-web", list.getJSONObject(0).getString("name"));
        assertEquals("(默认数据源)default", list.getJSONObject(1).getString("name"));
        assertEquals("test", list.getJSONObject(2).getString("physicDsName"));

        // Druid's figures, read over HTTP from <ctx>/druid on this machine
        JSONObject home = form("/sword/monitor/dbmonitor/homepageFront", Map.of()).getJSONObject("model");
        assertEquals("success", home.getString("status"), home.toJSONString());
        assertNotNull(home.getJSONObject("data").getJSONObject("Content").getString("JavaVersion"));
        // The grid detail is asked for the physical data source named "test" and answers with its
        // Name.
        JSONObject grid = form("/sword/monitor/dbmonitor/databasegriddetailFront", Map.of("physicName", "test")).getJSONObject("model");
        assertEquals("test", grid.getJSONObject("data").getString("Name"), grid.toJSONString());
        JSONObject sql = form("/sword/monitor/dbmonitor/sqlDataDetailFront", Map.of()).getJSONObject("model");
        assertEquals("success", sql.getString("status"));
        // The SQL figures have to be non-empty; the statements run by this and earlier requests
        // feed them.
        assertFalse(sql.getJSONObject("data").getJSONArray("Content").isEmpty(), sql.toJSONString());
        // The remaining three services are checked only for status "success"; the service name is
        // the assertion message.
        for (String service : new String[] { "webDataDetailFront", "uriDataDetailFront", "sessionDataDetailFront" })
            assertEquals("success", form("/sword/monitor/dbmonitor/" + service, Map.of()).getJSONObject("model").getString("status"), service);
    }

    @Test
    void logLineIsFoundBySearchAndALogFileIsDownloadedAsZip() throws Exception {
        // nanoTime makes the marker unique per run, so lines from earlier runs in the same log
        // cannot match.
        String marker = "monitor-test-" + System.nanoTime();
        // The search window runs from one minute before now to one minute after (60000 ms each
        // way).
        String from = SwordDateUtils.parseString(System.currentTimeMillis() - 60000);
        // The logger name is a monitor-package name, not this class's package; the className
        // asserted below is that logger name.
        org.slf4j.LoggerFactory.getLogger("com.zaldavan.sword.monitor.MonitorTest").info("log line {}", marker);
        Map<String, String> query = new HashMap<String, String>();
        query.put("searchStartTime", from);
        query.put("searchEndTime", SwordDateUtils.parseString(System.currentTimeMillis() + 60000));
        query.put("level", "INFO");
        query.put("msg", marker);
        // the search logs its own query (with the marker) too: the line of this test is the one with the class name
        JSONObject line = eventually(() -> (JSONObject) form("/sword/monitor/logMonitor/searchLog", query).getJSONArray("model").stream()
                .filter(l -> ("log line " + marker).equals(((JSONObject) l).getString("msg"))).findFirst().orElse(null));
        // className equals the logger name used above.
        assertEquals("com.zaldavan.sword.monitor.MonitorTest", line.getString("className"));
        assertEquals("INFO", line.getString("level"));
        // Time is expected as "yyyy-MM-dd HH:mm:ss.SSS", for example "2000-01-31 08:05:09.123".
        assertTrue(line.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"), line.getString("time"));
        // Same query with level ERROR has to drop the INFO line.
        query.put("level", "ERROR");
        assertTrue(form("/sword/monitor/logMonitor/searchLog", query).getJSONArray("model").stream()
                .noneMatch(l -> ("log line " + marker).equals(((JSONObject) l).getString("msg"))));
        // sessionID can be null; then the search by session is posted with no sessionID field at
        // all.
        String sessionID = line.getString("sessionID");
        JSONArray bySession = form("/sword/monitor/logMonitor/searchLogBySessionId", sessionID == null ? Map.of() : Map.of("sessionID", sessionID))
                .getJSONArray("model");
        // The session search has to return a line with the same message as the one found above.
        assertTrue(bySession.stream().anyMatch(l -> line.getString("msg").equals(((JSONObject) l).getString("msg"))));

        // the log files of the day, and one of them zipped
        JSONArray files = form("/sword/monitor/logMonitor/searchLogFile",
                Map.of("downloadStartDate", SwordDateUtils.parseString(System.currentTimeMillis() - 86400000L),
                        "downloadEndDate", SwordDateUtils.parseString(System.currentTimeMillis() + 60000))).getJSONArray("model");
        assertTrue(files.stream().anyMatch(f -> "sword-web.log".equals(((JSONObject) f).getString("fileName"))), files.toJSONString());
        // The download goes through the controller named in SwordControllerName, with the log file
        // name as a form field.
        HttpResponse<byte[]> zip = admin.send(WebAppTests.post(base + "/sword/DownloadLogFileController",
                Map.of("SwordControllerName", "DownloadLogFileController", "downloadLogFileName", "sword-web.log")), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode());
        // The attachment is named sword-web.zip although the file asked for is sword-web.log.
        assertEquals("attachment;fileName=sword-web.zip", zip.headers().firstValue("Content-Disposition").orElse(""));
        // The first zip entry has to be the log, and its text has to hold the marker line, so the
        // line is already written to the file by this point.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            ZipEntry entry = in.getNextEntry();
            assertNotNull(entry);
            assertTrue(entry.getName().endsWith("sword-web.log"), entry.getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("log line " + marker));
        }
    }

    @Test
    void alarmIsFoundInTheAlarmLog() throws Exception {
        // an alarm record as the log alarm event (SwordLogAlarmEvent) keeps it in the collection SwordAlarm
        Map<String, Object> alarm = new HashMap<String, Object>();
        alarm.put("time", System.currentTimeMillis());
        alarm.put("msg", "monitor test alarm");
        alarm.put("server", "sword02-test");
        alarm.put("targetServer", "target-of-monitor-test");
        // Saved straight into the NoSQL collection, skipping the alarm event; the search below
        // reads it back from there.
        SwordNoSQLUtils.save("SwordAlarm", alarm);
        Map<String, String> query = new HashMap<String, String>();
        query.put("searchStartTime", SwordDateUtils.parseString(System.currentTimeMillis() - 60000));
        query.put("searchEndTime", SwordDateUtils.parseString(System.currentTimeMillis() + 60000));
        // "SWORD02-T" is an upper-case prefix of the saved server "sword02-test", so the record is
        // found only if the search matches part of the name regardless of case.
        query.put("server", "SWORD02-T");
        // An empty list is mapped to null, so eventually keeps asking until the record is visible.
        JSONArray found = eventually(() -> {
            JSONArray alarms = form("/sword/monitor/alarmLogMonitor/searchAlarmLog", query).getJSONArray("model");
            return alarms.isEmpty() ? null : alarms;
        });
        assertEquals("monitor test alarm", found.getJSONObject(0).getString("msg"));
        assertEquals("target-of-monitor-test", found.getJSONObject(0).getString("targetServer"));
        // Adding a target that does not match removes the record, so server and target filters
        // apply together.
        query.put("targetServer", "another target");
        assertEquals(0, form("/sword/monitor/alarmLogMonitor/searchAlarmLog", query).getJSONArray("model").size());
    }

    @Test
    void alarmFiresByTheConfiguredOperator() {
        // CPU item that fires when the ratio is LESS than 50.0.
        CollectionConfig config = new CollectionConfig(CollectionItemEnum.CPU);
        config.setFreq(1);
        config.setThreshold(50.0);
        config.setOperator(OperatorEnum.LESS);
        // Anonymous subclass adding fires, which wraps a ratio in CollectionData and calls the
        // inherited isFire with it.
        var item = new CpuCollectionItem(config) {
            boolean fires(double ratio) {
                CollectionData data = new CollectionData();
                data.setRatio(ratio);
                return isFire(data);
            }
        };
        // 10 < 50 fires; 90 is not less than 50 and does not.
        assertTrue(item.fires(10));
        assertFalse(item.fires(90));
        // Changing the operator on the item itself changes the comparison later calls use: with
        // EQUAL, 50 equals the threshold 50.0 and fires.
        item.setOperator(OperatorEnum.EQUAL);
        assertTrue(item.fires(50));
        assertFalse(item.fires(90));
    }

    @Test
    void cpuIsCollectedByTheSchedulerShownInTheChartAndAlarmsPastTheThreshold() throws Exception {
        JSONObject all = form("/sword/monitor/collectionConfig/getAllCollectionConfig", Map.of()).getJSONObject("model");
        assertEquals("success", all.getString("status"));
        // Seven collection items are configured in the seeded data.
        assertEquals(7, all.getJSONArray("data").size());
        // Turns collection on globally with freq 60, then reads it back.
        assertEquals("success", form("/sword/monitor/collectionConfig/setCollectionGlobalSetting", Map.of("enable", "Y", "freq", "60"))
                .getJSONObject("model").getString("status"));
        JSONObject global = form("/sword/monitor/collectionConfig/getCollectionGlobalSetting", Map.of()).getJSONObject("model");
        assertEquals("Y", global.getString("enable"));
        assertEquals(60, global.getIntValue("freq"));

        // alarm when the CPU ratio is above -1 (always): in the log, by mail and by SMS
        long from = System.currentTimeMillis() - 1000;
        Map<String, String> alarm = new HashMap<String, String>();
        // BIG with threshold -1: any CPU ratio of 0 or more is above -1, so the first collection
        // raises the alarm.
        alarm.put("alarmSetting", "{\"itemname\":\"CPUSYSTEMRATIO\",\"enable\":\"Y\",\"operator\":\"BIG\",\"threshold\":-1}");
        alarm.put("oldWayAndTarget", "{\"LOG\":[]}");
        // Old ways hold only LOG; the new ways add MAIL and SMS, each with one target.
        alarm.put("newWayAndTarget", "{\"LOG\":[],\"MAIL\":[{\"target\":\"swordadmin@localhost\"}],\"SMS\":[{\"target\":\"13800000000\"}]}");
        assertEquals("success", form("/sword/monitor/collectionConfig/saveAlarm", alarm).getJSONObject("model").getString("status"));
        // Checks what saveAlarm stored: ways left-joined to their targets for the CPU item.
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                java.sql.ResultSet rs = st.executeQuery("select distinct w.way, t.target from monitor_alarm_way w left join monitor_alarm_target t"
                        + " on t.alarm_way_uuid = w.uuid where w.itemname = 'CPUSYSTEMRATIO' order by w.way")) {
            StringBuilder ways = new StringBuilder();
            while (rs.next())
                ways.append(rs.getString(1)).append('=').append(rs.getString(2)).append(' ');
            // LOG has no target row, so the left join gives null; ways come out sorted LOG, MAIL,
            // SMS, and the loop leaves a trailing space.
            assertEquals("LOG=null MAIL=swordadmin@localhost SMS=13800000000 ", ways.toString());
        }

        // collect the CPU every second: the scheduler runs /collectionService/collectCpuRatio
        JSONObject started = form("/sword/monitor/collectionConfig/setCollectionSetting", Map.of("name", "CPUSYSTEMRATIO", "enable", "Y", "freq", "1"))
                .getJSONObject("model");
        assertEquals("success", started.getString("status"));
        // The finally block stops the job even when an assertion inside fails.
        try {
            // Polls until the chart service answers success, i.e. until at least one collection
            // has run.
            JSONObject cpu = eventually(() -> {
                JSONObject data = form("/sword/monitor/currentDataDisplay/getCpuData", Map.of()).getJSONObject("model");
                return "success".equals(data.getString("status")) ? data.getJSONObject("data") : null;
            });
            assertTrue(cpu.getDoubleValue("cpuRatio") >= 0, cpu.toJSONString());
            Map<String, String> query = new HashMap<String, String>();
            query.put("searchStartTime", SwordDateUtils.parseString(from));
            query.put("searchEndTime", SwordDateUtils.parseString(System.currentTimeMillis() + 60000));
            query.put("targetServer", "1");
            // The first alarm whose message starts with the CPU prefix; entries raised before from
            // are outside the window.
            JSONObject raised = eventually(() -> (JSONObject) form("/sword/monitor/alarmLogMonitor/searchAlarmLog", query).getJSONArray("model").stream()
                    .filter(a -> ((JSONObject) a).getString("msg").startsWith("Cpu使用率为")).findFirst().orElse(null));
            // The threshold -1 is formatted as the double -1.0 in the message ending.
            assertTrue(raised.getString("msg").endsWith("，大于阈值-1.0%"), raised.getString("msg"));
            // the mail and SMS alarm events keep their alarms in the collections SwordAlarmMail and SwordAlarmSms
            try (com.mongodb.MongoClient mongo = new com.mongodb.MongoClient("127.0.0.1", 27017)) {
                for (String collection : new String[] { "SwordAlarmMail", "SwordAlarmSms" }) {
                    // Each collection is polled separately, because the mail and SMS events store
                    // their alarms later.
                    org.bson.Document sent = eventually(() -> mongo.getDatabase("sword").getCollection(collection)
                            .find(new org.bson.Document("time", new org.bson.Document("$gte", from))).first());
                    assertTrue(sent.getString("msg").startsWith("Cpu使用率为"), collection);
                }
            }
        } finally {
            // stopping names the running job (the page sends the setting it read)
            String scheduleId;
            try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                    java.sql.ResultSet rs = st.executeQuery("select schedule_id from monitor_collection_setting where name = 'CPUSYSTEMRATIO'")) {
                assertTrue(rs.next());
                scheduleId = rs.getString(1);
            }
            // An empty or null id means the job was never registered and could not be stopped by
            // name.
            assertFalse(scheduleId == null || scheduleId.isEmpty());
            // Posts the setting back with enable "N" and the stored scheduleId, as the page would.
            assertEquals("success", form("/sword/monitor/collectionConfig/setCollectionSetting",
                    Map.of("name", "CPUSYSTEMRATIO", "enable", "N", "freq", "1", "scheduleId", scheduleId)).getJSONObject("model").getString("status"));
        }
        // After stopping, the row is disabled and its schedule_id is emptied to "".
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                java.sql.ResultSet rs = st.executeQuery("select enable, schedule_id from monitor_collection_setting where name = 'CPUSYSTEMRATIO'")) {
            assertTrue(rs.next());
            assertEquals("N", rs.getString(1));
            assertEquals("", rs.getString(2));
        }
    }

    @Test
    void serverMonitorReadsThePlatformAndTheServerFigures() throws Exception {
        // Platform figures come from this running JVM and its configuration file.
        JSONObject platform = form("/sword/monitor/servermonitor/getInfoFromSwordPlatFormFront", Map.of()).getJSONObject("model");
        assertEquals("success", platform.getString("status"));
        JSONObject figures = platform.getJSONObject("data");
        assertEquals("Develop Mode", figures.getString("serverMode"));
        assertEquals("sword02", figures.getString("serverName"));
        assertEquals("node01", figures.getString("serverNodeName"));
        // The pid equals this test JVM's, since the web application runs in-process.
        assertEquals(String.valueOf(ProcessHandle.current().pid()), figures.getString("jvmPid"));
        assertTrue(figures.getString("swordConfigFile").endsWith("sword.xml"), figures.getString("swordConfigFile"));

        // the server's figures come over HTTP (basic auth) from the Tomcat manager's addresses on this Jetty
        assertEquals(401, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base.replace("/sword-web", "/manager/status?XML=true"))).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
        JSONObject engine = form("/sword/monitor/servermonitor/getFromTomcatFront", Map.of()).getJSONObject("model");
        assertEquals("success", engine.getString("status"), engine.toJSONString());
        JSONObject threads = engine.getJSONObject("data");
        // At least one thread is busy, the one serving this request.
        assertTrue(threads.getIntValue("currentThreadsBusy") >= 1, threads.toJSONString());
        // The thread pool's maximum has to be at least its current thread count.
        assertTrue(threads.getIntValue("maxThreads") >= threads.getIntValue("currentThreadCount"));
        // The request count is above 0; earlier requests to the web application are counted by the
        // StatisticsHandler.
        assertTrue(threads.getIntValue("requestCount") > 0);
        assertTrue(Double.parseDouble(threads.getString("max")) > 0);
        JSONObject info = form("/sword/monitor/servermonitor/getFromStaticInfoFront", Map.of()).getJSONObject("model");
        assertEquals("success", info.getString("status"));
        // Same JVM, so the reported OS name equals the os.name property here.
        assertEquals(System.getProperty("os.name"), info.getJSONObject("data").getString("OS Name"));
        // The field named "Tomcat Version" reports the server actually running, which is Jetty.
        assertTrue(info.getJSONObject("data").getString("Tomcat Version").startsWith("Jetty"), info.toJSONString());
    }

    /** Asks until the answer is not null (the NoSQL store is written asynchronously), at most 10 s. */
    private static <T> T eventually(Callable<T> call) throws Exception {
        // 100 tries with 100 ms pauses give the 10 s, plus the time the calls take; the first
        // non-null answer is returned at once.
        for (int i = 0; i < 100; i++) {
            T result = call.call();
            if (result != null)
                return result;
            Thread.sleep(100);
        }
        // fail throws, so the return never completes; its generic result lets it stand as the T
        // return.
        return fail("no answer in 10 s");
    }

    /** Posts the form as the logged-in administrator and reads the JSON answer. */
    private static JSONObject form(String path, Map<String, String> form) throws Exception {
        // Prefixes base to the path and sends the form through the admin client.
        return WebAppTests.form(admin, base + path, form);
    }
}
