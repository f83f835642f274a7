package com.zaldavan.sword.mediation.sender;

import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The peer Sword server of the mediation tests, run in a JVM of its own with test-classes/remote
 * (its sword.xml and route-less mediation-router-config.xml) first on the class path. Embedded
 * OpenEJB deploys the 011 receivers, serves remote EJB calls on
 * ejbd://127.0.0.1:17803 and runs the ActiveMQ broker of its JMS resource adapter on
 * tcp://127.0.0.1:17804; SwordInitEJB4PlatformStart then starts the platform in the container,
 * whose mediation component publishes the web service receiver on 127.0.0.1:17802. It stops when
 * its standard input closes.
 */
public class RemoteSwordServer {

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        // the 011 receivers deploy from their annotations, SwordInitEJB4PlatformStart from META-INF/ejb-jar.xml
        p.put("openejb.deployments.classpath.include", ".*011_receiver.*|.*012_sender/target/test-classes/");
        // Lets class-path entries without META-INF/ejb-jar.xml deploy; the 011 receivers deploy
        // from annotations only.
        p.put("openejb.deployments.classpath.require.descriptor", "false");
        // Remotable starts the ejbd listener. The two lines after it give that listener its
        // address and port; the ones after those turn off the other listeners.
        p.put("openejb.embedded.remotable", "true");
        p.put("ejbd.bind", "127.0.0.1");
        p.put("ejbd.port", "17803");
        p.put("ejbds.disabled", "true");
        p.put("admin.disabled", "true");
        // The broker listens on TCP for the other JVM. The adapter in this JVM joins it in-VM;
        // create=false keeps the adapter from starting a second broker.
        p.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(tcp://127.0.0.1:17804)?useJmx=false&persistent=false");
        p.put("Default JMS Resource Adapter.ServerUrl", "vm://localhost?create=false");
        InitialContext container = new InitialContext(p);

        ((IMessageSender) container.lookup("SwordInitEJB4PlatformStartRemote")).send((IMediationRequest) null);
        // This line is printed only after the platform start has returned, so a reader of standard
        // output can treat it as the ready signal.
        System.out.println("RemoteSwordServer ready");

        // Bytes read are ignored; only end of input ends the loop.
        while (System.in.read() != -1) {
        }
        // The platform is stopped before the container that hosts it is closed. System.exit then
        // ends the JVM even if threads are still running.
        SwordPlatformManager.stopPlatform();
        container.close();
        System.exit(0);
    }
}
