/*
 * Exercises the organisation and Excel endpoints of the web application end to end. A one-time
 * setup loads the schema scripts, seeds a few "o1" rows, starts an embedded server on a free
 * loopback port and builds an administrator client. Each test then posts forms through that shared
 * client and checks the JSON, the workbook or the database rows it gets back. The static server,
 * base URL and client are shared by all tests, so start must finish first and stop runs after the
 * last one. cleanUp removes every row keyed on the "o1" prefix both before seeding and after the
 * server stops, so new test data must keep that prefix.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Organisation management (/org/dept, /org/user, /org/role, /org/roledir, /org/roleUser, /org/config, /org/log) and
 * the Excel import/export controllers, over HTTP in an embedded Jetty 9.4 as the seeded administrator. Rows of this
 * test carry the prefix "o1".
 */
class OrgExcelTest {

    /**
     * Used as both uuid and code of the seeded non-admin user, so asserts on either column match
     * the same value.
     */
    static final String USER = "o1user";
    /**
     * Created and started in start and stopped in stop; shared by every test.
     */
    static Server server;
    /**
     * URL returned by WebAppTests.start; every request path is appended to it.
     */
    static String base;
    /**
     * Client from WebAppTests.admin, built only after base is known and reused by every request of
     * every test.
     */
    static HttpClient admin;

    @BeforeAll
    static void start() throws Exception {
        // Both schema scripts load before any row is touched. The administrator's lock flag and
        // failure count are then zeroed before the client is created below.
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            load(c, "/sword-web.sql");
            load(c, "/sword-web-org.sql");
            update(c, "update org_certification set locked = 0, login_fail_num = 0 where user_uuid = 'swordadmin'");
            // Runs before the inserts so rows left by an aborted run cannot collide with the fixed
            // uuids o1user and o1gw.
            cleanUp(c);
            update(c, "insert into org_user (user_uuid, user_code, user_name, sort) values (?, ?, ?, 0)", USER, USER, "o1 name");
            // The user's certification starts locked (1) with five failures; the user test later
            // checks that locked is still "1" after an edit.
            update(c, "insert into org_certification (user_uuid, password, salt, locked, login_fail_num) values (?, 'x', 'x', 1, 5)", USER);
            // Post o1gw is linked to the new department in the department test, with the
            // administrator as its holder.
            update(c, "insert into org_gw (gw_uuid, gw_code, gw_name, sort) values ('o1gw', 'o1gw', 'o1 post', 0)");
        }
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = WebAppTests.webapp();
        server.setHandler(webapp);
        // The base URL must exist before the admin client can be built, so these two calls keep
        // this order.
        base = WebAppTests.start(server, webapp);
        admin = WebAppTests.admin(base);
    }

    @AfterAll
    static void stop() throws Exception {
        // The server stops first, so no request can add rows while cleanUp deletes them.
        server.stop();
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            cleanUp(c);
        }
    }

    /** The rows of this test go (before, after). */
    private static void cleanUp(Connection c) throws Exception {
        // Link tables go before their parent rows because these subqueries find links by the
        // parents' "o1" codes. Deleting org_dept or org_role first would empty the subquery and
        // leave the links behind.
        update(c, "delete from org_dept_user where dept_uuid in (select dept_uuid from org_dept where dept_code like 'o1%') or user_uuid like 'o1%'");
        update(c, "delete from org_dept_gw where dept_uuid in (select dept_uuid from org_dept where dept_code like 'o1%')");
        update(c, "delete from org_dept where dept_code like 'o1%'");
        update(c, "delete from org_role_user where role_uuid in (select role_uuid from org_role where role_code like 'o1%')");
        update(c, "delete from org_role where role_code like 'o1%'");
        update(c, "delete from org_role_dir where dir_code like 'o1%'");
        // Post-holder links are matched by the post's uuid, which also catches the administrator's
        // link to o1gw.
        update(c, "delete from org_dept_gw_user where gw_uuid = 'o1gw'");
        update(c, "delete from org_gw where gw_code like 'o1%'");
        // Matches "o1" anywhere in the log text, which covers edit logs and the stored import
        // messages.
        update(c, "delete from org_log where log_info like '%o1%'");
        // Users and certifications go last and by prefix, which covers o1user and any o1new or
        // o1impuser row that got through.
        update(c, "delete from org_user where user_code like 'o1%'");
        update(c, "delete from org_certification where user_uuid like 'o1%'");
    }

    @Test
    void departmentTreeIsSavedAndReadBack() throws Exception {
        // An empty deptUuid makes this an insert. It adds o1user as member (jz -1), links post
        // o1gw (extend 0) and puts swordadmin on that post.
        JSONObject saved = saveDept("{\"deptUuid\":\"\",\"deptCode\":\"o1dept\",\"deptName\":\"o1 部门\",\"pDeptTreeId\":\"root\",\"sort\":1}", "[{\"userUuid\":\"o1user\",\"jz\":-1}]",
                "[{\"gwUuid\":\"o1gw\",\"extend\":0}]", "[{\"gwUuid\":\"o1gw\",\"userUuid\":\"swordadmin\"}]");
        assertTrue(saved.getBooleanValue("status"), saved.toJSONString());
        // The new department's uuid comes back in the model and is used by the later calls.
        String deptUuid = saved.getString("deptUuid");
        // The child names o1dept as its parent tree id, giving the tree root → o1dept → o1child.
        assertTrue(saveDept("{\"deptUuid\":\"\",\"deptCode\":\"o1child\",\"deptName\":\"o1 子部门\",\"pDeptTreeId\":\"o1dept\"}", "[]", "[]", "[]").getBooleanValue("status"));
        // Reusing the code o1child is refused with the duplicate-code message, even without a
        // parent.
        assertEquals("部门编号重复,保存失败.", saveDept("{\"deptUuid\":\"\",\"deptCode\":\"o1child\",\"deptName\":\"again\"}", "[]", "[]", "[]").getString("message"));

        // the first level of the tree with the root (named by SwordInfo.getOrgRootName(): no licence, no name)
        JSONArray top = form("/sword/org/dept/getAsyncDeptTree", Map.of()).getJSONArray("model");
        // node picks the entry whose deptCode is "root"; a null result fails the assert with the
        // whole level in the message.
        JSONObject root = node(top, "root");
        assertNotNull(root, top.toJSONString());
        assertNull(root.get("deptName"));
        // isParent comes back as the string "true" because o1dept now has a child.
        assertEquals("true", node(top, "o1dept").getString("isParent"));
        // Passing deptTreeId loads only the level directly under that node.
        JSONArray children = form("/sword/org/dept/getAsyncDeptTree", Map.of("deptTreeId", "o1dept")).getJSONArray("model");
        assertEquals("o1 子部门", node(children, "o1child").getString("deptName"));
        // o1dept has one child, so index 0 is o1child.
        assertEquals("o1child", form("/sword/org/dept/getAllChildDeptByDeptTreeId", Map.of("deptTreeId", "o1dept")).getJSONArray("model")
                .getJSONObject(0).getString("deptCode"));
        // the tree's ou fields were filled from the root down
        JSONObject child = form("/sword/org/dept/getDeptMh", Map.of("param", "o1 子")).getJSONArray("model").getJSONObject(0);
        // The ou tree id joins the codes from the root down with dots: root, o1dept, o1child give
        // "root.o1dept.o1child".
        assertEquals("root.o1dept.o1child", child.getString("ouDeptTreeId"), child.toJSONString());
        // With an empty uuid, a taken code is invalid (false). With the owner's own uuid, the same
        // code is valid (true).
        assertEquals(false, form("/sword/org/dept/validateDeptCode", Map.of("deptCode", "o1dept", "deptUuid", "")).getBooleanValue("model"));
        assertEquals(true, form("/sword/org/dept/validateDeptCode", Map.of("deptCode", "o1dept", "deptUuid", deptUuid)).getBooleanValue("model"));
        // members and posts
        assertEquals(USER, form("/sword/org/dept/getUsersByDeptUuid", Map.of("deptUuid", deptUuid)).getJSONArray("model").getJSONObject(0)
                .getString("userUuid"));
        // The list must hold the post's name and the administrator's entry as the controller
        // formats it, ending in a semicolon.
        String posts = form("/sword/org/dept/getGwByDeptUuid", Map.of("deptUuid", deptUuid)).toJSONString();
        assertTrue(posts.contains("o1 post") && posts.contains("系统管理员/swordadmin/swordadmin;"), posts);
        // At least three rows: the root, o1dept and o1child, plus whatever departments the scripts
        // seed.
        assertTrue(form("/sword/org/dept/getAllDeptForGrid", Map.of("curPage", "1", "pageSize", "100", "field", "sort", "order", "asc")).getJSONObject("model")
                .getIntValue("allDataCount") >= 3);

        // the org select's search by uuids
        Map<String, String> select = new LinkedHashMap<String, String>();
        // Each value is a JSON array of uuids; an empty role array asks for no roles.
        select.put("user", "[\"o1user\"]");
        select.put("dept", "[\"" + deptUuid + "\"]");
        select.put("role", "[]");
        // The model holds one array per kind requested, keyed by the form field names.
        JSONObject selected = form("/sword/org/orgSearchForOrgSelect", select).getJSONObject("model");
        assertEquals("o1 name", selected.getJSONArray("user").getJSONObject(0).getString("userName"), selected.toJSONString());
        assertEquals("o1dept", selected.getJSONArray("dept").getJSONObject(0).getString("deptCode"));
        // links of users to the department and its post, added and removed one by one
        JSONObject link = form("/sword/org/deptUser/addDeptUser", Map.of("deptUuid", deptUuid, "userUuid", "swordadmin", "jz", "1")).getJSONObject("model");
        assertTrue(link.getBooleanValue("code"), link.toJSONString());
        assertTrue(form("/sword/org/deptUser/delDeptUser", Map.of("deptUuid", deptUuid, "userUuid", "swordadmin")).getJSONObject("model")
                .getBooleanValue("code"));
        // Removing a post holder reports success under status, not code as the member calls do.
        assertTrue(form("/sword/org/deptGwUser/delDeptGwUser", Map.of("deptUuid", deptUuid, "gwUuid", "o1gw", "userUuid", "swordadmin"))
                .getJSONObject("model").getBooleanValue("status"));
        // With its only post holder gone, the department's post list reads as an empty array.
        assertEquals("[]", form("/sword/org/dept/getGwByDeptUuid", Map.of("deptUuid", deptUuid)).getJSONArray("model").toJSONString());

        // a department with children stays; a leaf goes
        String childUuid = node(children, "o1child").getString("deptUuid");
        // Deleting a department that still has a child is refused with a message and nothing else.
        assertEquals("请先移除该部门下的子部门.", form("/sword/org/dept/delDept", Map.of("deptUuid", deptUuid, "deptTreeId", "o1dept"))
                .getJSONObject("model").getString("message"));
        // The child is a leaf, so it is deleted, and its parent's level below is then empty.
        assertTrue(form("/sword/org/dept/delDept", Map.of("deptUuid", childUuid, "deptTreeId", "o1child")).getJSONObject("model")
                .getBooleanValue("status"));
        assertEquals(0, form("/sword/org/dept/getAsyncDeptTree", Map.of("deptTreeId", "o1dept")).getJSONArray("model").size());
    }

    @Test
    void userIsEditedAndFoundAndANewUserIsRefusedByTheLicence() throws Exception {
        // An edit keeps the existing uuid and sends locked "1", the same value the seeded
        // certification already holds.
        Map<String, String> edit = userForm("{\"userUuid\":\"o1user\",\"userCode\":\"o1user\",\"userName\":\"o1 edited\",\"sort\":2}", "o1user", "1");
        JSONObject saved = form("/sword/org/user/saveUser", edit).getJSONObject("model");
        assertEquals("保存成功.", saved.getString("message"));
        // The fuzzy search on "o1 edit" must match exactly the renamed user.
        JSONArray found = form("/sword/org/user/getUserMh", Map.of("param", "o1 edit")).getJSONArray("model");
        assertEquals(1, found.size(), found.toJSONString());
        assertEquals(USER, found.getJSONObject(0).getString("userCode"));
        // The locked-user grid lists the user because its certification is still locked.
        assertTrue(form("/sword/org/user/getLockedUserForGrid", Map.of("curPage", "1", "pageSize", "100", "field", "sort", "order", "asc")).toJSONString().contains("o1 edited"));
        assertEquals("o1 edited", form("/sword/org/user/getUserByUuid", Map.of("userUuid", USER)).getJSONObject("model").getString("userName"));
        // A taken code checked with an empty uuid, as for a new user, is invalid.
        assertEquals(false, form("/sword/org/user/validateUserCode", Map.of("userCode", USER, "userUuid", "")).getBooleanValue("model"));

        // adding a user: no licence, getMaxUser() is 0
        JSONObject refused = form("/sword/org/user/saveUser", userForm("{\"userUuid\":\"\",\"userCode\":\"o1new\",\"userName\":\"o1 new\"}", "", "0"))
                .getJSONObject("model");
        // The new user is refused with the over-count message; the database check below confirms
        // no row was written.
        assertEquals("人员数量超过授权数量.", refused.getString("message"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals("0", stringOf(c, "select count(*) from org_user where user_code = 'o1new'"));
            // The earlier edit left the lock flag at 1.
            assertEquals("1", stringOf(c, "select locked from org_certification where user_uuid = ?", USER));
        }
        // Newest first with a page of 1000, so the edit's log entry is on this page unless the
        // table is very large.
        String logs = form("/sword/org/log/getAllLogForGrid", Map.of("curPage", "1", "pageSize", "1000", "field", "createDate", "order", "desc")).toJSONString();
        // The update log text is a prefix followed by name/code of the edited user.
        assertTrue(logs.contains("更新：o1 edited/o1user"), logs);
    }

    @Test
    void roleWithMembers() throws Exception {
        // saveType "insert" makes this a create; the same map is posted again below to hit the
        // duplicate check.
        Map<String, String> dir = new LinkedHashMap<String, String>();
        dir.put("saveType", "insert");
        dir.put("dirCode", "o1dir");
        dir.put("dirName", "o1 目录");
        assertTrue(form("/sword/org/roledir/saveRoleDir", dir).getJSONObject("model").getBooleanValue("status"));
        // The second insert with the same dirCode is refused with the existing-code message.
        assertEquals("编号已存在,新增失败.", form("/sword/org/roledir/saveRoleDir", dir).getJSONObject("model").getString("message"));
        assertEquals("o1 目录", form("/sword/org/roledir/getRoleDirByCode", Map.of("dirCode", "o1dir")).getJSONObject("model").getString("dirName"));

        Map<String, String> role = new LinkedHashMap<String, String>();
        // The role JSON names its folder by dirCode. The member lists add two users and remove
        // none.
        role.put("role", "{\"roleCode\":\"o1role\",\"roleName\":\"o1 角色\",\"dirCode\":\"o1dir\"}");
        role.put("addRolePsn", "[{\"userUuid\":\"o1user\"},{\"userUuid\":\"swordadmin\"}]");
        role.put("delRolePsn", "[]");
        assertTrue(form("/sword/org/role/saveRole", role).getJSONObject("model").getBooleanValue("status"));
        JSONArray roles = form("/sword/org/role/getRoleByRoleDirCode", Map.of("dirCode", "o1dir")).getJSONArray("model");
        // The folder holds only the new role, whose uuid is read back for the calls below.
        assertEquals(1, roles.size());
        String roleUuid = roles.getJSONObject(0).getString("roleUuid");
        JSONObject info = form("/sword/org/role/getAllRoleInfoByUuid", Map.of("roleUuid", roleUuid)).getJSONObject("model");
        assertEquals("o1 角色", info.getJSONObject("role").getString("roleName"));
        // Both added members come back with the role's details.
        assertEquals(2, info.getJSONArray("users").size(), info.toJSONString());
        assertEquals(2, form("/sword/org/roleUser/getRoleUserByRoleUuid", Map.of("roleUuid", roleUuid)).getJSONArray("model").size());
        // a user joins roles from the user's side
        assertTrue(form("/sword/org/roleUser/addPsnRoles", Map.of("userUuid", "o1psn", "roleUuid", roleUuid)).getJSONObject("model").getBooleanValue("success"));
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals("1", stringOf(c, "select count(*) from org_role_user where user_uuid = 'o1psn' and role_uuid = ?", roleUuid));
        }
        // The role tree holds folders and roles together, so both names appear.
        String tree = form("/sword/org/role/getRoleTree", Map.of()).toJSONString();
        assertTrue(tree.contains("o1 角色") && tree.contains("o1 目录"), tree);
        // a folder with roles stays
        assertEquals("请先删除该分类下的角色.", form("/sword/org/roledir/delRoleDir", Map.of("dirCode", "o1dir")).getJSONObject("model").getString("message"));
        // the user's relations hold the role
        String relations = form("/sword/org/user/getUserRelation", Map.of("userUuid", USER, "userType", "user")).getJSONArray("model").toJSONString();
        assertTrue(relations.contains("o1 角色"), relations);
        // the role goes with its members, then the empty folder
        assertTrue(form("/sword/org/role/delRole", Map.of("OrgRole[0][roleUuid]", roleUuid)).getJSONObject("model").getBooleanValue("status"));
        // Deleting the role also removed its member links, so the list is empty.
        assertEquals(0, form("/sword/org/roleUser/getRoleUserByRoleUuid", Map.of("roleUuid", roleUuid)).getJSONArray("model").size());
        // The folder is empty now, so the same delete that was refused above succeeds.
        assertTrue(form("/sword/org/roledir/delRoleDir", Map.of("dirCode", "o1dir")).getJSONObject("model").getBooleanValue("status"));

        // the org config is made on first read and saved back
        JSONObject config = form("/sword/org/config/getOrgConfig", Map.of()).getJSONObject("model");
        // The first read creates the config, so a default password is present.
        assertNotNull(config.getString("defPassword"));
        // The config is saved back by its uuid with unchanged values.
        assertTrue(form("/sword/org/config/saveOrgConfig", Map.of("uuid", config.getString("uuid"), "defPassword", config.getString("defPassword")))
                .getJSONObject("model").getBooleanValue("status"));
    }

    @Test
    void importedWorkbookGivesRowsAndAnErrorListForBadRows() throws Exception {
        // role folders: row 4 cannot become an entity (sort "abc"); row 3 has no name and is in the service's error list
        String message = importWorkbook("/sword/org/roledir/importRoleDir",
                "{\"entityClassName\":\"com.zaldavan.sword.common.org.entity.OrgRoleDir\",\"dirCode\":\"编号\",\"dirName\":\"名称\",\"sort\":\"排序\"}",
                new String[][] { { "编号", "名称", "排序" }, { "o1impA", "o1 导入A", "1" }, { "o1impB", "", "2" }, { "o1impC", "o1 导入C", "abc" } });
        // The message starts with the count of saved rows, then rows that could not become an
        // entity. Rows are counted from 1 with the header as row 1, so array index 3 ("abc") is
        // row 4.
        assertTrue(message.startsWith("成功导入1条数据.<br>第4行数据格式错误："), message);
        // Errors from the service come last, each ending in "<br/>": the row with an empty name is
        // row 3.
        assertTrue(message.endsWith("第3行角色目录名称不能为空<br/>"), message);
        // departments, under the root
        String depts = importWorkbook("/sword/org/dept/importDept",
                "{\"entityClassName\":\"com.zaldavan.sword.common.org.entity.OrgDept\",\"deptCode\":\"部门编号\",\"deptName\":\"部门名称\"}",
                new String[][] { { "部门编号", "部门名称" }, { "o1impdept", "o1 导入部门" } });
        // A department row without a parent is saved under the root, as the database check below
        // shows.
        assertEquals("成功导入1条数据.<br>", depts);
        // roles, into the imported folder
        String roles = importWorkbook("/sword/org/role/importRole",
                "{\"entityClassName\":\"com.zaldavan.sword.common.org.entity.OrgRole\",\"roleCode\":\"角色编号\",\"roleName\":\"角色名称\",\"dirCode\":\"分类\"}",
                new String[][] { { "角色编号", "角色名称", "分类" }, { "o1improle", "o1 导入角色", "o1impA" } });
        // The role's folder o1impA was imported first in this test, so the order of these imports
        // matters.
        assertEquals("成功导入1条数据.<br>", roles);
        // users: with no licence every row is refused
        String users = importWorkbook("/sword/org/user/importUser",
                "{\"entityClassName\":\"com.zaldavan.sword.common.org.vo.ImportUserVo\",\"user.userCode\":\"编号\",\"user.userName\":\"姓名\",\"deptCode\":\"部门\"}",
                new String[][] { { "编号", "姓名", "部门" }, { "o1impuser", "o1 导入人员", "o1impdept" } });
        // The count is 0 and the over-count message follows; the database check below confirms no
        // user row.
        assertEquals("成功导入0条数据.<br>人员数量超过授权数量.", users);
        try (Connection c = DriverManager.getConnection(DB, "root", "")) {
            assertEquals("o1 导入A", stringOf(c, "select dir_name from org_role_dir where dir_code = 'o1impA'"));
            assertEquals("0", stringOf(c, "select count(*) from org_role_dir where dir_code in ('o1impB', 'o1impC')"));
            // Each import writes one log row whose text is exactly the message returned to the
            // client.
            assertEquals("1", stringOf(c, "select count(*) from org_log where operate_info = '角色分类导入' and log_info = ?", message));
            assertEquals("root", stringOf(c, "select p_dept_tree_id from org_dept where dept_code = 'o1impdept'"));
            assertEquals("o1impA", stringOf(c, "select dir_code from org_role where role_code = 'o1improle'"));
            assertEquals("0", stringOf(c, "select count(*) from org_user where user_code = 'o1impuser'"));
        }
    }

    /** Uploads a workbook of these rows to ExcelImportController for the import service and answers the message. */
    private static String importWorkbook(String service, String formData, String[][] rows) throws Exception {
        // The workbook is built in memory: one sheet, cell (r, c) holds rows[r][c] as a string.
        // The first row is the header, whose texts match the values in formData.
        ByteArrayOutputStream book = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++)
                    row.createCell(c).setCellValue(rows[r][c]);
            }
            // Writing inside the try gets the bytes out before the workbook is closed.
            workbook.write(book);
        }
        // The same boundary goes in the Content-Type header below and separates the three parts.
        String boundary = "o1boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Parts in order: the controller name, the URL-encoded formData, then the file part
        // header. The workbook bytes follow unencoded.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"SwordControllerName\"\r\n\r\nExcelImportController\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"formData\"\r\n\r\n" + URLEncoder.encode(formData, StandardCharsets.UTF_8) + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"import.xlsx\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(book.toByteArray());
        // The closing delimiter ends in "--" after the file's bytes.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> response = admin.send(HttpRequest.newBuilder(URI.create(base + service))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString());
        // the controller writes its JSON text as a JSON string
        JSONObject result = JSON.parseObject((String) JSON.parse(response.body()));
        // status is true even when rows fail; per-row errors are only in the message.
        assertTrue(result.getBooleanValue("status"), response.body());
        return result.getString("message");
    }

    @Test
    void exportedWorkbookIsReadBack() throws Exception {
        // The second entity has no sort, so its sort cell is not checked.
        String entityList = "[{\"dirCode\":\"o1expA\",\"dirName\":\"o1 导出A\",\"sort\":1},{\"dirCode\":\"o1expB\",\"dirName\":\"o1 导出B\"}]";
        // Export takes a header map from field name to column title, the entity class and the
        // entities as JSON.
        Map<String, String> export = new LinkedHashMap<String, String>();
        export.put("SwordControllerName", "ExcelExportController");
        export.put("formData", "{\"dirCode\":\"编号\",\"dirName\":\"名称\",\"sort\":\"排序\"}");
        export.put("entityClassName", "com.zaldavan.sword.common.org.entity.OrgRoleDir");
        export.put("entityList", entityList);
        // Sent as an ordinary form post; the body is read as bytes because a workbook is expected.
        HttpResponse<byte[]> response = admin.send(WebAppTests.post(base + "/sword/export", export), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/vnd.ms-excel"));
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(response.body()))) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so 2 means the header plus two entity rows.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("编号", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("排序", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("o1 导出A", sheet.getRow(1).getCell(1).getStringCellValue());
            // The numeric sort 1 is read back as the string cell "1".
            assertEquals("1", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("o1expB", sheet.getRow(2).getCell(0).getStringCellValue());
        }
    }

    @Test
    void exportOfAClassOutsideTheEntitiesGivesNoWorkbook() throws Exception {
        Map<String, String> export = new LinkedHashMap<String, String>();
        export.put("SwordControllerName", "ExcelExportController");
        export.put("formData", "{\"dirCode\":\"编号\"}");
        // java.util.HashMap is not one of the org entity classes used elsewhere, and the test
        // expects no workbook for it.
        export.put("entityClassName", "java.util.HashMap");
        export.put("entityList", "[{\"dirCode\":\"o1expC\"}]");
        HttpResponse<byte[]> response = admin.send(WebAppTests.post(base + "/sword/export", export), HttpResponse.BodyHandlers.ofByteArray());
        // The response carries no bytes at all, so no workbook can be read from it.
        assertEquals(0, response.body().length);
    }

    /**
     * Every delete list is sent as an empty JSON array, so a save only inserts or updates the
     * department and adds links.
     */
    private static JSONObject saveDept(String dept, String addPsn, String addDeptGw, String addDeptGwUser) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("dept", dept);
        form.put("delPsn", "[]");
        form.put("addPsn", addPsn);
        form.put("delDeptGw", "[]");
        form.put("delDeptGwUser", "[]");
        form.put("addDeptGw", addDeptGw);
        form.put("addDeptGwUser", addDeptGwUser);
        return form("/sword/org/dept/saveDept", form).getJSONObject("model");
    }

    /**
     * The user form carries the person JSON, a certification holding the lock flag and uuid as
     * strings, and five empty change lists.
     */
    private static Map<String, String> userForm(String person, String userUuid, String locked) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("PersonInfo", person);
        form.put("userCert", "{\"locked\":\"" + locked + "\",\"userUuid\":\"" + userUuid + "\"}");
        for (String list : new String[] { "delDepts", "addDepts", "delRoles", "addRoles", "delGws" })
            form.put(list, "[]");
        return form;
    }

    /**
     * Returns the first node with this deptCode, or null so the caller's assert can report the
     * missing node.
     */
    private static JSONObject node(JSONArray nodes, String deptCode) {
        return (JSONObject) nodes.stream().filter(n -> deptCode.equals(((JSONObject) n).getString("deptCode"))).findFirst().orElse(null);
    }

    /** Posts the form and reads the JSON answer. */
    private static JSONObject form(String path, Map<String, String> form) throws Exception {
        // Posts through the shared administrator client with the path appended to base.
        return WebAppTests.form(admin, base + path, form);
    }
}
