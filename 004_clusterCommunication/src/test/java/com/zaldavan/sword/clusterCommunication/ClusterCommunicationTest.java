/*
 * Runs three ordered tests against one started platform (member sword01) and a second JGroups
 * channel, peer, that the first test creates and the later tests reuse. The third test stops the
 * platform through a cluster command, so it has to run last. Platform behaviour is observed
 * through log messages gathered by a root appender and polled with waitFor. Messages reaching the
 * peer arrive on JGroups threads, through peerEvents and peerView.
 */
package com.zaldavan.sword.clusterCommunication;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.clusterCommunication.eventProcesser.ServerInstanceManageProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationEventListener;
import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The platform (member sword01, started from the test sword.xml) and a second JGroups channel (member peer,
 * from the same cluster.xml) form the cluster sword-test-cluster on 127.0.0.1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClusterCommunicationTest {

    static final List<String> logged = new CopyOnWriteArrayList<String>();
    /**
     * Filled by the peer's receive callback and drained by the test with a timed poll.
     */
    static final BlockingQueue<SwordClusterCommunicationEvent> peerEvents = new LinkedBlockingQueue<SwordClusterCommunicationEvent>();
    /**
     * Volatile because the JGroups thread writes the latest view and the test thread reads its
     * size.
     */
    static volatile View peerView;
    static JChannel peer;

    @BeforeAll
    static void start() throws Exception {
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { logged.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        SwordPlatformManager.startPlatform();
        // The start message must already be logged when startPlatform returns.
        assertTrue(logged.stream().anyMatch(m -> m.startsWith("系统启动已完成")), "start message");
    }

    @AfterAll
    static void closePeer() {
        // Null when the first test failed before creating the channel.
        if (peer != null) {
            peer.close();
        }
    }

    static JChannel channel(String name, ReceiverAdapter receiver) throws Exception {
        // Uses the same cluster.xml as the platform, so both stacks match, and joins the cluster
        // name the platform reports.
        JChannel channel = new JChannel(SwordFileUtils.getSwordRootPath() + "/cluster.xml");
        channel.setName(name);
        channel.setReceiver(receiver);
        channel.connect(SwordServerContext.getClusterName());
        return channel;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 times at 100 ms (about 15 s), then checks once more so the failure
        // message names what was awaited.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    static void waitForLog(String text) throws InterruptedException {
        waitFor(text, () -> logged.stream().anyMatch(m -> m.contains(text)));
    }

    static SwordClusterCommunicationEvent event(byte eventId, byte cmd) {
        SwordClusterCommunicationEvent event = new SwordClusterCommunicationEvent();
        event.setEventId(eventId);
        event.setCmd(cmd);
        return event;
    }

    @Test
    @Order(1)
    void membersJoinAndExchangeEvents() throws Exception {
        assertTrue(SwordComponentRef.componentManagerIndexer.get("ClusterCommunicationComponent").isRunning());
        assertEquals("sword-test-cluster", SwordServerContext.getClusterName());
        ISwordClusterCommunicationEventListener listener = SwordComponentRef.ccpManager.getEventListener();
        // the scanner found ClusterMemberChangeProcesser, ServerInstanceManageProcesser and TestEventProcesser
        assertEquals(3, listener.countProcesser());
        // At first the platform is the only member.
        waitForLog("集群成员发生变化:[sword01]");

        peer = channel("peer", new ReceiverAdapter() {
            public void viewAccepted(View view) { peerView = view; }
            public void receive(Message msg) { peerEvents.add((SwordClusterCommunicationEvent) msg.getObject()); }
        });
        waitForLog("集群成员发生变化:[sword01, peer]");
        // The peer's own view, from viewAccepted, has both members.
        assertEquals(2, peerView.size());
        assertTrue(SwordServerContext.getClusterMembers().containsKey("peer"));

        // a broadcast reaches the peer and the sender's own processers
        listener.sendMsg(null, event(SwordClusterCommunicationEvent.TEST_EVENT, (byte) 0));
        // The sender's server name is set by the platform's listener, not by this test.
        SwordClusterCommunicationEvent got = peerEvents.poll(10, TimeUnit.SECONDS);
        assertEquals("sword01", got.getServerName());
        assertEquals(SwordClusterCommunicationEvent.TEST_EVENT, got.getEventId());
        waitForLog("收到从sword01发来的测试事件");

        // an event to one member by name
        listener.sendMsg("peer", event(SwordClusterCommunicationEvent.TEST_EVENT, (byte) 7));
        // A message addressed to one member by name carries its cmd byte unchanged.
        assertEquals(7, peerEvents.poll(10, TimeUnit.SECONDS).getCmd());

        // the peer's event reaches the platform's processers
        SwordClusterCommunicationEvent fromPeer = event(SwordClusterCommunicationEvent.TEST_EVENT, (byte) 0);
        // The peer is a bare channel, so it fills in its own server name, which the platform's log
        // line reports.
        fromPeer.setServerName(peer.getName());
        peer.send(null, null, fromPeer);
        waitForLog("收到从peer发来的测试事件");

        // a server-instance command that no processer knows is only logged
        peer.send(null, null, event(SwordClusterCommunicationEvent.SERVER_INSTANCE_MANAGE_EVENT, (byte) 5));
        waitForLog("命令无法识别:5");

        // a second member under a taken name is reported
        JChannel twin = channel("sword01", new ReceiverAdapter());
        try {
            // A second channel under the name sword01 makes the platform log CC-00003; the finally
            // block closes the twin even when that log never appears.
            waitForLog("CC-00003:集群中存在同名的成员:sword01");
        } finally {
            twin.close();
        }
        // The next tests expect a two-member cluster, so this waits until the twin has left.
        waitFor("twin left", () -> peerView.size() == 2);
    }

    /**
     * Has an instance field, count, which makes registerEventProcesser reject it in
     * processerWithInstanceFieldsIsRefused.
     */
    static class CountingProcesser extends AbsSwordClusterCommunicationEventProcesser {
        int count;

        public void eventProcess(SwordClusterCommunicationEvent event) {
            count++;
        }
    }

    @Test
    @Order(2)
    void processerWithInstanceFieldsIsRefused() {
        ISwordClusterCommunicationEventListener listener = SwordComponentRef.ccpManager.getEventListener();
        assertThrows(IllegalArgumentException.class, () -> listener.registerEventProcesser(new CountingProcesser()));
        // A refused registration leaves the count at the three processers found by the scan.
        assertEquals(3, listener.countProcesser());
    }

    @Test
    @Order(3)
    void stopCommandStopsThePlatform() throws Exception {
        // Sent from the peer, so the stop reaches the platform as a cluster event.
        peer.send(null, null, event(SwordClusterCommunicationEvent.SERVER_INSTANCE_MANAGE_EVENT, ServerInstanceManageProcesser.STOP_SERVER));
        waitForLog("系统已经停止，可以关闭服务器");
        assertFalse(SwordComponentRef.componentManagerIndexer.get("ClusterCommunicationComponent").isRunning());
        // Stopping the component clears the shared ccpManager reference.
        assertNull(SwordComponentRef.ccpManager);
        // Only the peer is left once sword01 has quit the cluster.
        waitFor("sword01 left the cluster", () -> peerView.size() == 1);
    }
}
