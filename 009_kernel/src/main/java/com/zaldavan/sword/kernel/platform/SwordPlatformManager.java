/*
 * Starts and stops the Sword platform using the /sword.xml resource. startPlatform parses that
 * file and stores server identity in SwordServerContext. It then logs the environment, creates the
 * built-in managers, runs the class scanner, creates and starts the configured components, fires
 * the started listeners and, if configured, starts hot swap. Managers are recorded in
 * SwordComponentRef's ordered name list and name-to-manager index, and those structures set the
 * start, platformStarted and stop order. stopPlatform parses the file again, stops JMX, runs the
 * stop listeners and stops the managers in reverse order. A static state byte gates both methods,
 * and main ties stopPlatform to JVM shutdown.
 */
package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.kernel.base.component.ISwordStartedEventListener;
import com.zaldavan.sword.kernel.base.component.ISwordStopEventListener;
import com.zaldavan.sword.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.exception.SwordBizCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngineManager;
import com.zaldavan.sword.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.kernel.platform.component.dataElement.SwordDataElementManager;
import com.zaldavan.sword.kernel.platform.component.exception.SwordExceptionManager;
import com.zaldavan.sword.kernel.platform.component.hotswap.SwordHotSwapManager;
import com.zaldavan.sword.kernel.platform.component.manager.ServerContextVisitor;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.SwordPCEngineManager;
import com.zaldavan.sword.kernel.platform.component.service.SwordServiceManager;
import com.zaldavan.sword.kernel.platform.component.time.SwordTimeManager;
import com.zaldavan.sword.kernel.platform.component.tpMonitor.SwordTPMonitor;
import com.zaldavan.sword.kernel.platform.component.utils.MailUtils;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.lang.management.ManagementFactory;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Every member is static and shares the one state field, so the class holds a single platform
 * lifecycle for the whole class loader.
 */
public final class SwordPlatformManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordPlatformManager.class);
	// 3-stoped 1-starting 2-started
	private static byte state = 3;

	/**
	 * Only a call made while the state is stopped (3) goes ahead, and it moves the state to
	 * starting (1). The state reaches started (2) only at the end of a full success. If parsing
	 * fails or a step throws, the method returns with the state still 1. Later startPlatform calls
	 * then return at once, while stopPlatform still runs its shutdown.
	 */
	public static void startPlatform() {
		// Start time in milliseconds, used for the fractional elapsed seconds in the completion
		// message.
		long time = System.currentTimeMillis();
		if (state != 3) {
			return;
		} else {
			state = 1;
		}
		SAXReader reader = new SAXReader();
		Document doc = null;
		Element rootElement = null;
		try {
			// The parsed document is not kept after startup. stopPlatform reads this same path
			// again, so the file must still be readable at shutdown.
			doc = reader.read(SwordFileUtils.getInputStream("/sword.xml", null));
			rootElement = doc.getRootElement();
		} catch (DocumentException ex) {
			// 系统启动过程中，配置文件必须能够读取并成功解析，这是系统可以启动成功的最基本保证，因此此处使用基础检查异常直接退出系统启动过程，而不再进行其他操作
			SwordBaseCheckedException e = new SwordBaseCheckedException("读取sword.xml时发生错误", "系统启动失败", ex);
			log.error(e);
			return;
		}
		// 先保存报警邮件的配置信息，以便如果系统启动期间出现错误后能够发送警报邮件
		Element platformEvent = (Element) rootElement.selectSingleNode("platform-event");
		// Absent attributes come back as null. These values are kept only for the failure and
		// success mails sent from this method.
		String mailServerHost = platformEvent.attributeValue("mailServer");
		String mailServerPort = platformEvent.attributeValue("mailServerPort");
		String validate = platformEvent.attributeValue("validate");
		String userName = platformEvent.attributeValue("userName");
		String password = platformEvent.attributeValue("password");
		String fromAddress = platformEvent.attributeValue("fromAddress");
		String toAddress = platformEvent.attributeValue("toAddress");

		// The order of these steps matters. checkEnvironment prints the context and tests the
		// running mode that loadServerInfo stores. initBaseComponent registers the data-element
		// and service managers as scanner listeners, so they must exist before scanClasses runs
		// the scan. loadComponents starts every manager registered so far.
		try {
			// 读取配置文件中服务器相关的信息
			loadServerInfo(rootElement);
			checkEnvironment();
			initBaseComponent(rootElement);
			// 初始化基础JAVA类信息
			scanClasses(rootElement);
			// 初始化组件管理器
			loadComponents(rootElement);			
			// 执行平台完成启动事件监听器
			runPlatformStartedEventListener(rootElement);
			// 启动热插拔管理器
			startHotSwapManager(rootElement);
		} catch (SwordBaseCheckedException ex) {
			// 系统启动出现任何错误，均应该使系统启动失败，以避免失败状态下运行系统导致出现更严重后果
			log.error("系统启动失败..................");
			log.error(ex);
			// 发送错误警报邮件
			try {
				// The mail body is the filtered stack trace. A mail failure is only logged, so the
				// original startup error stays the one that ended startup.
				sendMail(mailServerHost, mailServerPort, validate, userName, password, fromAddress, toAddress, "服务器" + SwordServerContext.getServerName() + "启动时发生阻断性错误", ex.filterStackTrace());
			} catch (SwordBaseCheckedException mailEx) {
				log.error(mailEx);
			}
			return;
		}
		// The thread handlers are installed only after a fully successful start.
		setEventHandler();

		// Dividing by 1000D keeps fractions, so 2500 ms elapsed is reported as 2.5 seconds.
		String msg = "系统启动已完成，共耗时" + (System.currentTimeMillis() - time) / 1000D + "秒，共加载服务" + SwordServiceUtils.getServiceCount() + "个";
		log.info(msg);

		// 发送启动成功警报邮件
		try {
			sendMail(mailServerHost, mailServerPort, validate, userName, password, fromAddress, toAddress, "服务器" + SwordServerContext.getServerName() + "启动成功!", msg);
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		}

		// The state becomes started whether or not the success mail above could be sent.
		state = 2;
	}

	/**
	 * Fills SwordServerContext from the running process and from the server-info element.
	 * server-info, its server-name child and running-model are required, because they are read
	 * without null checks. server-name is read even when a system property supplies the name,
	 * since type, nodeName and memo always come from it. rack-id is optional.
	 */
	private static void loadServerInfo(Element element) throws SwordBaseCheckedException {
		log.info("开始获取系统相关信息");

		SwordServerContext.setServerStartTime(SwordDateUtils.toDateTimeStr(0, Calendar.getInstance()));

		String pid = SystemUtils.getPid();
		// If no pid is available, the context pid is not set.
		if (pid != null) {
			SwordServerContext.setPid(Integer.parseInt(pid));
		}

		SwordServerContext.setHostname(SystemUtils.getHostname());

		// 服务器实例名优先从系统的weblogic.Name中获取，如果没有此属性，从系统属性sword.server.name中获取，
		// 如果都不存在则从配置文件中获取
		String serverName = null, serverType = null, nodeName = null, memo = null;
		// For example, with -Dsword.server.name=app1 set and no weblogic.Name, the name is app1
		// and the XML name attribute is not read.
		if ((serverName = System.getProperty("weblogic.Name")) == null) {
			if ((serverName = System.getProperty("sword.server.name")) == null) {
				serverName = element.element("server-info").element("server-name").attributeValue("name");
			}
		}
		SwordServerContext.setServerName(serverName);

		serverType = element.element("server-info").element("server-name").attributeValue("type");
		SwordServerContext.setServerType(serverType);

		nodeName = element.element("server-info").element("server-name").attributeValue("nodeName");
		SwordServerContext.setNodeName(nodeName);

		memo = element.element("server-info").element("server-name").attributeValue("memo");
		SwordServerContext.setServerMemo(memo);

		Element rackIdElement = element.element("server-info").element("rack-id");
		if (rackIdElement != null) {
			SwordServerContext.setRackID(rackIdElement.attributeValue("id"));
		} else {
			SwordServerContext.setRackID(SystemUtils.getHostname()); // 默认和主机名一样
		}

		// 运行模式：1-产品 2-测试 3-开发
		String model = element.element("server-info").element("running-model").attributeValue("model");
		// The match ignores case, so "Product" or "TEST" are accepted. Any other value, or a
		// missing attribute (null, which matches none of the three), stops startup with a checked
		// exception.
		if ("product".equalsIgnoreCase(model)) {
			SwordServerContext.setServerRunningMode(ServerRunningMode.PRODUCT_MODE);
		} else if ("develop".equalsIgnoreCase(model)) {
			SwordServerContext.setServerRunningMode(ServerRunningMode.DEVELOP_MODE);
		} else if ("test".equalsIgnoreCase(model)) {
			SwordServerContext.setServerRunningMode(ServerRunningMode.TEST_MODE);
		} else {
			// 运行模式配置信息错误
			throw new SwordBaseCheckedException("sword.xml中running-model结点的配置信息错误");
		}
	}

	/**
	 * The exception manager is published to SwordComponentRef before it is configured, then
	 * started directly with null parameters. It is never added to the registered component list,
	 * so the stop loop in stopPlatform never calls its stop. The biz-exception-filter element is
	 * optional, and its empty string attributes are skipped, which leaves the existing defaults in
	 * place.
	 */
	private static void loadBizExceptionFilterConfig(Element element) {
		log.info("开始初始化异常管理组件");
		SwordExceptionManager manager = new SwordExceptionManager();
		SwordComponentRef.exceptionManager = manager;
		// 读取并设置异常相关的配置信息
		element = element.element("biz-exception-filter");
		if (element != null) {
			String bizExceptionFilter = element.attributeValue("package");
			if (bizExceptionFilter != null && !"".equals(bizExceptionFilter)) {
				SwordServerContext.setBizExceptionFilter(bizExceptionFilter);
			}
			String defaultPlatformMessageCode = element.attributeValue("defaultPlatformMessageCode");
			if (defaultPlatformMessageCode != null && !"".equals(defaultPlatformMessageCode)) {
				SwordBaseCheckedException.setDefaultPlatformMessageCode(defaultPlatformMessageCode);
			}
			String defaultDomainMessageCode = element.attributeValue("defaultDomainMessageCode");
			if (defaultDomainMessageCode != null && !"".equals(defaultDomainMessageCode)) {
				SwordBizCheckedException.setDefaultDomainMessageCode(defaultDomainMessageCode);
			}
			String maxExceptionCount = element.attributeValue("maxExceptionCount");
			// Unlike the string options above, this value is parsed as an int, so it must be
			// numeric when present.
			if (maxExceptionCount != null) {
				manager.setMaxExceptionCount(Integer.parseInt(maxExceptionCount));
			}
		}
		// A failed start is only logged, and the platform keeps starting without this manager.
		try {
			manager.start(null);
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		}
	}

	/**
	 * Creates the pieces that later steps depend on. Every failure here is logged rather than
	 * thrown, so startup goes on with whatever succeeded. The managers registered here come first
	 * in the registration order. loadComponents therefore starts them before any configured
	 * component, passing each a null map because they have no configured parameters.
	 */
	private static void initBaseComponent(Element element) {
		// 创建根类加载器
		SwordClassLoaderManager.createClassLoader("PlatformRootClassLoader", SwordPlatformManager.class.getClassLoader());

		// 初始化异常类过滤器配置
		loadBizExceptionFilterConfig(element);

		// jmx-server is optional. A port that is not a number, or a failed server start, is only
		// logged, and JMX stays off.
		Element jmxElement = element.element("server-info").element("jmx-server");
		if (jmxElement != null) {
			try {
				SwordPlatformMXBeanManager.startJMXServer(Integer.parseInt(jmxElement.attributeValue("port")));
			} catch (NumberFormatException ex) {
				log.error("启动JMX服务器失败", new SwordBaseCheckedException("JMX服务配置项的port属性不是数字", ex));
			} catch (SwordBaseCheckedException ex) {
				log.error("启动JMX服务器失败", ex);
			}
		}

		try {
			// This registration runs whether or not a JMX server was started above.
			SwordPlatformMXBeanManager.registerMBean(null, "ServerContext", new ServerContextVisitor());
		} catch (SwordBaseCheckedException ex) {
			log.error("注册服务器上下文访问MBean时发生错误", ex);
		}

		// 初始化时间管理组件
		log.info("开始初始化时间管理组件");
		SwordTimeManager manager = new SwordTimeManager();
		// Registered ahead of the data-element and service managers, so it is started before them
		// and stopped after them.
		registerComponentManager("TimeManagerComponent", manager);
		SwordComponentRef.timeManager = manager;

		// 初始化数据元组件
		try {
			log.info("开始初始化数据元管理组件");
			SwordDataElementManager manager1 = new SwordDataElementManager();
			registerComponentManager("DataElementManagerComponent", manager1);
			// Registered as a scanner listener with null parameters, so it is already among the
			// listeners when scanClasses runs the scan. If its constructor throws, neither
			// registration happens.
			SwordClassScanner.registerListener(manager1, null);
		} catch (SwordBaseCheckedException ex) {
			log.error("注册数据元管理组件时发生错误", ex);
		}

		try {
			log.info("开始初始化本地服务管理组件");
			// The service manager is given the whole root element and reads its own configuration
			// from it.
			SwordServiceManager manager1 = new SwordServiceManager(element);
			registerComponentManager("ServiceManagerComponent", manager1);
			SwordClassScanner.registerListener(manager1, null);
		} catch (SwordBaseCheckedException ex) {
			log.error("注册服务管理组件时发生错误", ex);
		}
		// 初始化计算引擎管理器
		ISwordPCEngineManager pcEngineManager = new SwordPCEngineManager();
		// The engine manager and the resource monitor are only stored in SwordComponentRef, not
		// registered, so the generic start and stop loops never touch them.
		SwordComponentRef.pcEngineManager = pcEngineManager;
		//初始化资源监控器组件
		log.info("开始初始化资源监控组件");
		SwordComponentRef.tpMonitor = new SwordTPMonitor();
	}

	/**
	 * platform-event/class-scanner is required. Each child element names a listener class, which
	 * is built with its no-argument constructor. All of that child's attributes, including scanner
	 * itself, are passed as the listener's parameters. A listener that cannot be created ends
	 * startup. scan runs only after every listener, including the two from initBaseComponent, is
	 * registered.
	 */
	private static void scanClasses(Element element) throws SwordBaseCheckedException {
		log.info("开始启动类扫描器组件");
		element = (Element) element.selectSingleNode("platform-event/class-scanner");
		String inclusionJars = element.attributeValue("inclusionJars");
		String inclusionClasses = element.attributeValue("inclusionClasses");
		SwordPlatformMXBeanManager.registerMBean(null, "ClassManager", new SwordClassScanner());
		// 注册类扫描事件监听器
		List<Element> scanners = element.elements();
		for (Element scanner : scanners) {
			String scannerClass = scanner.attributeValue("scanner");
			ISwordClassScannerListener listener = null;
			try {
				listener = (ISwordClassScannerListener) (Class.forName(scannerClass).newInstance());
			} catch (Exception ex) {
				throw new SwordBaseCheckedException("生成类扫描事件监听器" + scannerClass + "时发生错误", ex);
			}
			// 将监听器注册到类扫描器组件中
			SwordClassScanner.registerListener(listener, getParamter(scanner));
		}
		SwordClassScanner.scan(inclusionJars, inclusionClasses);
	}

	/**
	 * Works in two passes: it first creates and registers every configured manager, then starts
	 * every registered name in order. So if components A and B are configured and all base
	 * constructors succeeded, the start order is TimeManagerComponent,
	 * DataElementManagerComponent, ServiceManagerComponent, A, B.
	 */
	private static void loadComponents(Element element) throws SwordBaseCheckedException {
		// 先读取所有的组件配置信息，保存在一个Map中，当每个组件启动时再取出，需要保存顺序，然后按顺序启动相关的组件
		Map<String, Map<String, String>> componentConfigParameters = new HashMap<String, Map<String, String>>();
		List<Element> components = null;
		// The components element is required. If it has no children, only the base managers are
		// started.
		components = element.element("components").elements();
		// 创建组件管理器，先将组件管理器保存在indexer中，以便依次执行启动；同时将组件名称保存在allComponentName中
		log.info("开始初始化已经注册的" + components.size() + "个组件");
		for (Element component : components) {
			String name = component.attributeValue("name");
			String managerClass = component.attributeValue("component");
			AbsSwordComponentManager manager = null;
			// The map holds every attribute of the component element, including name and component
			// themselves. memo is read from the same map.
			Map<String, String> parameter = getParamter(component);
			componentConfigParameters.put(name, parameter);
			try {
				manager = (AbsSwordComponentManager) Class.forName(managerClass).newInstance();
			} catch (Exception ex) {
				throw new SwordBaseCheckedException("创建组件管理器" + managerClass + "实例时发生错误", ex);
			}
			registerComponentManager(name, manager);
			manager.setMemo(parameter.get("memo"));
		}

		// 开始按顺序依次启动组件管理器
		for (String name : SwordComponentRef.allComponentName) {
			log.info("开始初始化" + name + "组件");
			// A failed start ends startup at once, and later components are left unstarted.
			SwordComponentRef.componentManagerIndexer.get(name).start(componentConfigParameters.get(name));
		}
	}

	/**
	 * The hotswap element is optional. Unlike the other managers, this one is started before it is
	 * registered. It is registered last, under its name attribute, so the stop loop in
	 * stopPlatform stops it first.
	 */
	private static void startHotSwapManager(Element rootElement) throws SwordBaseCheckedException {
		Element element = rootElement.element("hotswap");
		if (element == null) {
			// 没有配置热部署信息，直接退出
			return;
		}
		Map<String, String> parameter = getParamter(element);
		SwordHotSwapManager hsManager = new SwordHotSwapManager();
		hsManager.start(parameter);
		registerComponentManager(parameter.get("name"), hsManager);
	}

	/**
	 * Names added here fix the start order in loadComponents and the platformStarted order. In
	 * reverse they give the stop order in stopPlatform.
	 */
	private static void registerComponentManager(String name, AbsSwordComponentManager manager) {
		SwordComponentRef.allComponentName.add(name);
		SwordComponentRef.componentManagerIndexer.put(name, manager);
	}

	/**
	 * Configured started listeners run in document order. Each is built from its class name with a
	 * no-argument constructor and receives all of its element's attributes. A creation failure, or
	 * a checked exception from startedEvent, ends startup.
	 */
	private static void runPlatformStartedEventListener(Element element) throws SwordBaseCheckedException {
		// 运行所有的组件启动监听器
		log.info("开始执行系统启动事件监听器");
		// Every registered manager gets platformStarted before any configured started listener
		// runs, in registration order, so the service manager's filters exist before a component
		// registers its own.
		for(String name: SwordComponentRef.allComponentName){
			SwordComponentRef.componentManagerIndexer.get(name).platformStarted();
		}
		// 分行运行所有的启动事件监听器
		List<Element> elements = (List) element.selectNodes("platform-event/started/listener");
		for (Element el : elements) {
			Class<?> clazz = null;
			ISwordStartedEventListener listener = null;
			try {
				clazz = Class.forName(el.attributeValue("listener"));
				listener = (ISwordStartedEventListener) clazz.newInstance();
			} catch (Exception ex) {
				throw new SwordBaseCheckedException("生成启动事件监听器实例失败", ex);
			}
			listener.startedEvent(getParamter(el));
		}
	}

	/**
	 * Runs from the shutdown hook or from any direct call when the state is not stopped, including
	 * after a failed start, in which case it stops whichever managers were registered. Checked
	 * errors in each step are logged and the next step still runs, so every registered manager
	 * gets a stop attempt. Only an unreadable sword.xml ends the method early, and the state is
	 * then left unchanged.
	 */
	public static void stopPlatform() {
		// 已停止的平台(如集群指令已停止后再由关闭钩子调用)不再重复停止
		if (state == 3) {
			return;
		}
		SAXReader reader = new SAXReader();
		Document doc = null;
		Element rootElement = null;
		try {
			doc = reader.read(SwordFileUtils.getInputStream("/sword.xml", null));
			rootElement = doc.getRootElement();
		} catch (DocumentException ex) {
			SwordBaseCheckedException e = new SwordBaseCheckedException("读取sword.xml时发生错误", "停止平台时发生错误", ex);
			log.error(e);
			return;
		}

		log.info("开始关闭系统(" + SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 0) + ")");

		try {
			log.info("开始关闭JMX服务器");
			SwordPlatformMXBeanManager.stopJMXServer();
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		}

		// 运行所有的事件停止监听器
		log.info("开始执行系统停止事件监听器");
		runPlatfromStopEventListener(rootElement);

		// 停止组件
		log.info("开始停止Sword组件");
		// The loop walks the list backwards. With A then B configured, B stops before A, and both
		// stop before the base managers, so TimeManagerComponent stops last.
		for (int i = SwordComponentRef.allComponentName.size() - 1; i >= 0; i--) {
			String name = SwordComponentRef.allComponentName.get(i);
			try {
				log.info("开始停止" + name + "组件");
				SwordComponentRef.componentManagerIndexer.get(name).stop();
			} catch (SwordBaseCheckedException ex) {
				log.error("停止" + name + "组件时发生错误", ex);
			}
		}

		// Returning to stopped also lets startPlatform run again, since it only proceeds from
		// state 3.
		state = 3;
		log.info("系统已经停止，可以关闭服务器");
	}

	/**
	 * Unlike started listeners, a stop listener that cannot be created is logged and skipped, and
	 * a checked failure in stopEvent is only logged. One bad listener therefore does not block the
	 * others or the component stop loop. clazz is still null in the creation log when
	 * Class.forName itself failed.
	 */
	private static void runPlatfromStopEventListener(Element element) {
		List<Element> elements = (List) element.selectNodes("platform-event/stop/listener");
		for (Element el : elements) {
			Class<?> clazz = null;
			ISwordStopEventListener listener = null;
			try {
				clazz = Class.forName(el.attributeValue("listener"));
				listener = (ISwordStopEventListener) clazz.newInstance();
			} catch (Exception ex) {
				log.error("生成停止事件监听器实例" + clazz + "时发生错误", ex);
				continue;
			}
			try {
				listener.stopEvent(getParamter(el));
			} catch (SwordBaseCheckedException ex) {
				log.error(ex);
			}
		}
	}

	/**
	 * Thread.enumerate copies the live threads of the current thread's group and its subgroups
	 * into the 1024-slot array, and returns how many it copied. Threads beyond that capacity are
	 * not visited. getUncaughtExceptionHandler returns null only for a thread that has ended, so
	 * each thread still alive gets a new handler that logs its name and the throwable, replacing
	 * any earlier handler.
	 */
	private static void setEventHandler() {
		Thread[] threads = new Thread[1024];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			if (threads[i].getUncaughtExceptionHandler() != null) {
				threads[i].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						log.error("线程" + t.getName() + "异常退出", e);
					}
				});
			}
		}
	}

	/**
	 * Copies every attribute into a new map keyed by attribute name. An element without attributes
	 * yields an empty map, never null. For example, an element with listener="x.Y" and a="1" gives
	 * {listener=x.Y, a=1}.
	 */
	private static Map<String, String> getParamter(Element element) {
		Map<String, String> parameter = new HashMap<String, String>();
		Iterator<Attribute> itr = element.attributeIterator();
		while (itr.hasNext()) {
			Attribute attribute = itr.next();
			parameter.put(attribute.getName(), attribute.getValue());
		}
		return parameter;
	}

	/**
	 * Logs a multi-line environment summary built from the context that loadServerInfo stores, so
	 * loadServerInfo must run first. It then enforces the minimum JDK version, but only in develop
	 * mode.
	 */
	private static void checkEnvironment() throws SwordBaseCheckedException {
		StringBuffer serverInfo = new StringBuffer("开始启动Sword平台(").append(SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 0)).append(")").append("，服务器信息:\r\n\r\n");

		serverInfo.append("\t服务器-服务实例名: ").append(SwordServerContext.getServerName()).append("\r\n");
		serverInfo.append("\t服务器-服务结点名: ").append(SwordServerContext.getNodeName()).append("\r\n");
		serverInfo.append("\t服务器-机架ID: " + SwordServerContext.getRackID()).append("\r\n");
		serverInfo.append("\t服务器-主机名/用户名: " + SwordServerContext.getHostname()).append(" / ").append(SystemUtils.getUserName()).append("\n");
		serverInfo.append("\t服务器-JVM进程编号: " + SwordServerContext.getPid()).append("\r\n");
		serverInfo.append("\t服务器-运行模式: ");
		switch (SwordServerContext.getServerRunningMode()) {
		case ServerRunningMode.DEVELOP_MODE:
			serverInfo.append("Develop Mode");
			break;
		case ServerRunningMode.TEST_MODE:
			serverInfo.append("Test Mode");
			break;
		case ServerRunningMode.PRODUCT_MODE:
			serverInfo.append("Product Mode");
			break;
		default:
			serverInfo.append("Other Mode");
		}
		serverInfo.append("\r\n");
		serverInfo.append("\tJava虚拟机-操作系统: ").append(SystemUtils.getOSName()).append(" ").append(SystemUtils.getOSVersion()).append("(").append(SystemUtils.getOSPatch()).append(")").append(",").append(SystemUtils.getOSArch()).append("\r\n");
		serverInfo.append("\tJava虚拟机-可用处理器数目: ").append(SystemUtils.getAvailableProcessors()).append("\r\n");
		// Converts bytes to megabytes, so 1610612736 is shown as 1536.
		serverInfo.append("\tJava虚拟机-可使用最大内存容量(M): ").append((SystemUtils.getMaxMemory() / 1024 / 1024)).append("\r\n");
		serverInfo.append("\tJava虚拟机-位置: ").append(SystemUtils.getJavaHome()).append("\r\n");
		serverInfo.append("\tJava虚拟机-VM启动参数: ").append(SystemUtils.getInputArguments()).append("\r\n");
		serverInfo.append("\tJava虚拟机-信息: ").append(SystemUtils.getJVMVendor()).append(",");
		serverInfo.append(SystemUtils.getJavaRuntimeVersion()).append(",");
		serverInfo.append(SystemUtils.getSunArchDataModel()).append("bit,");
		serverInfo.append(SystemUtils.getCompilerInfo()).append(",");
		serverInfo.append(SystemUtils.getJVMMode()).append("\r\n");
		// The boot class path line is added only when the runtime MXBean reports boot class path
		// support.
		if (ManagementFactory.getRuntimeMXBean().isBootClassPathSupported()) {
			serverInfo.append("\tJava虚拟机-BootClassPath: ").append(SystemUtils.getClassPathInfo()).append("\r\n");
		}
		serverInfo.append("\tJava虚拟机-ClassPath: ").append(SystemUtils.getClassPathInfo()).append("\r\n");
		serverInfo.append("\tJava虚拟机-动态链接库搜索路径: ").append(SystemUtils.getLibraryScanPath()).append("\r\n");
		serverInfo.append("\tJava虚拟机-默认临时文件路径: ").append(SwordFileUtils.getTempFileDir()).append("\r\n");
		serverInfo.append("\t用户当前目录: ").append(SwordFileUtils.getUserDir()).append("\r\n");
		log.info(serverInfo);

		String javaVersion = SystemUtils.getSpecificationVersion();
		// The specification version is parsed as a float, so "1.5" gives 1.5 and fails the check,
		// while "1.8" or "11" pass. In test or product mode the version is not checked.
		if (SwordServerContext.isDevelopMode() && (Float.valueOf(javaVersion) < 1.6)) {
			// 如果是开发模式，要求最低版本1.6
			throw new SwordBaseCheckedException("当前JDK版本是" + javaVersion + "，低于1.6，请更换为1.6或更高版本的JDK");
		}
	}

	// 未配置邮件服务器时不发送邮件
	private static void sendMail(String mailServerHost, String mailServerPort, String validate, String userName, String password, String fromAddress, String toAddress, String subject, String content) throws SwordBaseCheckedException {
		// validate goes through Boolean.parseBoolean, so any value other than "true" in any case,
		// including null, sets it to false. Every mail is sent as plain text.
		if (mailServerHost != null && !"".equals(mailServerHost)) {
			MailUtils.MailSenderInfo mailInfo = new MailUtils.MailSenderInfo();
			mailInfo.setMailServerHost(mailServerHost);
			mailInfo.setMailServerPort(mailServerPort);
			mailInfo.setValidate(Boolean.parseBoolean(validate));
			mailInfo.setUserName(userName);
			mailInfo.setPassword(password);
			mailInfo.setFromAddress(fromAddress);
			mailInfo.setToAddress(toAddress);
			mailInfo.setSubject(subject);
			mailInfo.setMailType(MailUtils.MailSenderInfo.MailType.TXT);
			mailInfo.setContent(content);
			MailUtils.sendMail(mailInfo);
		}
	}

	/**
	 * The hook is registered before startup begins, so an interrupt during a long start still
	 * triggers stopPlatform. That call then runs, because the state is already 1.
	 */
	public static void main(String[] args) {
		// 进程退出时(如Ctrl-C)关闭平台
		Runtime.getRuntime().addShutdownHook(new Thread(SwordPlatformManager::stopPlatform, "SwordShutdownHook"));
		startPlatform();
	}
}
