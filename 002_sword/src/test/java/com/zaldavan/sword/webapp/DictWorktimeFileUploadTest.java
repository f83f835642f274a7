/*
 * Drives the dictionary, work-time calendar and chunked file-upload services end to end, mostly
 * over HTTP. The start method loads the seed scripts, unlocks the administrator, clears this
 * test's dictionary rows and every calendar table, then starts Jetty on a free loopback port and
 * logs in one administrator client. Every test posts forms through form, which returns the parsed
 * JSON answer, and checks that answer, or the Java APIs (DictAPI, WorktimeUtil, UploadUtil,
 * SwordServiceUtils) running in the same JVM, or the database read directly over JDBC. The server,
 * base URL and admin client are static, set once before any test runs and shared by all of them.
 * Dictionary rows are marked by ids starting with d1, which start deletes again on the next run.
 */
package com.zaldavan.sword.webapp;

import static com.zaldavan.sword.webapp.WebAppTests.DB;
import static com.zaldavan.sword.webapp.WebAppTests.load;
import static com.zaldavan.sword.webapp.WebAppTests.stringOf;
import static com.zaldavan.sword.webapp.WebAppTests.update;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.dict.api.DictAPI;
import com.zaldavan.sword.common.dict.model.vo.PdWebDictionaryVO;
import com.zaldavan.sword.common.worktime.util.WorktimeUtil;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.web.request.SwordDefaultRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.joda.time.LocalDateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dictionary (/sys/dict/*, DictAPI), the work-time calendar (/worktime/*, WorktimeUtil) and the chunked file upload
 * and download (controllers sword-room-fileUpload / sword-room-fileDownload, /sword-room/fileupload/*), over HTTP as the
 * seeded administrator, through the real web.xml in an embedded Jetty 9.4.
 */
class DictWorktimeFileUploadTest {

    /**
     * Shared by every test; started in start and stopped in stop.
     */
    static Server server;
    /**
     * Root URL of the started server; each helper prefixes it to the path it is given.
     */
    static String base;
    /**
     * Client already logged in as the seeded administrator; its cookies carry that session into
     * every request the tests send through form and uploadChunk.
     */
    static HttpClient admin;

    @BeforeAll
    static void start() throws Exception {
        // The seed scripts run first, so the updates and deletes after them act on seeded tables;
        // the administrator is unlocked so that the log-in at the end of start does not fail on an
        // account locked by earlier runs.
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            load(c, "/sword-web.sql");
            load(c, "/sword-web-dict-worktime-fileupload.sql");
            update(c, "update org_certification set locked = 0, login_fail_num = 0 where user_uuid = 'swordadmin'");
            // this test's rows: dictionary items d1*, the whole calendar (one calendar per database)
            update(c, "delete from pd_web_dictionary where id like 'd1%'");
            // The calendar is global, so all six tables are emptied rather than filtered; leftover
            // periods, holidays or assigned days would change getWorkhour's list and every
            // worktime sum below.
            for (String table : new String[] { "pd_wk_workhour", "pd_wk_weekend", "pd_wk_holiday", "pd_wk_holiday_day", "pd_wk_assign", "pd_wk_assign_day" })
                update(c, "delete from " + table);
        }
        // Port 0 asks for any free port on the loopback address, so the base URL is taken from
        // WebAppTests.start rather than fixed in the test.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = WebAppTests.webapp();
        server.setHandler(webapp);
        base = WebAppTests.start(server, webapp);
        // The administrator client can only log in once the server answers at base.
        admin = WebAppTests.admin(base);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops Jetty; dictionary rows stay in the database until the next start deletes them.
        server.stop();
    }

    /**
     * Builds a four-item tree, d1root with children d1a and d1b and the grandchild d1a1
     * (codeSequence 0 to 3), runs each query form against it and then deletes part of it; later
     * steps depend on the earlier saves, so the order must stay.
     */
    @Test
    void dictionaryTreeIsSavedValidatedQueriedAndDeleted() throws Exception {
        saveDict("d1root", "ROOT", "d1tree", "d1 tree", 0, "root item");
        saveDict("d1a", "d1root", "A", "A & <B>", 1, "first");
        saveDict("d1b", "d1root", "B", "B", 2, "second");
        saveDict("d1a1", "d1a", "A1", "A1", 3, "under A");

        // the tree read back by its root code, in code order; names were escaped; parents are no leaves any more (the root is one)
        JSONObject tree = form("/sword/sys/dict/queryDictTreeByRootCode", Map.of("rootCode", "d1root", "dictType", "tree")).getJSONObject("model");
        // (the service sets only the data: success stays false)
        JSONArray items = tree.getJSONArray("data");
        // Children come in codeSequence order 1, 2, 3, so the grandchild d1a1 follows d1b although
        // it sits under d1a; the root (sequence 0) is not part of data.
        assertEquals(List.of("d1a", "d1b", "d1a1"), ids(items));
        assertEquals("A &amp; &lt;B&gt;", items.getJSONObject(0).getString("name"));
        // Every item was saved with isLeaf 1, so the 0 read back for the root shows that adding
        // children changed the stored flag.
        assertEquals(0, form("/sword/sys/dict/queryDictItemById", Map.of("id", "d1root")).getJSONObject("model").getJSONObject("data").getIntValue("isLeaf"));
        // Expected [0, 1, 1]: d1a has d1a1 below it, while d1b and d1a1 have nothing below them.
        assertEquals(List.of(0, 1, 1), items.stream().map(i -> ((JSONObject) i).getIntValue("isLeaf")).collect(Collectors.toList()));
        // the same tree through the Java API
        List<PdWebDictionaryVO> vos = DictAPI.queryDictTreeByRootCode("tree", "d1root");
        // DictAPI runs in this JVM against the same database, so it sees the rows saved over HTTP;
        // its arguments come as type first, then root code.
        assertEquals(List.of("d1a", "d1b", "d1a1"), vos.stream().map(PdWebDictionaryVO::getId).collect(Collectors.toList()));

        // one item with its creator's name
        JSONObject item = form("/sword/sys/dict/queryDictItemById", Map.of("id", "d1a")).getJSONObject("model").getJSONObject("data");
        // The creator is the uuid of the administrator who saved the item, and creatorName is the
        // display name the seed gives that user.
        assertEquals("系统管理员", item.getString("creatorName"));
        assertEquals("swordadmin", item.getString("creator"));
        // saveDict sends no create time, so this value is filled in on the server side.
        assertNotNull(item.getString("createTime"));

        // validation: a code taken under the same parent, a classification taken by a root
        assertFalse(form("/sword/sys/dict/validateDictItem", Map.of("parentId", "d1root", "dictCode", "A")).getBooleanValue("model"));
        // With id d1a the only match is the item itself, which the check allows, so an item can be
        // saved again under its own code.
        assertTrue(form("/sword/sys/dict/validateDictItem", Map.of("parentId", "d1root", "dictCode", "A", "id", "d1a")).getBooleanValue("model"));
        assertTrue(form("/sword/sys/dict/validateDictItem", Map.of("parentId", "d1root", "dictCode", "Z")).getBooleanValue("model"));
        // The root already uses d1class, so another root may not take it; an unused classification
        // passes.
        assertFalse(form("/sword/sys/dict/validateDictClassification", Map.of("dictClassification", "d1class")).getBooleanValue("model"));
        assertTrue(form("/sword/sys/dict/validateDictClassification", Map.of("dictClassification", "d1other")).getBooleanValue("model"));

        // lists by parent, by id, from the root by code
        assertEquals(List.of("d1a", "d1b"), ids(form("/sword/sys/dict/querySubDictList", Map.of("parentId", "d1root")).getJSONObject("model").getJSONArray("data")));
        // The item named by uuid comes first, then what lies below it.
        assertEquals(List.of("d1a", "d1a1"), ids(form("/sword/sys/dict/queryCurAndSubDictList", Map.of("uuid", "d1a")).getJSONObject("model").getJSONArray("data")));
        // With queryAllTree the whole tree comes back; only the root's first place is asserted, so
        // the rest is sorted before comparing.
        List<String> whole = ids(form("/sword/sys/dict/queryFromRootByCode", Map.of("code", "d1tree", "queryAllTree", "true")).getJSONObject("model").getJSONArray("data"));
        assertEquals("d1root", whole.get(0));
        assertEquals(List.of("d1a", "d1a1", "d1b"), whole.subList(1, whole.size()).stream().sorted().collect(Collectors.toList()));
        // Without queryAllTree only the root and its direct children come back, in code order.
        assertEquals(List.of("d1root", "d1a", "d1b"),
                ids(form("/sword/sys/dict/queryFromRootByCode", Map.of("code", "d1tree")).getJSONObject("model").getJSONArray("data")));

        // by classification and code
        JSONObject byClass = form("/sword/sys/dict/queryByClassifications", Map.of("classifications", "d1class")).getJSONObject("model").getJSONObject("data");
        // All four saved items share d1class, so the map entry keyed by that classification holds
        // four.
        assertEquals(4, byClass.getJSONArray("d1class").size());
        // A code is looked up within a classification; B occurs once in d1class.
        assertEquals("d1b", form("/sword/sys/dict/queryByCode", Map.of("dictClassification", "d1class", "selfCode", "B")).getJSONObject("model")
                .getJSONObject("data").getString("id"));
        // queryChildren adds the items below A after it, turning the single answer into a list.
        assertEquals(List.of("d1a", "d1a1"), ids(form("/sword/sys/dict/queryByCode", Map.of("dictClassification", "d1class", "selfCode", "A",
                "queryChildren", "true")).getJSONObject("model").getJSONArray("data")));
        // codeArray is comma-separated; the answer maps each requested code to its item.
        JSONObject byCodes = form("/sword/sys/dict/queryByCodes", Map.of("dictClassification", "d1class", "codeArray", "A,B")).getJSONObject("model").getJSONObject("data");
        assertEquals("d1a", byCodes.getJSONObject("A").getString("id"));
        assertEquals("d1b", byCodes.getJSONObject("B").getString("id"));
        assertEquals("d1a1", DictAPI.queryByCode("d1class", "A1").getId());
        // by code and remarks, by code under a parent
        assertEquals("d1a", DictAPI.queryByCodeAndRemarks("d1class", "A", "first").getId());
        // A with remarks second matches nothing, because d1a's remarks are first, so the service
        // answers its empty-result message instead of data.
        assertEquals("查询结果为空！", form("/sword/sys/dict/queryByCodeAndRemarks", Map.of("dictClassification", "d1class", "selfCode", "A",
                "remarks", "second")).getJSONObject("model").getString("message"));
        // The parent is named by its code d1tree, not its id; B sits directly under it.
        assertEquals("d1b", DictAPI.queryByCodeAndParent("d1class", "d1tree", "B").getId());
        // A1 exists in d1class but under d1a, not under the item coded d1tree, so nothing is found
        // and null comes back.
        assertNull(DictAPI.queryByCodeAndParent("d1class", "d1tree", "A1"));

        // a branch is kept, a leaf goes; its parent is a leaf again
        assertTrue(form("/sword/sys/dict/deleteDictItems", Map.of("ids", "d1a,d1a1", "parentId", "d1a", "dictType", "tree")).getJSONObject("model").getBooleanValue("success"));
        JSONArray left = form("/sword/sys/dict/queryDictTreeByRootCode", Map.of("rootCode", "d1root")).getJSONObject("model").getJSONArray("data");
        assertEquals(List.of("d1a", "d1b"), ids(left));
        assertEquals(1, left.getJSONObject(0).getIntValue("isLeaf"));
    }

    @Test
    void holidaysWeekendsAndAssignedDaysMakeTheWorkingTime() throws Exception {
        // Two periods, 09:00 to 12:00 and 13:00 to 18:00, give 3 h + 5 h = 8 h on a full working
        // day; every worktime sum below is built from them.
        saveWorkhour("09:00", "12:00");
        saveWorkhour("13:00", "18:00");
        // The periods come back ordered by begin time; the list is kept to delete the first one at
        // the end.
        JSONArray hours = form("/sword/worktime/getWorkhour", Map.of()).getJSONArray("model");
        assertEquals(List.of("09:00", "13:00"), hours.stream().map(h -> ((JSONObject) h).getString("beginTime")).collect(Collectors.toList()));
        // Weekend days 6 and 7; in the traces below they leave out Saturday and Sunday.
        assertTrue(form("/sword/worktime/saveWeekend", Map.of("weekend", "6,7")).getJSONObject("model").getBooleanValue("success"));
        assertEquals("6,7", form("/sword/worktime/getWeekend", Map.of()).getJSONObject("model").getString("weekend"));
        // National Day 2026: Thursday 1 and Friday 2 October
        assertTrue(form("/sword/worktime/saveHoliday", Map.of("holidayYear", "2026", "holidayDate", "2026-10-01,2026-10-02")).getJSONObject("model")
                .getBooleanValue("success"));
        assertEquals("2026-10-01,2026-10-02", form("/sword/worktime/getHolidayByYear", Map.of("year", "2026")).getJSONArray("model").getJSONObject(0)
                .getString("holidayDate"));
        // which of these dates is a holiday
        Map<String, String> dates = new LinkedHashMap<String, String>();
        // Keys of the form String[n] carry the list of dates; the LinkedHashMap keeps them in
        // index order in the posted form.
        dates.put("String[0]", "2026-09-30");
        dates.put("String[1]", "2026-10-01");
        JSONArray holidayDays = form("/sword/worktime/getHolidayDayByDate", dates).getJSONArray("model");
        // Only 1 October is a holiday; 30 September is an ordinary Wednesday, so exactly one row
        // comes back.
        assertEquals(1, holidayDays.size(), holidayDays.toJSONString());
        assertEquals("2026-10-01", holidayDays.getJSONObject(0).getString("dayDate"));
        // Saturday 10 October is a working day from 09:00 to 11:00
        Map<String, String> assign = new LinkedHashMap<String, String>();
        assign.put("assignName", "d1 make-up day");
        assign.put("assignDate", "2026-10-10");
        assign.put("assignWeekend", "n");
        // This Saturday counts 09:00 to 11:00, 2 h, as the third trace below shows.
        assign.put("assignTime", "09:00-11:00");
        assertTrue(form("/sword/worktime/saveAssign", assign).getJSONObject("model").getBooleanValue("success"));
        assertEquals("d1 make-up day", form("/sword/worktime/getAssign", Map.of()).getJSONArray("model").getJSONObject(0).getString("assignName"));

        // Friday 15:00 .. Monday 10:30 across a weekend: 3 h on Friday, 1.5 h on Monday
        assertEquals((3 * 60 + 90) * 60, worktime(new LocalDateTime(2026, 9, 25, 15, 0), new LocalDateTime(2026, 9, 28, 10, 30)));
        // Wednesday 30 September 10:00 .. Monday 5 October 10:00: 7 h on Wednesday, the holidays and the weekend none, 1 h on Monday
        assertEquals((7 + 1) * 3600, worktime(new LocalDateTime(2026, 9, 30, 10, 0), new LocalDateTime(2026, 10, 5, 10, 0)));
        // Friday 9 October 17:00 .. Monday 12 October 09:30: 1 h + the assigned Saturday's 2 h + 0.5 h
        assertEquals((60 + 120 + 30) * 60, worktime(new LocalDateTime(2026, 10, 9, 17, 0), new LocalDateTime(2026, 10, 12, 9, 30)));

        // deleted again: the holiday with its days, the assigned day with its days, a working period
        String holidayId = form("/sword/worktime/getHolidayByYear", Map.of("year", "2026")).getJSONArray("model").getJSONObject(0).getString("id");
        assertTrue(form("/sword/worktime/deleteHoliday", Map.of("ids", holidayId)).getJSONObject("model").getBooleanValue("success"));
        // The same two dates now match no holiday day, so the per-day rows went with the holiday.
        assertEquals(0, form("/sword/worktime/getHolidayDayByDate", dates).getJSONArray("model").size());
        String assignId = form("/sword/worktime/getAssign", Map.of()).getJSONArray("model").getJSONObject(0).getString("id");
        assertTrue(form("/sword/worktime/deleteAssign", Map.of("ids", assignId)).getJSONObject("model").getBooleanValue("success"));
        // Same interval as before, now without the Saturday: 60 + 30 min = 5400 s.
        assertEquals((60 + 30) * 60, worktime(new LocalDateTime(2026, 10, 9, 17, 0), new LocalDateTime(2026, 10, 12, 9, 30)));
        // Deletes the 09:00 period, the first by begin time, so one period remains.
        assertTrue(form("/sword/worktime/deleteWorkhour", Map.of("ids", hours.getJSONObject(0).getString("id"))).getJSONObject("model").getBooleanValue("success"));
        assertEquals(1, form("/sword/worktime/getWorkhour", Map.of()).getJSONArray("model").size());
    }

    @Test
    void fileIsUploadedInTwoChunksListedDownloadedAndDeleted() throws Exception {
        // 3000 random bytes with a chunk size of 2048 make two chunks: chunk 0 holds bytes 0 to
        // 2047, chunk 1 the remaining 952 bytes (2048 to 2999).
        byte[] content = new byte[3000];
        new Random().nextBytes(content);
        // The lowercase hex MD5 of the content is the upload's id throughout: chunk rows, the file
        // row, getFilesByIds, the download and delFile.
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
        int chunkSize = 2048;

        // The same announcement is posted again after each step; beforeSendFile answers the
        // upload's state for this md5, going newUpload, partUpload, completed.
        Map<String, String> before = new LinkedHashMap<String, String>();
        before.put("md5", md5);
        before.put("fileFullName", "d1 report.bin");
        before.put("fileSize", String.valueOf(content.length));
        before.put("fileMiddleDir", "d1/");
        JSONObject prepared = form("/sword/sword-room/fileupload/beforeSendFile", before).getJSONObject("model");
        assertEquals("newUpload", prepared.getString("status"), prepared.toJSONString());
        String filePath = prepared.getJSONObject("data").getJSONObject("file").getString("filePath");
        // The fileMiddleDir d1/ follows the base directory the stored path starts with.
        assertTrue(filePath.startsWith("/tmp/sword-web-fileupload/d1/"), filePath);

        // the second chunk first: each is written at chunk * chunkSize
        assertEquals(200, uploadChunk(md5, 1, chunkSize, slice(content, chunkSize, content.length)).statusCode());
        // Asked again, the same md5 reports partUpload with the chunks already received, here only
        // chunk 1.
        JSONObject part = form("/sword/sword-room/fileupload/beforeSendFile", before).getJSONObject("model");
        assertEquals("partUpload", part.getString("status"));
        assertEquals(1, part.getJSONObject("data").getJSONArray("chunks").getJSONObject(0).getIntValue("chunk"));
        assertEquals(200, uploadChunk(md5, 0, chunkSize, slice(content, 0, chunkSize)).statusCode());
        // With both chunks written the file on disk equals the content byte for byte, before
        // afterSendFile is called.
        assertArrayEquals(content, Files.readAllBytes(Path.of(filePath)));

        // completed: the chunk rows go, the file is referenced once
        assertTrue(form("/sword/sword-room/fileupload/afterSendFile", Map.of("md5", md5)).getJSONObject("model").getBooleanValue("success"));
        assertEquals("completed", form("/sword/sword-room/fileupload/beforeSendFile", before).getJSONObject("model").getString("status"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            // stringOf answers text, so the count is compared with the string 0.
            assertEquals("0", stringOf(c, "select count(*) from pd_web_fileupload_chunk where md5 = ?", md5));
            assertEquals("1", stringOf(c, "select reference_num from pd_web_fileupload where id = ?", md5));
        }

        // listed by ids
        JSONArray listed = form("/sword/sword-room/fileupload/getFilesByIds", Map.of("ids", md5 + ";nosuchfile")).getJSONArray("model");
        assertEquals(1, listed.size());
        assertEquals(md5, listed.getJSONObject(0).getString("swordFileId"));
        assertEquals("d1 report.bin", listed.getJSONObject(0).getString("name"));
        // size is the byte count as text.
        assertEquals("3000", listed.getJSONObject(0).getString("size"));

        // downloaded byte-identical, under its name
        HttpResponse<byte[]> download = admin.send(get("/sword/sword-room-fileDownload?SwordControllerName=sword-room-fileDownload&id=" + md5).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, download.statusCode());
        // The space in the file name arrives encoded as a plus sign.
        assertEquals("attachment;filename=d1+report.bin", download.headers().firstValue("Content-Disposition").orElse(""));
        assertArrayEquals(content, download.body());

        // deleted: the last reference takes the file and its row
        JSONObject deleted = form("/sword/sword-room/fileupload/delFile", Map.of("id", md5)).getJSONObject("model");
        assertTrue(deleted.getBooleanValue("success"), deleted.toJSONString());
        assertFalse(Files.exists(Path.of(filePath)));
        assertEquals(0, form("/sword/sword-room/fileupload/getFilesByIds", Map.of("ids", md5)).getJSONArray("model").size());
    }

    @Test
    void eachUploadIsStoredInItsOwnFileUnderTheBaseDir() throws Exception {
        // Creates the base directory if absent so Files.list works on a fresh machine, then takes
        // a snapshot; files already there are neither read nor deleted.
        Path dir = Files.createDirectories(Path.of("/tmp/sword-web-fileupload/"));
        List<Path> before = Files.list(dir).collect(Collectors.toList());
        for (String content : new String[] { "d1 first", "d1 second" }) {
            // Every call on this Part proxy answers a new ByteArrayInputStream over the content,
            // and every call on the request proxy below answers this Part.
            Part part = (Part) Proxy.newProxyInstance(Part.class.getClassLoader(), new Class<?>[] { Part.class },
                    (p, m, a) -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
            // Called in this JVM, not over HTTP, through the service path /test/web/upload, once
            // per content.
            SwordServiceUtils.callService("/test/web/upload", new SwordDefaultRequest(), Proxy.newProxyInstance(Part.class.getClassLoader(),
                    new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> part));
        }
        List<String> stored = new ArrayList<String>();
        // Only files absent from the snapshot belong to this test; each is read and then deleted
        // so a rerun starts from the same directory.
        for (Path file : Files.list(dir).filter(f -> !before.contains(f)).collect(Collectors.toList())) {
            stored.add(Files.readString(file));
            Files.delete(file);
        }
        // Directory listing order is not fixed, so the contents are sorted first; two files with
        // distinct contents show the second upload did not overwrite the first.
        Collections.sort(stored);
        assertEquals(List.of("d1 first", "d1 second"), stored);
    }

    @Test
    void chunkWithAnUnknownMd5IsRefused() throws Exception {
        // Two letters plus 30 hex digits make a 32-character id shaped like an MD5 that
        // beforeSendFile never announced.
        String md5 = "d1" + HexFormat.of().formatHex(new byte[15]);
        // The controller still answers 200; the refusal shows only in the database below.
        assertEquals(200, uploadChunk(md5, 0, 2048, "not announced".getBytes(StandardCharsets.UTF_8)).statusCode());
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals("0", stringOf(c, "select count(*) from pd_web_fileupload_chunk where md5 = ?", md5));
            assertEquals("0", stringOf(c, "select count(*) from pd_web_fileupload where id = ?", md5));
        }
    }

    @Test
    void uploaderListenerStartsThe008Engine() throws Exception {
        // web.xml's UploaderListener started 008's UploadManager (fileupload.properties); its history answers no path for an unknown id
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "File_Upload_Manager".equals(t.getName()) && t.isAlive()));
        assertEquals("", UploadUtil.queryLocalFilePath("d1-no-such-fid"));
    }

    @Test
    void changeLogViewIsServed() throws Exception {
        // an Ajax request gets the service's answer
        HttpResponse<String> ajax = admin.send(get("/sword/changeLog").header("X-Requested-With", "XMLHttpRequest").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, ajax.statusCode());
        assertEquals("200", JSON.parseObject(ajax.body()).getString("status"), ajax.body());
        // a browser's request is forwarded to the view /WEB-INF/RELEASE/RELEASE.html
        HttpResponse<String> page = admin.send(get("/sword/changeLog").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<title>更新说明</title>"), page.body());
    }

    /**
     * isLeaf is sent as 1 for every item; the tree checks above show the flag read back as 0 on
     * items that got children.
     */
    private static void saveDict(String id, String parentId, String code, String name, int sequence, String remarks) throws Exception {
        Map<String, String> dict = new LinkedHashMap<String, String>();
        dict.put("id", id);
        dict.put("parentId", parentId);
        // the items of a tree name its root's id as their root code; the root itself has none
        if (!"ROOT".equals(parentId))
            dict.put("rootCode", "d1root");
        dict.put("code", code);
        dict.put("name", name);
        dict.put("codeSequence", String.valueOf(sequence));
        dict.put("dictClassification", "d1class");
        dict.put("dictType", "tree");
        dict.put("isAlive", "1");
        dict.put("isLeaf", "1");
        dict.put("remarks", remarks);
        // A failed save stops the test with the server's whole answer; success must also carry the
        // fixed success message.
        JSONObject saved = form("/sword/sys/dict/saveOrUpdateDictItem", dict).getJSONObject("model");
        assertTrue(saved.getBooleanValue("success"), saved.toJSONString());
        assertEquals("保存成功！", saved.getString("message"));
    }

    private static void saveWorkhour(String begin, String end) throws Exception {
        assertTrue(form("/sword/worktime/saveWorkhour", Map.of("beginTime", begin, "endTime", end)).getJSONObject("model").getBooleanValue("success"));
    }

    /**
     * Joda's toDate places the local date-time in the JVM's default time zone, so both ends become
     * epoch milliseconds in the same zone; the expected values show WorktimeUtil answers seconds.
     */
    private static int worktime(LocalDateTime start, LocalDateTime end) {
        return WorktimeUtil.getWorktime(start.toDate().getTime(), end.toDate().getTime());
    }

    private static List<String> ids(JSONArray items) {
        // Ids in the order the JSON array holds them, so the comparisons also check order.
        return items.stream().map(i -> ((JSONObject) i).getString("id")).collect(Collectors.toList());
    }

    /**
     * Copies content from index from up to, but not including, to; slice(content, 2048, 3000)
     * gives 952 bytes.
     */
    private static byte[] slice(byte[] content, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(content, from, part, 0, part.length);
        return part;
    }

    /** Posts one chunk as multipart/form-data to the controller sword-room-fileUpload. */
    private static HttpResponse<String> uploadChunk(String md5, int chunk, int chunkSize, byte[] data) throws Exception {
        // A fresh boundary per request; with the nanoTime suffix the random chunk bytes are
        // unlikely to contain it.
        String boundary = "d1boundary" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("SwordControllerName", "sword-room-fileUpload");
        fields.put("md5", md5);
        fields.put("chunk", String.valueOf(chunk));
        fields.put("chunkSize", String.valueOf(chunkSize));
        // The text fields go first, each as its own form-data section ending in CRLF.
        for (Map.Entry<String, String> field : fields.entrySet())
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        // The file part comes last, typed as octet-stream so its bytes are written unchanged after
        // the blank line.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"blob\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        // The CRLF before the closing boundary ends the data, and the trailing -- ends the
        // multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // get only builds the request for the path; POST sets the method and the body.
        return admin.send(get("/sword/sword-room-fileUpload").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpRequest.Builder get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path));
    }

    /** Posts the form as the administrator and reads the JSON answer. */
    private static JSONObject form(String path, Map<String, String> form) throws Exception {
        return WebAppTests.form(admin, base + path, form);
    }
}
