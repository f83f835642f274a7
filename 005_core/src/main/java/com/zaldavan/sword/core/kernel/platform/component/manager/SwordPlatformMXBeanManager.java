/*
 * Registers MBeans with the JVM's platform MBeanServer and runs one RMI-based JMX connector server
 * that is reachable only on the loopback address. The registry and connector state is held in
 * static fields and guarded by synchronized start and stop. Calling start again while the server
 * runs does nothing, and stop clears the state so a later start can open a new server. MBeans can
 * be registered whether or not the connector server is running, because both use the same platform
 * MBeanServer.
 */
package com.zaldavan.sword.core.kernel.platform.component.manager;

import com.zaldavan.sword.core.kernel.base.component.SwordPlatformConstrants;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.dom4j.Element;

/**
 * 平台MBean管理器：向平台MBeanServer注册MBean，并在127.0.0.1上启动RMI方式的JMX连接服务器。
 * 连接地址 service:jmx:rmi:///jndi/rmi://127.0.0.1:端口/jmxrmi
 */
public final class SwordPlatformMXBeanManager {

	/** 未指定域名时使用的MBean域名 */
	public static final String DEFAULT_DOMAIN = "Sword";

	/**
	 * RMI registry created by startJMXServer; stopJMXServer unexports it and sets it back to null.
	 */
	private static Registry registry;

	/**
	 * Non-null exactly while a started connector server is held; startJMXServer and stopJMXServer
	 * both test it to decide whether to act.
	 */
	private static JMXConnectorServer connectorServer;

	private SwordPlatformMXBeanManager() {
	}

	/**
	 * 启动JMX服务器，端口取系统属性sword-JmxPort，没有时取server-info下jmx-server结点的port属性，
	 * 都没有时不启动。RMI注册表与连接服务器共用同一端口，仅监听127.0.0.1
	 * 
	 * @param serverInfo sword.xml中的server-info结点
	 * @throws NumberFormatException 端口不是数字
	 */
	public static synchronized void startJMXServer(Element serverInfo) throws SwordBaseCheckedException {
		// A second start while the server is already running returns without opening another port.
		if (connectorServer != null)
			return;
		String port = System.getProperty(SwordPlatformConstrants.SWORD_SYSTEM_PROPERTY_JMX_PORT);
		// The system property takes precedence over sword.xml, and serverInfo is read only when
		// the property is absent.
		if (port == null && serverInfo.element("jmx-server") != null)
			port = serverInfo.element("jmx-server").attributeValue("port");
		if (port == null)
			return;
		// Surrounding spaces are trimmed first, so " 9999 " gives 9999, while "abc" throws
		// NumberFormatException before any socket is opened.
		int jmxPort = Integer.parseInt(port.trim());
		// 远程存根中的地址使用127.0.0.1
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory ssf = p -> new ServerSocket(p, 0, InetAddress.getByName("127.0.0.1"));
		try {
			// The registry uses the same loopback socket factory, so it listens on the same port
			// as the connector.
			registry = LocateRegistry.createRegistry(jmxPort, null, ssf);
			Map<String, Object> env = new HashMap<String, Object>();
			env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, ssf);
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + jmxPort + "/jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi");
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer());
			connectorServer.start();
		} catch (Exception ex) {
			// Clearing the field lets a later call try to start again, because the early-return
			// check sees no server.
			connectorServer = null;
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", jmxPort);
			throw new SwordBaseCheckedException(2000010011, infoParams, ex);
		}
	}

	/**
	 * 停止JMX服务器，未启动时不做处理
	 */
	public static synchronized void stopJMXServer() throws SwordBaseCheckedException {
		if (connectorServer == null)
			return;
		try {
			connectorServer.stop();
			// Passing true unexports the registry even if calls are still in progress.
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException(2000010012, ex);
		} finally {
			// Both fields are cleared even when stopping fails, so the manager always counts as
			// stopped afterwards.
			connectorServer = null;
			registry = null;
		}
	}

	/**
	 * 注册MBean，名称为 域名:type=名称
	 * 
	 * @param domain 域名，为null时使用Sword
	 */
	public static void registerMBean(String domain, String name, Object mbean) throws SwordBaseCheckedException {
		register(domain, "type=" + name, mbean);
	}

	/**
	 * 注册MBean，名称为 域名:type=类型,name=名称
	 * 
	 * @param domain 域名，为null时使用Sword
	 */
	public static void registerMBean(String domain, String type, String name, Object mbean) throws SwordBaseCheckedException {
		register(domain, "type=" + type + ",name=" + name, mbean);
	}

	/**
	 * 同名MBean已存在时（如组件重新启动）先注销再注册
	 */
	private static void register(String domain, String properties, Object mbean) throws SwordBaseCheckedException {
		// For example, domain null with properties "type=Cache" gives the ObjectName
		// "Sword:type=Cache".
		String objectName = (domain == null ? DEFAULT_DOMAIN : domain) + ":" + properties;
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName on = new ObjectName(objectName);
			// Unregistering first prevents InstanceAlreadyExistsException, so the most recently
			// registered object replaces the older one with the same name.
			if (server.isRegistered(on))
				server.unregisterMBean(on);
			server.registerMBean(mbean, on);
		} catch (Exception ex) {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", objectName);
			throw new SwordBaseCheckedException(2000010013, infoParams, ex);
		}
	}
}
