package com.zaldavan.sword.webapp;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/** The embedded Jetty, HTTP and database steps that the web application's tests share. */
final class WebAppTests {

    static final String DB = "jdbc:mariadb://127.0.0.1:3306/test";

    private WebAppTests() {
    }

    /**
     * The war of src/main/webapp with its web.xml at /sword-web; the classes come from the test class path and Jetty
     * scans the 022_web jar (or its classes) for the annotated listener and servlet.
     */
    static WebAppContext webapp() {
        // The path is relative to the working directory, so the tests must run from the 002_sword
        // module directory.
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/sword-web");
        // Without AnnotationConfiguration the annotated listener and servlet would not be
        // registered, and the platform would not start.
        webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
                new MetaInfConfiguration(), new FragmentConfiguration(), new AnnotationConfiguration() });
        // The classes come from the test class path, so the parent loader is asked first.
        webapp.setParentLoaderPriority(true);
        // Only container entries matching either the 022_web jar or its target/classes directory
        // are scanned for annotations.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/022_web[^/]*\\.jar$|.*/022_web/target/classes/?$");
        return webapp;
    }

    /**
     * Starts the server (bound to a free port of 127.0.0.1) and answers the web application's address. Resources left
     * in acl_res by hand runs (the README's) go first, so that only the tests' own rules guard the requests.
     */
    static String start(Server server, WebAppContext webapp) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            st.execute("delete from acl_res_auth");
            st.execute("delete from acl_res");
        }
        server.start();
        // In Jetty 9.4 a failing web application does not make server.start throw, so its
        // availability is checked here.
        assertTrue(webapp.isAvailable(), "web application started");
        // The first connector's local port is the one the system chose for port 0.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/sword-web";
    }

    /** A client with its own cookies (the session) that does not follow redirects. */
    static HttpClient client() {
        // Each client keeps its own cookies, so sessions never mix. Redirects are not followed, so
        // a 302 stays visible.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    static HttpRequest post(String url, Map<String, String> form) {
        // Keys and values are UTF-8 encoded, so brackets become %5B and %5D. An empty map posts an
        // empty body.
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    /** Posts the form and reads the JSON answer. */
    static JSONObject form(HttpClient client, String url, Map<String, String> form) throws Exception {
        HttpResponse<String> response = client.send(post(url, form), HttpResponse.BodyHandlers.ofString());
        // Any status but 200 fails, with the body as the message.
        assertEquals(200, response.statusCode(), response.body());
        return JSON.parseObject(response.body());
    }

    /** A client logged in as the seeded administrator. */
    static HttpClient admin(String base) throws Exception {
        HttpClient admin = client();
        Map<String, String> login = new LinkedHashMap<String, String>();
        login.put("SwordControllerName", "login");
        login.put("name", "swordadmin");
        login.put("password", "swordadmin");
        login.put("code", "");
        // The code field is sent empty.
        assertTrue(form(admin, base + "/sword/login", login).getJSONObject("model").getBooleanValue("success"));
        return admin;
    }

    /** Runs the statements of an SQL file of the class path (comment lines left out). */
    static void load(Connection c, String resource) throws Exception {
        // The path is absolute on the class path. A missing resource gives a null stream and fails
        // at readAllBytes.
        try (InputStream in = WebAppTests.class.getResourceAsStream(resource); Statement st = c.createStatement()) {
            // Only lines beginning with "--" at their first character are dropped. Splitting on
            // ";" assumes no semicolon inside a literal.
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .filter(line -> !line.startsWith("--")).collect(Collectors.joining("\n"));
            for (String statement : sql.split(";")) {
                if (!statement.isBlank())
                    st.execute(statement);
            }
        }
    }

    /**
     * The parameters are bound in order, starting at index 1.
     */
    static void update(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    static String stringOf(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns the first column of the first row, or null when there is no row.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
