/*
 * Starts a peer JVM running RemoteSwordServer, with its own configuration directory first on the
 * class path and its output written to a log file. It waits for the peer's ready line before
 * starting this JVM's platform; services are then called through SwordServiceUtils, and the route
 * configuration decides whether each one runs here or on the peer. Teardown stops the platform
 * first, then closes the peer's standard input and waits up to 60 s before killing it. Other tests
 * look at routing directly: MediationComponentManager route lookups, the handlers from
 * RouteHandlerFactory, and reflective probes into EJBLocator's cache and RouteManager's inner
 * refresher class.
 */
package com.zaldavan.sword.mediation.sender;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.DefaultMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.mediation.receiver.webservice.ISwordFacadeWebService;
import com.zaldavan.sword.mediation.receiver.webservice.SwordWSRequest;
import com.zaldavan.sword.mediation.sender.component.MediationComponentManager;
import com.zaldavan.sword.mediation.sender.ejb.EJBLocator;
import com.zaldavan.sword.mediation.sender.jms.IJmsResponse;
import com.zaldavan.sword.mediation.sender.route.AnyRouteHandler;
import com.zaldavan.sword.mediation.sender.route.IRouteHandler;
import com.zaldavan.sword.mediation.sender.route.RegexRouteHandler;
import com.zaldavan.sword.mediation.sender.route.RouteHandlerFactory;
import com.zaldavan.sword.mediation.sender.route.RouteManager;
import com.zaldavan.sword.mediation.sender.route.StartwithRouteHandler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * This JVM is the calling server sword01 (sword.xml + mediation-router-config.xml of the test
 * class path); RemoteSwordServer is the peer server sword02 in a second JVM. What crosses a real
 * wire on 127.0.0.1: SOAP over HTTP to the peer's SwordFacadeWebService, the ejbd protocol to the
 * peer's SwordFacadeEJB4Bean, and OpenWire to the peer's ActiveMQ broker, whose queue OpenEJB
 * delivers to SwordFacadeQueueMDB4Bean. Each remote service answers with the name of the server
 * that ran it.
 */
class MediationComponentTest {

    /**
     * Shared by the setup, teardown and peerOutput(); peer stays null if start fails before
     * launching it.
     */
    static Process peer;
    static Path peerLog;

    @BeforeAll
    static void start() throws Exception {
        // The directory that holds /remote/sword.xml comes ahead of the test class path, so the
        // peer finds that directory's resources first.
        Path remote = Paths.get(MediationComponentTest.class.getResource("/remote/sword.xml").toURI()).getParent();
        peerLog = remote.getParent().getParent().resolve("remote-sword-server.log");
        // The SERIALIZABLE_PACKAGES property lets the peer's ActiveMQ deserialize object messages
        // from java and com.zaldavan.sword packages.
        peer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dorg.apache.activemq.SERIALIZABLE_PACKAGES=java,com.zaldavan.sword",
                "-cp", remote + File.pathSeparator + System.getProperty("java.class.path"), RemoteSwordServer.class.getName())
                .redirectErrorStream(true).redirectOutput(peerLog.toFile()).start();
        // Polls every 100 ms for at most 1200 rounds (120 s). It stops early once the peer dies or
        // its log shows the ready line, and each round rereads the whole log.
        for (int i = 0; i < 1200 && peer.isAlive() && !peerOutput().contains("RemoteSwordServer ready"); i++) {
            Thread.sleep(100);
        }
        assertTrue(peerOutput().contains("RemoteSwordServer ready"), "peer server did not start, see " + peerLog);
        // The platform starts only once the peer is ready, because routed services have to reach
        // it.
        SwordPlatformManager.startPlatform();
        assertNotNull(SwordComponentRef.medationManager);
    }

    @AfterAll
    static void stop() throws Exception {
        SwordPlatformManager.stopPlatform();
        if (peer != null) {
            peer.getOutputStream().close();
            // If the peer does not exit within 60 s of losing its input, it is killed so the test
            // JVM can finish.
            if (!peer.waitFor(60, TimeUnit.SECONDS)) {
                peer.destroyForcibly();
            }
        }
    }

    static String peerOutput() throws Exception {
        // An empty string before the log file exists keeps the first polls from throwing.
        return Files.exists(peerLog) ? new String(Files.readAllBytes(peerLog), StandardCharsets.UTF_8) : "";
    }

    @Test
    void webServiceRouteRunsTheServiceOnThePeer() throws Exception {
        // The echo service repeats its text the given number of times and adds the name of the
        // server that ran it: "ab" twice gives "abab@sword02".
        assertEquals("abab@sword02", SwordServiceUtils.callService("remote_ws_echo", "ab", 2));
        // the session's context maps travel as JSON both ways
        SwordSessionUtils.putTempDataIntoSystemContext("caller", "sword01");
        // The peer reads "caller" from the context that came with the call and sets "answeredBy",
        // which is then visible here after the return.
        assertEquals("sword01@sword02", SwordServiceUtils.callService("remote_ws_context", "caller"));
        assertEquals("sword02", SwordSessionUtils.getTempDataIntoSystemContext("answeredBy"));
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordServiceUtils.callService("remote_ws_fail", "no ws"));
        // The peer's failure arrives wrapped, so the whole cause chain is searched for the peer's
        // message.
        assertTrue(messages(ex).contains("no ws@sword02"), messages(ex));
    }

    @Test
    void ejbRouteRunsTheServiceOnThePeer() throws Exception {
        assertEquals("cdcdcd@sword02", SwordServiceUtils.callService("remote_ejb_echo", "cd", 3));
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> SwordServiceUtils.callService("remote_ejb_fail", "no ejb"));
        assertTrue(messages(ex).contains("no ejb@sword02"), messages(ex));
    }

    /** A proxy left stale by a restart of the peer is looked up again, and the call goes through. */
    @Test
    @SuppressWarnings("unchecked")
    void staleEjbProxyIsLookedUpAgain() throws Exception {
        Field cache = EJBLocator.class.getDeclaredField("cache");
        // setAccessible is needed to reach the private cache, whose "ejb01" entry is replaced by a
        // proxy that fails every call with an OBJECT_NOT_EXIST cause.
        cache.setAccessible(true);
        ((Map<String, Object>) cache.get(EJBLocator.getInstance())).put("ejb01", Proxy.newProxyInstance(
                IMessageSender.class.getClassLoader(), new Class<?>[] { IMessageSender.class }, (proxy, method, args) -> {
                    throw new IllegalStateException("stale proxy", new OBJECT_NOT_EXIST());
                }));
        // Getting "efef@sword02" back proves the call did not end with the planted proxy.
        assertEquals("efef@sword02", SwordServiceUtils.callService("remote_ejb_echo", "ef", 2));
    }

    /** The refresh thread's restart handler is its own, not the one of every thread in the JVM. */
    @Test
    void routeRefreshThreadLeavesTheDefaultHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The inner class is private, so it is reached by name and built with its enclosing
        // RouteManager as the constructor argument.
        Constructor<?> refresher = Class.forName(RouteManager.class.getName() + "$RemoteRouteInfoManager")
                .getDeclaredConstructor(RouteManager.class);
        refresher.setAccessible(true);
        try {
            refresher.newInstance(RouteManager.getInstance());
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Putting the original handler back in finally keeps a failed check from changing the
            // default handler for the remaining tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** JMS is one-way: the caller gets the message ID, the peer's MDB runs the service later. */
    @Test
    void jmsRouteDeliversTheCallToThePeer() throws Exception {
        Object sent = SwordServiceUtils.callService("remote_jms_record", "over jms");
        assertTrue(sent instanceof IJmsResponse, String.valueOf(sent));
        // The reply is only the JMS message ID; the service itself runs on the peer later.
        assertNotNull(((IJmsResponse) sent).getJmsMessageID());
        List<?> recorded = null;
        // Asks the peer over EJB for what it has recorded, up to 100 times 100 ms apart (about 10
        // s), until the JMS call shows up.
        for (int i = 0; i < 100; i++) {
            recorded = (List<?>) SwordServiceUtils.callService("remote_ejb_recorded");
            if (recorded.contains("over jms@sword02")) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(recorded.contains("over jms@sword02"), String.valueOf(recorded));
        // The local RemoteServices.recorded has to stay empty, so the message was handled only by
        // the peer.
        assertTrue(RemoteServices.recorded.isEmpty(), "ran on this server too");
    }

    @Test
    void unroutedCallStaysLocal() throws Exception {
        assertEquals("here@sword01", SwordServiceUtils.callService("local_echo", "here"));
        // No route entry means the call is never handed to a remote protocol.
        assertNull(routes().queryRemoteServiceRouteInfo("local_echo"));
    }

    /** This server's own web service receiver (the component's webServiceAddress) runs an unrouted service here. */
    @Test
    void ownWebServiceReceiverAnswers() throws Exception {
        ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
        factory.setServiceClass(ISwordFacadeWebService.class);
        // Port 17801 on this JVM is where the webServiceAddress receiver listens, so the SOAP call
        // comes back into sword01.
        factory.setAddress("http://127.0.0.1:17801/sword/SwordFacadeWebService");
        SwordWSRequest req = new SwordWSRequest();
        req.setServiceName("local_echo");
        req.setServiceParam(new Object[] { "soap" });
        assertEquals("soap@sword01", ((ISwordFacadeWebService) factory.create()).callService(req).getResponseValue());
    }

    @Test
    void routesOfTheConfigPickTheirProtocol() throws Exception {
        assertEquals("ws01", protocolOf("remote_ws_anything"));
        // Each name falls under one configured route, and that route's protocol ID is what
        // protocolOf returns.
        assertEquals("ejb01", protocolOf("remote_ejb_x"));
        assertEquals("jms01", protocolOf("remote_jms_y"));
        assertEquals(IProtocolConf.ProtocolType.EJB,
                routes().queryRemoteServiceRouteInfo("remote_ejb_z").getProtocolConf().getProtocolType());
        // startsWith needs the prefix at the start, regex the whole name
        assertNull(routes().queryRemoteServiceRouteInfo("my_remote_ws_echo"));
        // The bare "remote_ejb" and the shorter "remote_jm" find no route, while the longer names
        // above do.
        assertNull(routes().queryRemoteServiceRouteInfo("remote_ejb"));
        assertNull(routes().queryRemoteServiceRouteInfo("remote_jm"));
    }

    @Test
    void routeHandlersMatchByTheirRule() throws Exception {
        IRouteHandler any = RouteHandlerFactory.getRouteHandler("any");
        IRouteHandler startsWith = RouteHandlerFactory.getRouteHandler("startsWith");
        IRouteHandler regex = RouteHandlerFactory.getRouteHandler("Regex");
        assertTrue(any instanceof AnyRouteHandler);
        assertTrue(startsWith instanceof StartwithRouteHandler);
        assertTrue(regex instanceof RegexRouteHandler);
        // An empty handler name gives no handler at all.
        assertNull(RouteHandlerFactory.getRouteHandler(""));

        assertTrue(any.isMatchRoute(route("*"), request("whatever")));
        // AnyRouteHandler matches only the route name "*", even when the route name equals the
        // service name.
        assertFalse(any.isMatchRoute(route("whatever"), request("whatever")));
        assertTrue(startsWith.isMatchRoute(route("order"), request("orderQuery")));
        assertFalse(startsWith.isMatchRoute(route("order"), request("queryOrder")));
        assertTrue(regex.isMatchRoute(route("order[0-9]+"), request("order42")));
        // Regex needs the whole service name to match, so the trailing "x" of "order42x" makes it
        // fail.
        assertFalse(regex.isMatchRoute(route("order[0-9]+"), request("order42x")));
    }

    static MediationComponentManager routes() {
        // The cast is needed because queryRemoteServiceRouteInfo belongs to
        // MediationComponentManager.
        return (MediationComponentManager) SwordComponentRef.medationManager;
    }

    static String protocolOf(String serviceName) throws Exception {
        RouteBaseInfo route = routes().queryRemoteServiceRouteInfo(serviceName);
        assertNotNull(route, serviceName);
        // Fails with the service name as the message when there is no route; for example,
        // "remote_ws_anything" gives "ws01".
        return route.getProtocolConf().getProtocolID();
    }

    static RouteBaseInfo route(String name) {
        // Only the route name is set, since the handler tests compare just that against the
        // request's service name.
        RouteBaseInfo route = new RouteBaseInfo();
        route.setRouteName(name);
        return route;
    }

    static DefaultMediationRequest request(String serviceName) {
        DefaultMediationRequest req = new DefaultMediationRequest();
        req.setServiceName(serviceName);
        return req;
    }

    static String messages(Throwable ex) {
        StringBuilder text = new StringBuilder();
        // Walks the cause chain until getCause returns null and writes one "class: message" line
        // per throwable, so a wrapper around one cause gives two lines.
        for (Throwable t = ex; t != null; t = t.getCause()) {
            text.append(t.getClass().getName()).append(": ").append(t.getMessage()).append('\n');
        }
        return text.toString();
    }
}
