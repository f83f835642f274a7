package com.zaldavan.sword.webapp;

import static com.zaldavan.sword.webapp.WebAppTests.DB;
import static com.zaldavan.sword.webapp.WebAppTests.client;
import static com.zaldavan.sword.webapp.WebAppTests.load;
import static com.zaldavan.sword.webapp.WebAppTests.stringOf;
import static com.zaldavan.sword.webapp.WebAppTests.update;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lambdaworks.crypto.SCryptUtil;
import com.zaldavan.sword.common.login.base.ILoginSession;
import com.zaldavan.sword.common.login.security.LoginSession;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Log-in, log-out, the guards of /sword/* (FilterSession, FilterCSRF, FilterAuth), menus and shortcuts, over HTTP
 * through the real web.xml in an embedded Jetty 9.4, with the seeded administrator (swordadmin/swordadmin) and users
 * this test adds to org_user/org_certification.
 */
class LoginAuthMenuTest {

    static final String ADMIN = "swordadmin";
    /** users of this test: uuid = code */
    static final String USER = "l1user", OTHER = "l1other", LOCKED = "l1locked", PASSWORD = "secret1";
    /**
     * Shared by all tests; set once in start.
     */
    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // The seed script runs first; each test user is deleted before insertion so that every run
        // starts from an unlocked row with no failed log-ins.
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            load(c, "/sword-web.sql");
            // the administrator starts unlocked; the test users are (re)created with the password "secret1"
            st.execute("update org_certification set locked = 0, login_fail_num = 0 where user_uuid = 'swordadmin'");
            for (String user : new String[] { USER, OTHER, LOCKED }) {
                update(c, "delete from org_user where user_uuid = ?", user);
                update(c, "delete from org_certification where user_uuid = ?", user);
                update(c, "insert into org_user (user_uuid, user_code, user_name, sort) values (?, ?, ?, 0)", user, user, "Name of " + user);
                String salt = user + "salt";
                // The salt is the user code plus salt, stored next to the hash; the hash is scrypt
                // of salt + password + salt with N 16384, r 8 and p 1, which the successful
                // log-ins below accept.
                update(c, "insert into org_certification (user_uuid, password, salt, locked, login_fail_num) values (?, ?, ?, 0, 0)",
                        user, SCryptUtil.scrypt(salt + PASSWORD + salt, 16384, 8, 1), salt);
            }
        }
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = WebAppTests.webapp();
        // Added before the server starts, so the servlet runs in the web app's context and shares
        // its sessions.
        webapp.addServlet(new ServletHolder(new SessionSecrets()), "/test-secrets");
        server.setHandler(webapp);
        base = WebAppTests.start(server, webapp);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Resources, grants, menus and shortcuts the tests made go again, so that other tests' requests pass the filters. */
    @AfterEach
    void cleanUp() throws Exception {
        // Order matters: each grant table is cleared by a subquery on its parent table's l1 names,
        // so acl_res and pd_web_menu must still hold those rows and are cleared last.
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            update(c, "delete from acl_res_auth where res_id in (select res_id from acl_res where res_name like 'l1 %')");
            update(c, "delete from acl_res where res_name like 'l1 %'");
            update(c, "delete from pd_web_menu_auth where menu_id in (select menu_id from pd_web_menu where menu_name like 'l1 %')");
            // Shortcuts carry no l1 name, so they are found by their owners.
            update(c, "delete from pd_web_shortcut where shortcut_user_id in (?, ?)", USER, OTHER);
            update(c, "delete from pd_web_menu where menu_name like 'l1 %'");
        }
    }

    @Test
    void logInWithTheSeededAdministratorAndAWrongPasswordThenLogOut() throws Exception {
        // A fresh client has no cookies, so its first request opens a new session.
        HttpClient client = client();
        // the log-in page: a form for the controller "login"
        HttpResponse<String> page = send(client, get("/sword/login").build());
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<input type=\"hidden\" name=\"SwordControllerName\" value=\"login\">")
                && page.body().contains("name=\"password\"") && page.body().contains("name=\"code\""), page.body());
        // A wrong password for an existing user answers status 4, with a message that counts the
        // tries still left.
        JSONObject wrong = login(client, ADMIN, "wrong");
        assertFalse(wrong.getBooleanValue("success"));
        assertEquals("4", wrong.getString("status"));
        assertEquals("用户名或密码错误！\n 您还可以登录4次", wrong.getString("message"));
        // An unknown user answers status 3 instead.
        assertEquals("3", login(client, "nobody", "x").getString("status"));

        // The right password resets login_fail_num to 0, checked below, and answers the home
        // address as data.
        JSONObject ok = login(client, ADMIN, ADMIN);
        assertTrue(ok.getBooleanValue("success"), ok.toJSONString());
        assertEquals("登录成功", ok.getString("message"));
        assertEquals("/sword/home", ok.getString("data"));
        // the log-in cookie: the token id, then the remembered flags and user code under the log-in's RSA key
        HttpCookie cookie = cookie(client);
        // The first 32 characters of the n_ cookie are the token id, which is also the id of the
        // success-log row.
        String tokenId = cookie.getValue().substring(0, 32);
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals(0, intOf(c, "select login_fail_num from org_certification where user_uuid = 'swordadmin'"));
            assertEquals("swordadmin", stringOf(c, "select user_id from pd_web_login_success_log where id = ?", tokenId));
            assertNull(stringOf(c, "select logout_time from pd_web_login_success_log where id = ?", tokenId));
            // The key stored under the token id is two hex parts joined by a hyphen.
            assertTrue(stringOf(c, "select rsa_key from pd_web_login_key where id = ?", tokenId).matches("[0-9a-f]+-[0-9a-f]+"));
            // The latest error row for the administrator is the wrong password tried above, code
            // 4.
            assertEquals(4, intOf(c, "select error_code from pd_web_login_error_log where user_code = 'swordadmin' order by error_date desc limit 1"));
        }
        // the session holds the user: who am I, a service, the log-in log
        JSONObject me = form(client, "/sword/loginout", Map.of("SwordControllerName", "loginout", "opType", "2"));
        assertEquals("系统管理员", me.getString("data"));
        assertEquals("2", me.getString("status"));
        assertEquals("200", form(client, "/sword/pageinfo/getPageInfo", Map.of()).getString("status"));
        JSONObject logs = form(client, "/sword/login/log/getByCurrentUser", Map.of("curPage", "1", "pageSize", "50", "field", "loginTime", "order", "desc"))
                .getJSONObject("model");
        assertTrue(logs.getIntValue("allDataCount") > 0);
        assertTrue(logs.getJSONArray("curPageData").stream().anyMatch(l -> tokenId.equals(((JSONObject) l).getString("id"))), logs.toJSONString());
        // with no sort field and order the default order is kept
        assertTrue(form(client, "/sword/login/log/getByCurrentUser", Map.of("curPage", "1", "pageSize", "50")).getJSONObject("model").getIntValue("allDataCount") > 0);

        // the home views pass the filters: Ajax gets the service's answer, a browser the page with the user's name
        assertEquals("200", JSON.parseObject(ajax(client, "/sword/home").body()).getString("status"));
        assertTrue(send(client, get("/sword/home").build()).body().contains("<span id=\"user\">系统管理员</span>"));
        assertEquals("200", JSON.parseObject(ajax(client, "/sword/formContainer").body()).getString("status"));
        assertTrue(send(client, get("/sword/formContainer").build()).body().contains("<title>表单</title>"));

        // log out: the session ends, SesionListener writes the logout time
        JSONObject out = form(client, "/sword/loginout", Map.of("SwordControllerName", "loginout", "opType", "1"));
        assertTrue(out.getBooleanValue("success"));
        assertEquals("退出成功", out.getString("message"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertNotNull(stringOf(c, "select logout_time from pd_web_login_success_log where id = ?", tokenId));
        }
        // Without a session an Ajax request gets only a bare object with code 401.
        assertEquals("{\"code\":\"401\"}", ajax(client, "/sword/pageinfo/getPageInfo").body());
        // opType 2 on a session with no user answers empty data.
        assertEquals("", form(client, "/sword/loginout", Map.of("SwordControllerName", "loginout", "opType", "2")).getString("data"));

        // opType 0 answers the log-in page's address
        login(client, ADMIN, ADMIN);
        JSONObject out0 = form(client, "/sword/loginout", Map.of("SwordControllerName", "loginout", "opType", "0")).getJSONObject("model");
        assertEquals("/sword/login", out0.getString("data"));
        assertEquals("0", out0.getString("status"));
        assertEquals("{\"code\":\"401\"}", ajax(client, "/sword/pageinfo/getPageInfo").body());
    }

    @Test
    void tooManyWrongPasswordsLockTheAccount() throws Exception {
        HttpClient client = client();
        // Four wrong passwords: the count in the message follows left, going 4, 3, 2, 1.
        for (int left = 4; left > 0; left--)
            assertEquals("用户名或密码错误！\n 您还可以登录" + left + "次", login(client, LOCKED, "wrong").getString("message"));
        // The fifth wrong password locks the account, setting locked to 1 and login_fail_num to 5.
        assertEquals("登录错误超过允许错误次数，\n请于2小时后登录，或者与管理员联系", login(client, LOCKED, "wrong").getString("message"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals(1, intOf(c, "select locked from org_certification where user_uuid = ?", LOCKED));
            assertEquals(5, intOf(c, "select login_fail_num from org_certification where user_uuid = ?", LOCKED));
        }
        // now even the right password is refused (in another session too)
        JSONObject locked = login(client(), LOCKED, PASSWORD);
        assertFalse(locked.getBooleanValue("success"));
        assertEquals("5", locked.getString("status"));

        // this session has tried 5 times: from now on it needs the captcha
        assertEquals("7", login(client, LOCKED, PASSWORD).getString("status"));
        // The captcha is a PNG image: its first byte is 0x89, followed by the letters PNG.
        HttpResponse<byte[]> image = client.send(get("/sword/login/captcha?SwordControllerName=captcha").build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
        assertEquals((byte) 0x89, image.body()[0]);
        assertEquals("PNG", new String(image.body(), 1, 3, StandardCharsets.US_ASCII));
        // SessionSecrets reads the captcha this session now expects.
        String captcha = client.send(get("/test-secrets?captcha").build(), HttpResponse.BodyHandlers.ofString()).body();
        // A wrong captcha keeps status 7; the right one gets past the captcha and meets the lock,
        // status 5.
        assertEquals("7", login(client, LOCKED, PASSWORD, "wrong").getString("status"));
        assertEquals("5", login(client, LOCKED, PASSWORD, captcha).getString("status"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertTrue(intOf(c, "select count(*) from pd_web_login_error_log where user_code = ? and error_code = 7", LOCKED) > 0);
        }
        // the failures in the log-in log, with the user's name
        JSONArray fails = form(loggedIn(ADMIN, ADMIN), "/sword/login/log/getFail", Map.of("curPage", "1", "pageSize", "20", "field", "errorDate", "order", "desc"))
                .getJSONObject("model").getJSONArray("curPageData");
        JSONObject fail = (JSONObject) fails.stream().filter(f -> LOCKED.equals(((JSONObject) f).getString("userCode"))
                && ((JSONObject) f).getIntValue("errorCode") == 4).findFirst().orElseThrow();
        assertEquals("Name of " + LOCKED, fail.getString("userName"));
        assertEquals("127.0.0.1", fail.getString("ip"));
    }

    @Test
    void rememberedUserAndPasswordWithHyphensComeBackWholeOnTheLogInPage() throws Exception {
        // Both user and password contain hyphens; the rows written are the same kind start writes
        // for the other users.
        String user = "l1-dash", password = "se-cret1", salt = user + "salt";
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            update(c, "delete from org_user where user_uuid = ?", user);
            update(c, "delete from org_certification where user_uuid = ?", user);
            update(c, "insert into org_user (user_uuid, user_code, user_name, sort) values (?, ?, ?, 0)", user, user, "Name of " + user);
            update(c, "insert into org_certification (user_uuid, password, salt, locked, login_fail_num) values (?, ?, ?, 0, 0)",
                    user, SCryptUtil.scrypt(salt + password + salt, 16384, 8, 1), salt);
        }
        HttpClient client = client();
        // log in with "remember password" (checkPwd), then the log-in page's start reads the log-in cookie back
        assertTrue(form(client, "/sword/login", Map.of("SwordControllerName", "login", "name", user, "password", password, "code", "",
                "checkPwd", "true")).getJSONObject("model").getBooleanValue("success"));
        // SessionSecrets runs the page start on the same cookies and must answer user and password
        // unchanged, separated by a newline.
        assertEquals(user + "\n" + password, send(client, get("/test-secrets?remembered").build()).body());
    }

    @Test
    void csrfProtectedServiceNeedsTheTokenOrTheReferer() throws Exception {
        // Two resources saved with isEnable 0: the first asks for the CSRF token, the second for
        // the Referer.
        HttpClient admin = loggedIn(ADMIN, ADMIN);
        saveResource(admin, "l1 token", "/shortcut/getByUser", 0, 1, 0, 1);
        saveResource(admin, "l1 referer", "/menu/getMenuAll", 0, 1, 1, 0);

        // Without the token the guarded service answers a bare 400, and a wrong token in the form
        // does too.
        assertEquals("{\"code\":\"400\"}", ajax(admin, "/sword/shortcut/getByUser").body());
        assertEquals("{\"code\":\"400\"}", send(admin, post("/sword/shortcut/getByUser", Map.of("CSRFToken", "not-the-token"))).body());
        // the home page hands the session's token to the client
        Matcher meta = Pattern.compile("<meta name=\"CSRFToken\" content=\"([0-9a-f]{32})\">").matcher(send(admin, get("/sword/home").build()).body());
        assertTrue(meta.find());
        String token = meta.group(1);
        // The token is accepted as a CSRFToken header on a GET and as a CSRFToken form field on a
        // POST.
        HttpResponse<String> withHeader = admin.send(get("/sword/shortcut/getByUser").header("X-Requested-With", "XMLHttpRequest")
                .header("CSRFToken", token).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals("200", JSON.parseObject(withHeader.body()).getString("status"), withHeader.body());
        assertEquals("200", JSON.parseObject(send(admin, post("/sword/shortcut/getByUser", Map.of("CSRFToken", token))).body()).getString("status"));

        assertEquals("{\"code\":\"400\"}", ajax(admin, "/sword/menu/getMenuAll").body());
        assertEquals("{\"code\":\"400\"}", admin.send(get("/sword/menu/getMenuAll").header("Referer", "http://evil.example/")
                .header("X-Requested-With", "XMLHttpRequest").build(), HttpResponse.BodyHandlers.ofString()).body());
        HttpResponse<String> withReferer = admin.send(get("/sword/menu/getMenuAll").header("Referer", "http://127.0.0.1:8080/sword-web/")
                .header("X-Requested-With", "XMLHttpRequest").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals("200", JSON.parseObject(withReferer.body()).getString("status"), withReferer.body());
        // an unprotected service needs neither
        assertEquals("200", JSON.parseObject(ajax(admin, "/sword/pageinfo/getPageInfo").body()).getString("status"));
    }

    @Test
    void userWithoutTheResourceIsRefusedByFilterAuth() throws Exception {
        HttpClient admin = loggedIn(ADMIN, ADMIN);
        // Enabled, with no CSRF checks; its URL /shortcut/ brings /sword/shortcut/getByUser under
        // FilterAuth, as the 403 below shows.
        String resId = saveResource(admin, "l1 shortcuts", "/shortcut/", 1, 0, 0, 0);
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            // The grant goes straight into acl_res_auth for USER only; OTHER has none.
            update(c, "insert into acl_res_auth (uuid, res_id, user_id, user_type) values (?, ?, ?, 'user')", "l1grant", resId, USER);
        }
        // A user without the grant gets only a bare object with code 403.
        assertEquals("{\"code\":\"403\"}", ajax(loggedIn(OTHER, PASSWORD), "/sword/shortcut/getByUser").body());
        assertEquals("200", JSON.parseObject(ajax(loggedIn(USER, PASSWORD), "/sword/shortcut/getByUser").body()).getString("status"));
        // the administrator passes without a grant; a URL outside every enabled resource passes for everyone
        assertEquals("200", JSON.parseObject(ajax(admin, "/sword/shortcut/getByUser").body()).getString("status"));
        assertEquals("200", JSON.parseObject(ajax(loggedIn(OTHER, PASSWORD), "/sword/pageinfo/getPageInfo").body()).getString("status"));
        // getByUrl answers a list of resources with that URL; the one just saved comes first.
        assertEquals(resId, form(admin, "/sword/auth/res/getByUrl", Map.of("resUrl", "/shortcut/")).getJSONArray("model").getJSONObject(0).getString("resId"));
    }

    @Test
    void savedMenuIsInTheUsersMenuJsonAndAShortcutIsListed() throws Exception {
        HttpClient admin = loggedIn(ADMIN, ADMIN);
        // the root folder is made on first use
        JSONArray sorts = form(admin, "/sword/menu/getSort", Map.of()).getJSONArray("model");
        assertTrue(sorts.stream().anyMatch(s -> "root".equals(((JSONObject) s).getString("menuId"))), sorts.toJSONString());
        // menuType 1 makes a folder under root and menuType 2 a menu under the folder; menuOrder
        // 98 and 99.
        Map<String, String> folder = new LinkedHashMap<String, String>();
        folder.put("menuName", "l1 folder");
        folder.put("menuType", "1");
        folder.put("menuPid", "root");
        folder.put("menuOrder", "98");
        String folderId = form(admin, "/sword/menu/save", folder).getJSONObject("model").getJSONObject("data").getString("menuId");
        Map<String, String> menu = new LinkedHashMap<String, String>();
        menu.put("menuName", "l1 menu");
        menu.put("menuType", "2");
        menu.put("menuPid", folderId);
        menu.put("menuOrder", "99");
        menu.put("menuRouter", "/l1/menu");
        menu.put("menuUrl", "/sword/l1/page");
        JSONObject saved = form(admin, "/sword/menu/save", menu).getJSONObject("model");
        assertTrue(saved.getBooleanValue("success"));
        String menuId = saved.getJSONObject("data").getString("menuId");
        // validateExist answers false because the router /l1/menu is now taken.
        assertEquals(false, form(admin, "/sword/menu/validateExist", Map.of("menuRouter", "/l1/menu")).getBooleanValue("model"));
        assertEquals("l1 menu", form(admin, "/sword/menu/getById", Map.of("menuId", menuId)).getJSONObject("model").getString("menuName"));

        // the administrator's menu JSON holds every menu: root > l1 folder > l1 menu
        JSONObject adminJson = form(admin, "/sword/getMenuJson", Map.of("SwordControllerName", "getMenuJson"));
        // find searches the menu tree at any depth, since the folder need not be at the top level.
        JSONObject folderNode = find(adminJson.getJSONArray("model"), folderId);
        assertNotNull(folderNode, adminJson.toJSONString());
        assertEquals(menuId, folderNode.getJSONArray("subMenu").getJSONObject(0).getJSONObject("menu").getString("menuId"));

        // a user sees the menus granted to him
        HttpClient user = loggedIn(USER, PASSWORD);
        // Before any grant, a plain user's menu JSON has no model at all.
        assertNull(form(user, "/sword/getMenuJson", Map.of("SwordControllerName", "getMenuJson")).get("model"));
        Map<String, String> grant = new LinkedHashMap<String, String>();
        // Both the folder and the menu are granted; user is a JSON list of user entries, each with
        // its type.
        grant.put("menuId", folderId + "," + menuId);
        grant.put("user", "[{\"userId\":\"" + USER + "\",\"userType\":\"user\"}]");
        assertTrue(form(admin, "/sword/menu/auth/saveUserMenu", grant).getJSONObject("model").getBooleanValue("success"));
        // The granted ids come back as folder, then menu.
        assertEquals(List.of(folderId, menuId), form(admin, "/sword/menu/auth/getMenuIdByUser", Map.of("userUuid", USER)).getJSONArray("model")
                .stream().map(m -> ((JSONObject) m).getString("menuId")).collect(Collectors.toList()));
        JSONArray userMenus = form(user, "/sword/getMenuJson", Map.of("SwordControllerName", "getMenuJson")).getJSONArray("model");
        // Only the granted folder is at the top, with the menu as its first sub-menu.
        assertEquals(1, userMenus.size(), userMenus.toJSONString());
        assertEquals(folderId, userMenus.getJSONObject(0).getJSONObject("menu").getString("menuId"));
        assertEquals("l1 menu", userMenus.getJSONObject(0).getJSONArray("subMenu").getJSONObject(0).getJSONObject("menu").getString("menuName"));
        assertNull(form(loggedIn(OTHER, PASSWORD), "/sword/getMenuJson", Map.of("SwordControllerName", "getMenuJson")).get("model"));

        // shortcuts: the user's list is replaced and read back with the menus' names
        Map<String, String> shortcuts = new LinkedHashMap<String, String>();
        // Indexed keys post a list of shortcuts; edit replaces the user's whole list with it.
        shortcuts.put("PdWebShortcut[0][shortcutMenuId]", menuId);
        shortcuts.put("PdWebShortcut[0][shortcutOrder]", "1");
        JSONObject edited = form(user, "/sword/shortcut/edit", shortcuts).getJSONObject("model");
        assertTrue(edited.getBooleanValue("success"));
        JSONArray list = form(user, "/sword/shortcut/getByUser", Map.of()).getJSONArray("model");
        assertEquals(1, list.size());
        assertEquals(menuId, list.getJSONObject(0).getString("shortcutMenuId"));
        assertEquals("l1 menu", list.getJSONObject(0).getString("menuName"));
        assertEquals("/l1/menu", list.getJSONObject(0).getString("menuRouter"));
        assertEquals(USER, list.getJSONObject(0).getString("shortcutUserId"));
        // Shortcuts belong to one user: OTHER sees none.
        assertEquals(0, form(loggedIn(OTHER, PASSWORD), "/sword/shortcut/getByUser", Map.of()).getJSONArray("model").size());

        // a menu that is deleted goes with its grants
        assertTrue(form(admin, "/sword/menu/delete", Map.of("ids", menuId)).getJSONObject("model").getBooleanValue("success"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals(0, intOf(c, "select count(*) from pd_web_menu_auth where menu_id = ?", menuId));
        }
    }

    /** Finds the node of the menu in the tree the menu JSON holds. */
    private static JSONObject find(JSONArray nodes, String menuId) {
        // A null array ends a branch that has no sub-menus.
        if (nodes == null)
            return null;
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (menuId.equals(node.getJSONObject("menu").getString("menuId")))
                return node;
            // Depth-first: a match inside an earlier node's sub-menus wins over later siblings.
            JSONObject found = find(node.getJSONArray("subMenu"), menuId);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Saves a function resource (type 2) through /auth/res/save and answers its id. */
    private static String saveResource(HttpClient admin, String name, String url, int enable, int csrf, int referer, int token) throws Exception {
        // isEnable, isCsrfEnable, isReferer and isToken go as 0 or 1; the CSRF test sets the last
        // three and the FilterAuth test only isEnable.
        Map<String, String> res = new LinkedHashMap<String, String>();
        res.put("resName", name);
        res.put("resType", "2");
        res.put("resUrl", url);
        res.put("isEnable", String.valueOf(enable));
        res.put("isCsrfEnable", String.valueOf(csrf));
        res.put("isReferer", String.valueOf(referer));
        res.put("isToken", String.valueOf(token));
        JSONObject saved = form(admin, "/sword/auth/res/save", res).getJSONObject("model");
        assertTrue(saved.getBooleanValue("success"), saved.toJSONString());
        return saved.getJSONObject("data").getString("resId");
    }

    /**
     * The test's window into the session: the captcha the log-in session expects, or with "?remembered" the user and
     * password the log-in page's start (doPageInit, as loginBean calls it) takes from the log-in cookie.
     */
    static class SessionSecrets extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try {
                // With the query string remembered, the servlet runs the log-in page's start on
                // this request and answers user and password separated by a newline.
                if ("remembered".equals(req.getQueryString())) {
                    ILoginSession page = LoginSession.Login(req);
                    page.doPageInit(req, resp);
                    resp.getWriter().write(page.getUser() + "\n" + page.getPwd());
                    return;
                }
                // Otherwise the log-in state kept under the session attribute rsa__login holds the
                // expected captcha in its field captchaCode, read through reflection.
                Object login = req.getSession().getAttribute("rsa__login");
                Field field = login.getClass().getDeclaredField("captchaCode");
                field.setAccessible(true);
                resp.getWriter().write(String.valueOf(field.get(login)));
            } catch (ReflectiveOperationException | NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
    }

    private static HttpClient loggedIn(String user, String password) throws Exception {
        // A fresh client, so a new session; a failed log-in stops the test, naming the user.
        HttpClient client = client();
        assertTrue(login(client, user, password).getBooleanValue("success"), user);
        return client;
    }

    /** Logs in through the controller "login" and answers its result (success, message, status, data). */
    private static JSONObject login(HttpClient client, String user, String password) throws Exception {
        // Empty captcha, accepted while the session has fewer than five failures.
        return login(client, user, password, "");
    }

    private static JSONObject login(HttpClient client, String user, String password, String captcha) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("SwordControllerName", "login");
        form.put("name", user);
        form.put("password", password);
        // code carries the captcha.
        form.put("code", captcha);
        return form(client, "/sword/login", form).getJSONObject("model");
    }

    private static HttpCookie cookie(HttpClient client) {
        // The log-in cookie is the first one whose name starts with n_; the cast works because the
        // client's cookie handler is a CookieManager.
        return ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().startsWith("n_")).findFirst().orElseThrow();
    }

    private static HttpRequest.Builder get(String path) {
        return HttpRequest.newBuilder(URI.create(base + path));
    }

    private static HttpRequest post(String path, Map<String, String> form) {
        return WebAppTests.post(base + path, form);
    }

    private static HttpResponse<String> send(HttpClient client, HttpRequest request) throws Exception {
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The XMLHttpRequest header makes the server answer JSON or a bare status object instead of a
     * page.
     */
    private static HttpResponse<String> ajax(HttpClient client, String path) throws Exception {
        return send(client, get(path).header("X-Requested-With", "XMLHttpRequest").build());
    }

    /** Posts the form and reads the JSON answer. */
    private static JSONObject form(HttpClient client, String path, Map<String, String> form) throws Exception {
        return WebAppTests.form(client, base + path, form);
    }

    private static int intOf(Connection c, String sql, Object... params) throws Exception {
        // stringOf answers text, so counts and flags are parsed to int here.
        return Integer.parseInt(stringOf(c, sql, params));
    }
}
