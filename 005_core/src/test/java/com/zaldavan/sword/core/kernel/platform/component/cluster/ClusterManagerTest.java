/*
 * Starts an embedded ZooKeeper server on a free local port, then launches the platform in a
 * separate JVM with a generated sword.xml that joins that server. A daemon thread collects the
 * child's merged output line by line into a concurrent list, which waitFor polls. The test's own
 * ZooKeeper client inspects the memberShip and arbiters nodes, then acts as a second member that
 * joins and leaves, and each step is checked against the lines the platform's watchers printed.
 * The child process is destroyed in a finally block, and ZooKeeper is shut down after the class.
 */
package com.zaldavan.sword.core.kernel.platform.component.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A platform whose sword.xml configures server-info/cluster joins the cluster in ZooKeeper (its own server classes, on
 * 127.0.0.1 for this test): SwordClusterManager registers the server as a member and an arbiter, and its watchers
 * list the members and the arbiter whenever they change. The platform runs in a JVM of its own, the test is the other
 * member.
 */
class ClusterManagerTest {

    /**
     * The assertions read the memberShip and arbiters children under this path.
     */
    static final String CLUSTER = "/sword/core-test";

    static ServerCnxnFactory zooKeeper;

    static int zooKeeperPort;

    @BeforeAll
    static void startZooKeeper() throws Exception {
        File dir = Files.createTempDirectory("zookeeper").toFile();
        // Port 0 lets the OS pick a port, which is read back after startup. The 60 is the
        // factory's limit on client connections.
        zooKeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
        // The temporary directory serves as both the snapshot and the transaction-log directory.
        // The tick time is 2000 ms.
        zooKeeper.startup(new ZooKeeperServer(dir, dir, 2000));
        zooKeeperPort = zooKeeper.getLocalPort();
    }

    @AfterAll
    static void stopZooKeeper() {
        zooKeeper.shutdown();
    }

    static ZooKeeper connect() throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        // The 4000 ms session timeout equals the sessionTimeout written into the platform's
        // config. The watcher counts down only on SyncConnected and ignores every other event.
        ZooKeeper zk = new ZooKeeper("127.0.0.1:" + zooKeeperPort, 4000, e -> {
            if (e.getState() == Watcher.Event.KeeperState.SyncConnected)
                connected.countDown();
        });
        // connect returns only with a connected session, or fails after 10 s.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return zk;
    }

    static int freePort() throws Exception {
        // Binding port 0 on loopback yields a free port, and the socket is closed on return so the
        // child's JMX server can bind it.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    static long count(List<String> lines, String line) {
        // Counts exact matches only, so a line that merely contains the text is not counted.
        return lines.stream().filter(line::equals).count();
    }

    @Test
    void configuredClusterRegistersThePlatformAndItsWatchersSeeTheOtherMember() throws Exception {
        int jmxPort = freePort();
        // the tests' sword.xml without components, with the cluster and a JMX server
        String xml = new String(getClass().getResourceAsStream("/sword.xml").readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("(?s)<components>.*</components>", "<components/>")
                .replace("</server-info>", "<cluster name=\"core-test\" adminServer=\"127.0.0.1:" + zooKeeperPort
                        + "\" sessionTimeout=\"4000\"/><jmx-server port=\"" + jmxPort + "\"/></server-info>");
        Path dir = Files.createTempDirectory("sword");
        // This directory goes first on the child's classpath, so the generated file is found as
        // /sword.xml ahead of the tests' own copy.
        Files.writeString(dir.resolve("sword.xml"), xml);
        // Runs SwordPlatformManager's main with this JVM's java binary and classpath. Merging
        // stderr into stdout lets one reader capture everything.
        Process platform = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), SwordPlatformManager.class.getName())
                .redirectErrorStream(true).start();
        List<String> out = new CopyOnWriteArrayList<String>();
        // The output must be drained in the background or the child could block on a full pipe.
        // The daemon flag keeps this thread from holding the test JVM open.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(platform.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null;)
                    out.add(line);
            } catch (Exception e) {
                out.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            // The test waits for the line it names as the platform's start before touching
            // ZooKeeper.
            waitFor("the platform's start", () -> out.stream().anyMatch(l -> l.contains("系统启动已完成")));
            ZooKeeper zk = connect();

            // the platform is a member (node named by its session id, holding its address) and an arbiter
            List<String> members = zk.getChildren(CLUSTER + "/memberShip", false);
            assertEquals(1, members.size(), out.toString());
            String platformSession = members.get(0);
            String platformAddress = new String(zk.getData(CLUSTER + "/memberShip/" + platformSession, false, null), StandardCharsets.UTF_8);
            List<String> arbiters = zk.getChildren(CLUSTER + "/arbiters", false);
            assertEquals(1, arbiters.size());
            String platformArbiter = arbiters.get(0);
            assertTrue(platformArbiter.startsWith("arbiter_"), platformArbiter);
            // The platform's arbiter node holds the same session id that names its member node.
            assertEquals(platformSession, new String(zk.getData(CLUSTER + "/arbiters/" + platformArbiter, false, null), StandardCharsets.UTF_8));
            // its own joining was the watchers' first event
            String platformMember = platformSession + " ： " + platformAddress;
            String platformIsArbiter = platformArbiter + " ： " + platformSession;
            assertEquals(1, count(out, platformMember), out.toString());
            assertEquals(1, count(out, platformIsArbiter), out.toString());
            try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"))) {
                // The ServerContext MBean's ClusterName attribute reports the cluster name written
                // into the generated config.
                assertEquals("core-test", jmx.getMBeanServerConnection().getAttribute(new ObjectName("Sword:type=ServerContext"), "ClusterName"));
            }

            // a second member joins: the membership watcher lists both
            String testSession = String.valueOf(zk.getSessionId());
            zk.create(CLUSTER + "/memberShip/" + testSession, "127.0.0.1".getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            // After this join the membership watcher lists both members. The platform's line
            // therefore appears for the second time and the test's line for the first.
            waitFor("the new member in the platform's list", () -> count(out, testSession + " ： 127.0.0.1") == 1 && count(out, platformMember) == 2);
            assertTrue(out.contains(CLUSTER + "/memberShip 触发了：NodeChildrenChanged 事件"), out.toString());

            // and registers as arbiter after the platform: the arbiters watcher still names the platform's node
            zk.create(CLUSTER + "/arbiters/arbiter_", testSession.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
            waitFor("the arbiters watcher", () -> count(out, platformIsArbiter) == 2);
            // By now two NodeChildrenChanged lines for arbiters have been printed.
            assertEquals(2, count(out, CLUSTER + "/arbiters 触发了：NodeChildrenChanged 事件"), out.toString());

            // the second member leaves: its ephemeral nodes go, and the platform lists itself alone
            zk.close();
            // The third occurrence of the platform's line is the listing printed after the
            // removal, and the test's own line must still appear only once.
            waitFor("the member's leaving", () -> count(out, platformMember) == 3);
            assertEquals(1, count(out, testSession + " ： 127.0.0.1"));
        } finally {
            platform.destroy();
            // Fails the test if the child has not exited within 60 s of being destroyed.
            assertTrue(platform.waitFor(60, TimeUnit.SECONDS));
        }
        // the stopped platform's session ends, and its member node with it
        ZooKeeper after = connect();
        try {
            // The member node is ephemeral, so it disappears only when the server ends the stopped
            // platform's session, which can take up to the session timeout.
            waitFor("the stopped platform's leaving", () -> after.getChildren(CLUSTER + "/memberShip", false).isEmpty());
        } finally {
            after.close();
        }
    }
}
