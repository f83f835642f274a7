package com.zaldavan.sword.stubs.tomcat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

/**
 * Stands in for Tomcat's manager application, which the web application's server monitor (ServerMonitorService)
 * reads with basic auth (user tomcat, the password the code names), for a web application running in Jetty 9.4:
 * /manager/status?XML=true with this JVM's memory and the Jetty server's thread pool and request counts (from the
 * server's StatisticsHandler) in Tomcat's XML, /manager/text/serverinfo in Tomcat's text form.
 * Map it at /* in a context /manager of the same Jetty server.
 */
public class TomcatManagerStandIn extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString("tomcat:<tomcat-manager-password>".getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(req.getHeader("Authorization"))) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"Tomcat Manager Application\"");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        resp.setCharacterEncoding("UTF-8");
        if ("/text/serverinfo".equals(req.getPathInfo())) {
            resp.setContentType("text/plain");
            // Tomcat Version carries Jetty's version here, where Tomcat gives its own.
            resp.getWriter().write("OK - Server info\nTomcat Version: Jetty/" + Server.getVersion() + "\nOS Name: " + System.getProperty("os.name")
                + "\nOS Version: " + System.getProperty("os.version") + "\nOS Architecture: " + System.getProperty("os.arch")
                + "\nJVM Version: " + System.getProperty("java.runtime.version") + "\nJVM Vendor: " + System.getProperty("java.vm.vendor") + "\n");
            return;
        }
        Server server = Request.getBaseRequest(req).getHttpChannel().getServer();
        StatisticsHandler statistics = server.getChildHandlerByClass(StatisticsHandler.class);
        Runtime rt = Runtime.getRuntime();
        QueuedThreadPool pool = (QueuedThreadPool) server.getThreadPool();
        resp.setContentType("text/xml");
        // bytesReceived is always 0 in this stub, unlike Tomcat's manager, which reports the bytes
        // its connector received.
        resp.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\"?><status><jvm><memory free='" + rt.freeMemory() + "' total='" + rt.totalMemory()
            + "' max='" + rt.maxMemory() + "'/></jvm><connector name='\"http-bio-" + req.getLocalPort() + "\"'><threadInfo maxThreads=\"" + pool.getMaxThreads()
            + "\" currentThreadCount=\"" + pool.getThreads() + "\" currentThreadsBusy=\"" + pool.getBusyThreads() + "\" /><requestInfo maxTime=\""
            + statistics.getDispatchedTimeMax() + "\" processingTime=\"" + statistics.getDispatchedTimeTotal() + "\" requestCount=\"" + statistics.getRequests()
            + "\" errorCount=\"" + (statistics.getResponses4xx() + statistics.getResponses5xx()) + "\" bytesReceived=\"0\" bytesSent=\""
            + statistics.getResponsesBytesTotal() + "\" /></connector></status>");
    }
}
