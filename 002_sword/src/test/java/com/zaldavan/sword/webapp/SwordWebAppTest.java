/*
 * Exercises the web application end to end over HTTP. start loads the shipped schema, starts Jetty
 * on a free loopback port with two test servlets beside the application, and stores the URL prefix
 * in base, which every request helper below builds on, so it must run before any test. Each test
 * begins with pd_web_pageinfo emptied by emptyTable. It then sends requests through the session
 * filter to SwordServlet and the services, either with a bare client or with the client that
 * loggedIn has logged in. Answers are read as status codes, headers, plain bodies or JSON parsed
 * with fastjson, and some results are also checked straight in the database.
 */
package com.zaldavan.sword.webapp;

import static com.zaldavan.sword.webapp.WebAppTests.DB;
import static com.zaldavan.sword.webapp.WebAppTests.client;
import static com.zaldavan.sword.webapp.WebAppTests.load;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.pageInfo.bean.PageInfoBean;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The web application in an embedded Jetty 9.4: its web.xml (src/main/webapp), SwordContextLoadListener and
 * SwordServlet found by Jetty's annotation scan of the 022_web classes, and the platform started from 002's sword.xml.
 */
class SwordWebAppTest {

    /**
     * Shared by all tests; it is built in start and stopped once in stop.
     */
    static Server server;
    /**
     * URL prefix of the running application, returned by WebAppTests.start; the Location check in
     * the first test shows that a redirect target is this prefix plus the servlet path.
     */
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // the schema that ships with the web application
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            // Runs before the server starts, so the tables are in place for the first request.
            load(c, "/sword-web.sql");
        }
        // Port 0 lets the system choose a free port, so the real address is known only once the
        // server runs, and it is then read back into base.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = WebAppTests.webapp();
        // Added to the context before it starts: /test-login gives the session that loggedIn
        // needs, and /test-view is the target that a service naming a view is forwarded to.
        webapp.addServlet(new ServletHolder(new TestServlets.Login()), "/test-login");
        webapp.addServlet(new ServletHolder(new TestServlets.View()), "/test-view");
        server.setHandler(webapp);
        base = WebAppTests.start(server, webapp);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @BeforeEach
    void emptyTable() throws Exception {
        // Deleting every row before each test gives the counts a known start: the first read finds
        // no model, one save leaves one row, and the paging test sees exactly its three rows.
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            st.execute("delete from pd_web_pageinfo");
        }
    }

    @Test
    void requestWithoutSessionIsTurnedAwayBySessionFilter() throws Exception {
        HttpClient client = client();
        HttpResponse<String> page = client.send(get("/sword/pageinfo/getPageInfo").build(), HttpResponse.BodyHandlers.ofString());
        // A plain request without a session is answered with a redirect, which the test sees as
        // 302 only because the client returns the response rather than following it.
        assertEquals(302, page.statusCode());
        assertEquals(base + "/sword/login", page.headers().firstValue("Location").orElse(null));
        // The same request marked as Ajax by X-Requested-With gets a JSON body with code 401
        // instead of a redirect.
        HttpResponse<String> ajax = client.send(get("/sword/pageinfo/getPageInfo").header("X-Requested-With", "XMLHttpRequest").build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals("{\"code\":\"401\"}", ajax.body());
        // the log-in page itself passes the filter and reaches SwordServlet
        HttpResponse<String> login = client.send(get("/sword/login").header("X-Requested-With", "XMLHttpRequest").build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(JSON.parseObject(login.body()).containsKey("status"), login.body());
    }

    @Test
    void savedPageSettingIsReadBack() throws Exception {
        HttpClient client = loggedIn();
        // With the table emptied, the read succeeds but carries no model.
        assertNull(json(client, "/sword/pageinfo/getPageInfo", Map.of()).get("model"));

        // Without a uuid the save inserts a row; the answer wraps the service's success flag and
        // message in model, with status 200 and an empty msg.
        JSONObject saved = json(client, "/sword/pageinfo/save", Map.of("systemName", "测试系统", "theme", "blue"));
        assertEquals("200", saved.getString("status"));
        assertEquals("", saved.getString("msg"));
        assertTrue(saved.getJSONObject("model").getBooleanValue("success"));
        assertEquals("操作成功", saved.getJSONObject("model").getString("message"));

        JSONObject read = json(client, "/sword/pageinfo/getPageInfo", Map.of());
        assertEquals("200", read.getString("status"));
        JSONObject model = read.getJSONObject("model");
        assertEquals("测试系统", model.getString("systemName"));
        assertEquals("blue", model.getString("theme"));
        String uuid = model.getString("uuid");
        // The new key is 32 lowercase hex characters with no dashes.
        assertTrue(uuid.matches("[0-9a-f]{32}"), uuid);

        // with its uuid the setting is updated in place
        json(client, "/sword/pageinfo/save", Map.of("uuid", uuid, "systemName", "测试系统", "theme", "green"));
        model = json(client, "/sword/pageinfo/getPageInfo", Map.of()).getJSONObject("model");
        assertEquals(uuid, model.getString("uuid"));
        assertEquals("green", model.getString("theme"));
        // A count of 1 proves the second save updated the row rather than adding one; with a
        // single row, max() simply returns its values.
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("select count(*), max(system_name), max(theme) from pd_web_pageinfo")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            assertEquals("测试系统", rs.getString(2));
            assertEquals("green", rs.getString(3));
        }
    }

    @Test
    void beanGivesTheSavedLoginBackgroundAndHomeLogo() throws Exception {
        // The save goes over HTTP while the bean is built directly in the test, so the assertions
        // hold only if the bean reads the row that the save stored.
        json(loggedIn(), "/sword/pageinfo/save", Map.of("systemName", "测试系统", "loginBgUrl", "bg.jpg", "homeLogoUrl", "logo.png"));
        PageInfoBean bean = new PageInfoBean();
        assertEquals("bg.jpg", bean.getLoginBgUrl());
        assertEquals("logo.png", bean.getHomeLogoUrl());
    }

    @Test
    void unknownServiceAnswersThePlatformError() throws Exception {
        JSONObject answer = json(loggedIn(), "/sword/no/such/service", Map.of());
        assertEquals("500", answer.getString("status"));
        // The platform error comes back as code and text joined by a colon, with status 500 and
        // model present but null.
        assertEquals("2000020001:Service /no/such/service not found", answer.getString("msg"));
        assertTrue(answer.containsKey("model"));
        assertNull(answer.get("model"));
    }

    @Test
    void requestDataReachesTheService() throws Exception {
        HttpClient client = loggedIn();
        // request parameter, URI parameter (last segment of a path ending in "/") and a List of VOs from the form's JSON
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("name", "x");
        form.put("PageInfo[0][systemName]", "a");
        form.put("PageInfo[1][systemName]", "b");
        form.put("PageInfo[1][theme]", "dark");
        // Trace: name gives the request parameter x, and the trailing segment abc after echo
        // becomes uriParameter. The indexed fields make two PageInfo entries: the first with
        // systemName a, the second with systemName b and theme dark.
        JSONObject echo = json(client, "/sword/test/web/echo/abc/", form);
        assertEquals("200", echo.getString("status"));
        assertEquals("x", echo.getString("name"));
        assertEquals("abc", echo.getString("uriParameter"));
        JSONArray list = echo.getJSONArray("model");
        assertEquals(2, list.size());
        assertEquals("a", list.getJSONObject(0).getString("systemName"));
        assertEquals("dark", list.getJSONObject(1).getString("theme"));
        // a VO from the form fields; the controller is named by header or parameter
        JSONObject vo = json(client, "/sword/test/web/vo", Map.of("systemName", "s", "theme", "t", "SwordControllerName", "DefaultSwordController"));
        assertEquals("s", vo.getJSONObject("model").getString("systemName"));
        assertEquals("t", vo.getJSONObject("model").getString("theme"));

        // paging: curPage, pageSize, field (camel case) and order
        for (String name : new String[] { "A", "B", "C" })
            json(client, "/sword/pageinfo/save", Map.of("systemName", name, "theme", "t"));
        // Trace: the three rows sorted by systemName descending are C, B, A. curPage 1 with
        // pageSize 2 takes C and B, curPage 2 takes A, and allDataCount stays 3 as the total over
        // all pages.
        JSONObject page = json(client, "/sword/test/web/pages", Map.of("curPage", "1", "pageSize", "2", "field", "systemName", "order", "desc"))
                .getJSONObject("model");
        assertEquals(3, page.getIntValue("allDataCount"));
        JSONArray rows = page.getJSONArray("curPageData");
        assertEquals(2, rows.size());
        assertEquals("C", rows.getJSONObject(0).getString("systemName"));
        assertEquals("B", rows.getJSONObject(1).getString("systemName"));
        page = json(client, "/sword/test/web/pages", Map.of("curPage", "2", "pageSize", "2", "field", "systemName", "order", "desc"))
                .getJSONObject("model");
        assertEquals("A", page.getJSONArray("curPageData").getJSONObject(0).getString("systemName"));
    }

    @Test
    void beanWithAMalformedNumberFailsTheCall() throws Exception {
        HttpClient client = loggedIn();
        // menuOrder "7" is turned into the number 7 in the Menu model; "seven" cannot be
        // converted, and that failure ends the whole call with status 500 and the conversion
        // message.
        assertEquals(7, json(client, "/sword/test/web/menu", Map.of("menuName", "m", "menuOrder", "7")).getJSONObject("model").getIntValue("menuOrder"));
        JSONObject answer = json(client, "/sword/test/web/menu", Map.of("menuName", "m", "menuOrder", "seven"));
        assertEquals("500", answer.getString("status"));
        assertEquals("前台json数字类型转化失败", answer.getString("msg"));
    }

    @Test
    void serviceNamingAViewIsForwardedUnlessAjax() throws Exception {
        HttpClient client = loggedIn();
        HttpResponse<String> view = client.send(post("/sword/test/web/view", Map.of("title", "hello")), HttpResponse.BodyHandlers.ofString());
        // The request is not Ajax, so it is forwarded to /test-view, which writes title and model
        // joined by a bar.
        assertEquals("hello|the model", view.body());
        // Marked as Ajax, the same service answers with JSON instead, and title here comes from
        // the query string of a GET rather than from a posted form.
        HttpResponse<String> ajax = client.send(HttpRequest.newBuilder(URI.create(base + "/sword/test/web/view?title=hello"))
                .header("X-Requested-With", "XMLHttpRequest").build(), HttpResponse.BodyHandlers.ofString());
        JSONObject answer = JSON.parseObject(ajax.body());
        assertEquals("the model", answer.getString("model"));
        assertEquals("hello", answer.getString("title"));
    }

    /**
     * Fetches /test-login with a new client and returns that client; later calls must go through
     * it to pass the session filter.
     */
    private static HttpClient loggedIn() throws Exception {
        HttpClient client = client();
        assertEquals("logged in", client.send(get("/test-login").build(), HttpResponse.BodyHandlers.ofString()).body());
        return client;
    }

    /**
     * Returns the builder rather than a request, so callers can add headers such as
     * X-Requested-With.
     */
    private static HttpRequest.Builder get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path));
    }

    private static HttpRequest post(String path, Map<String, String> form) {
        return WebAppTests.post(base + path, form);
    }

    /** Posts the form and reads the JSON answer. */
    private static JSONObject json(HttpClient client, String path, Map<String, String> form) throws Exception {
        return WebAppTests.form(client, base + path, form);
    }
}
