/*
 * Boots and shuts down the Sword server in one process, driven by the XML sections that
 * SwordConfig returns and, on shutdown, by a fresh read of /sword.xml. startPlatform runs a fixed
 * chain of stages that fill SwordServerContext with identity, mode and flags, create the base
 * managers, scan classes, then start the configured components and notify listeners. Every managed
 * component goes through registerComponentManager, which records its name in SwordComponentRef in
 * registration order; stopPlatform walks that list backwards, so the last component started is the
 * first stopped. A byte server state in SwordServerContext gates both entry points, and failStop
 * decides whether a startup error ends the JVM or is only logged.
 */
package com.zaldavan.sword.core.kernel.platform;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.core.kernel.base.component.ISwordStartedEventListener;
import com.zaldavan.sword.core.kernel.base.component.ISwordStopEventListener;
import com.zaldavan.sword.core.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.parallelComputing.ISwordPCEngineManager;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.platform.component.cluster.SwordClusterManager;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordConfig;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordInfo;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionManager;
import com.zaldavan.sword.core.kernel.platform.component.hotswap.SwordHotSwapManager;
import com.zaldavan.sword.core.kernel.platform.component.lock.SwordLockComponentManager;
import com.zaldavan.sword.core.kernel.platform.component.logger.SwordLogManager;
import com.zaldavan.sword.core.kernel.platform.component.manager.ServerContextVisitor;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.platform.component.parallelComputing.SwordPCEngineManager;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceManager;
import com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.core.kernel.platform.component.time.SwordTimeManager;
import com.zaldavan.sword.core.kernel.platform.component.tpMonitor.SwordTPMonitor;
import com.zaldavan.sword.core.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordTPMonitorUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordGlobalVariables;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * All members that drive startup and shutdown are static, and the shared state they touch lives in
 * SwordServerContext and SwordComponentRef, so the class itself holds almost nothing.
 */
public final class SwordPlatformManager {
    
    private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordPlatformManager.class);
    
    /**
     * Starts as null and changes only through the package-private setter below; nothing in this
     * class reads it during startup or shutdown.
     */
    private static Map<String, Object> remoteConfig = null;
    
    /**
     * Only the stages inside the try block can end startup through its catch; a SwordConfig
     * failure is handled separately, before any stage runs.
     */
    public static void startPlatform() {
        long startTime = System.currentTimeMillis();
        String defaultCharset = Charset.defaultCharset().name();
        // Logged before initBaseConfig runs, so this is the JVM's charset at launch, not any
        // override from the charset element.
        log.info("当前服务器字符集：{}", defaultCharset);
        
        // State 3 is the value stopPlatform sets, so a start is accepted only on a stopped server.
        // After a failed start the state is 4, and a second startPlatform call does nothing until
        // stopPlatform has run.
        if (SwordServerContext.getServerState() != 3)
            return;
        SwordServerContext.getSession().clear();//先清除会话
        // State 1 marks startup in progress; it becomes 2 on success or 4 on failure further down.
        SwordServerContext.setServerState((byte) 1);
        
        SwordConfig swordConfig = null;
        try {
            swordConfig = SwordConfig.getInstance();
        } catch (SwordBaseCheckedException e) {
            log.error(e);
            // No stage has run yet, so nothing needs undoing; the state alone records the failure.
            SwordServerContext.setServerState((byte) 4);
            return;
        }
        
        log.info("开始获取系统相关信息");
        try {
            //加载server-info部分，并启动JMX服务器
            loadServerInfo(swordConfig);
            
            //设置一些基础配置信息
            initBaseConfig(swordConfig);
            
            //读取cluster配置
            initClusterManager(swordConfig);
            
            //授权检查：只有在正式运行模式下才需要检查
            if (SwordServerContext.isProductMode()) {
                // The licence check here only logs. Unlicensed components are skipped later in
                // loadComponents.
                SwordInfo info = SwordInfo.getInstance();
                if (info.hasLicense()) {
                    log.info("当前Sword平台已授权，授权单位：{}", info.getOrgRootName());
                } else {
                    log.warn("当前Sword平台未授权，将限制部分功能！");
                }
            }
            
            //输出虚拟机、操作系统、当前进程的信息并检查运行环境
            checkEnvironment();
            
            //初始化几个最基本的资源管理器
            initBaseComponent(swordConfig);
            
            //扫描类
            scanClasses(swordConfig);
            
            //按照配置初始化服务端各个组件
            log.info("==========初始化组件");
            // Components see a fully populated context, with the thread pool, service manager and
            // scanned classes already in place, because initBaseComponent and scanClasses ran
            // first.
            loadComponents(swordConfig);
            log.info("==========初始化组件完成");
            
            //执行启动完成事件监听器
            runPlatformStartedEventListener(swordConfig);
            
            //启动热加载机制
            startHotSwapManager(swordConfig);
            
            //将平台关闭方法添加到JVM关闭钩子中
            addShutdownHook();
        } catch (SwordBaseCheckedException se) {
            // A failing stage returns before the shutdown hook is added, so a failed start leaves
            // no hook that would run stopPlatform at JVM exit.
            log.error("系统启动失败..................");
            if (se instanceof SwordBaseCheckedException) {
                log.error(se);
            }
            printCustomMessage("startupError");
            SwordServerContext.setServerState((byte) 4);
            return;
        }
        // Runs only after a successful start, so the fallback logging handler is attached to the
        // threads that the components have created by this point.
        setEventHandler();
        
        SwordServerContext.setServerState((byte) 2);
        // Elapsed milliseconds are divided by 1000 as a double, so a 2345 ms start is reported as
        // 2.345 seconds.
        String msg = new StringBuilder("系统启动已完成，共耗时")
                            .append(((double)(System.currentTimeMillis() - startTime))/1000)
                            .append("秒，共加载服务")
                            .append(SwordServiceUtils.getServiceCount())
                            .append("个").toString();
        log.info(msg);
        
        printCustomMessage("startupSuccess");
    }
    
    /**
     * Fills in the server's identity in SwordServerContext and starts the JMX server. It runs
     * before initBaseConfig, so the running mode and log settings are not yet in place while it
     * runs.
     */
    private static void loadServerInfo(final SwordConfig config) throws SwordBaseCheckedException {
        final Element serverInfoElement = config.getSwordConfigElementByName("server-info");
        final Element serverNameElement = serverInfoElement.element("server-name");
        
        // Turns on per-thread CPU time measurement in the JVM's ThreadMXBean, so later readings of
        // thread CPU time return real values.
        ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(true);
        
        String pid = SystemUtils.getPid();
        // When no pid can be obtained, the context pid is simply left as it was.
        if (pid != null)
            SwordServerContext.setPid(Integer.parseInt(pid));
        
        SwordServerContext.setHostname(SystemUtils.getHostname());
        
        String serverName = null;
        // The name is taken from the first source that is set: the weblogic.Name system property,
        // then sword.server.name, then the name attribute in the config. The assignments inside
        // the condition stop at the first non-null value.
        if ((serverName = System.getProperty("weblogic.Name")) == null
                && (serverName = System.getProperty("sword.server.name")) == null)
            serverName = serverNameElement.attributeValue("name");
        SwordServerContext.setServerName(serverName);
        SwordServerContext.getSession().setServers(new String[] { serverName }); // 添加当前服务器为登录服务器
        
        String serverType = serverNameElement.attributeValue("type");
        SwordServerContext.setServerType(serverType);
        
        String nodeName = serverNameElement.attributeValue("nodeName");
        SwordServerContext.setNodeName(nodeName);
        
        String memo = serverNameElement.attributeValue("memo");
        SwordServerContext.setServerMemo(memo);
        
        Element rackIdElement = serverInfoElement.element("rack-id");
        // Without a rack-id element the hostname doubles as the rack ID, so every server without
        // one is treated as sitting on its own rack.
        if (rackIdElement != null)
            SwordServerContext.setRackID(rackIdElement.attributeValue("id"));
        else
            SwordServerContext.setRackID(SystemUtils.getHostname());
        
        try {
            SwordPlatformMXBeanManager.startJMXServer(serverInfoElement);
        } catch (NumberFormatException e) {
            log.error("PF-00003:启动JMX服务器失败", new SwordBaseCheckedException(2000010001, e));
            failStop(null);
        } catch (SwordBaseCheckedException e) {
            log.error("PF-00003:启动JMX服务器失败", e);
            failStop(null);
        }
    }
    
    /**
     * Besides recording values in SwordServerContext, this changes JVM-wide settings: the default
     * charset, the file.encoding property and a zip encoding property.
     */
    private static void initBaseConfig(final SwordConfig config) throws SwordBaseCheckedException {
        SwordServerContext.setServerStartTime(SwordDateUtils.getCurrentDateStr());
        
        final Element serverInfoElement = config.getSwordConfigElementByName("server-info");
        String model = serverInfoElement.element("running-model").attributeValue("model");
        // The comparison ignores case, so "Product" and "PRODUCT" both select product mode; any
        // other value, including a missing attribute, aborts startup through the exception below.
        if ("product".equalsIgnoreCase(model)) {//正式模式
            SwordServerContext.setServerRunningMode(ServerRunningMode.PRODUCT_MODE);
        } else if ("develop".equalsIgnoreCase(model)) {//开发模式
            SwordServerContext.setServerRunningMode(ServerRunningMode.DEVELOP_MODE);
        } else if ("test".equalsIgnoreCase(model)) {//测试模式
            SwordServerContext.setServerRunningMode(ServerRunningMode.TEST_MODE);
        } else {
            throw new SwordBaseCheckedException(2000010002);
        }
        
        if (serverInfoElement.element("log") != null) {
            // This SwordLogManager is only initialised from the config here; a separate instance
            // is started and kept in initBaseComponent.
            SwordLogManager logManager = new SwordLogManager();
            logManager.init(config);
        }
        
        Element failStopElement = serverInfoElement.element("failStop");
        if (failStopElement != null) {
            // Only the text "true" (in any case) turns the flag on; any other text sets it to
            // false, and a missing element leaves the flag as it was.
            SwordServerContext.setFailStop(Boolean.parseBoolean(failStopElement.getText()));
        }
        
        //charset标签可选
        if (serverInfoElement.element("charset") != null) {
            String defaultCharset = serverInfoElement.element("charset").attributeValue("defaultCharset");
            // A missing or empty defaultCharset attribute leaves the JVM default untouched.
            if (defaultCharset != null && !"".equals(defaultCharset)) {
                if (Charset.isSupported(defaultCharset)) {
                    try {
                        // The default charset that Charset.defaultCharset returns is cached in a
                        // private static field, so it is overwritten by reflection. Any failure
                        // here is only logged and startup continues with the old charset.
                        Field f = Charset.class.getDeclaredField("defaultCharset");
                        f.setAccessible(true);
                        f.set(null, Charset.forName(defaultCharset));
                        f.setAccessible(false);
                        System.setProperty("file.encoding", defaultCharset);
                    } catch (Exception e) {
                        log.error("PF-00013:重置系统默认字符集时发生错误", e);
                    }
                } else {
                    // An unsupported charset name aborts startup, with the name passed as message
                    // parameter p0.
                    Map<String, Object> infoParams = new HashMap<String, Object>();
                    infoParams.put("p0", defaultCharset);
                    throw new SwordBaseCheckedException(2000010003, infoParams);
                }
            }
        }
        
        //处理zipAltEncoding信息，未配置时默认设置sun.zip.altEncoding=GBK
        if (serverInfoElement.element("zipAltEncoding") != null) {
            // The name attribute is used as the system property key itself, so this element can
            // set any property, not just the zip one.
            String pName = serverInfoElement.element("zipAltEncoding").attributeValue("name");
            String value = serverInfoElement.element("zipAltEncoding").attributeValue("charset");
            System.setProperty(pName, value);
        } else {
            System.setProperty("sun.zip.altEncoding", "GBK");
        }
        
        Element messageElement = serverInfoElement.element("message");
        if (messageElement != null) {
            // A missing attribute stores null for that key; printCustomMessage later skips null
            // and blank messages.
            String startupSuccess = messageElement.attributeValue("startupSuccess");
            SwordServerContext.setStartAndStopMessage("startupSuccess", startupSuccess);
            
            String startupError = messageElement.attributeValue("startupError");
            SwordServerContext.setStartAndStopMessage("startupError", startupError);
            
            String stopMessage = messageElement.attributeValue("stopMessage");
            SwordServerContext.setStartAndStopMessage("stopMessage", stopMessage);
        }
    }
    
    /**
     * Without a cluster element nothing happens and no cluster name is set.
     */
    private static void initClusterManager(final SwordConfig config) {
        final Element clusterElement = config.getSwordConfigElementByName("server-info").element("cluster");
        if (clusterElement != null) {
            String clusterName = clusterElement.attributeValue("name");
            String adminServer = clusterElement.attributeValue("adminServer");
            String sessionTimeout = clusterElement.attributeValue("sessionTimeout");
            // adminServer is the ZooKeeper connect string (host:port[,host:port...]), sessionTimeout in ms
            SwordServerContext.setClusterName(clusterName);
            // Once a cluster element exists, sessionTimeout must be present and numeric:
            // Integer.parseInt throws NumberFormatException on null or non-digit text, and that
            // unchecked exception is not the type startPlatform catches.
            SwordClusterManager.getInstance(clusterName, adminServer, Integer.parseInt(sessionTimeout));
        }
    }
    
    /**
     * The manager is stored in SwordComponentRef before start is called, so it stays reachable
     * even when start fails; that failure is only logged. It is never passed to
     * registerComponentManager, so stopPlatform's loop does not stop it.
     */
    private static void loadBizExceptionFilterConfig(final SwordConfig config) {
        log.info("开始初始化异常管理组件");
        SwordExceptionManager manager = new SwordExceptionManager();
        SwordComponentRef.exceptionManager = manager;
        Element element = config.getSwordConfigElementByName("biz-exception-filter");
        try {
            manager.start(ObjectUtils.getParamter(element));
        } catch (SwordBaseCheckedException e) {
            log.error(e);
        }
    }
    
    /**
     * The order matters. The root class loader exists before anything else loads classes, and the
     * service manager joins the class scanner before scanClasses runs. Only the time, thread pool
     * and service managers are registered, so they are the only ones here that stopPlatform stops,
     * in reverse: service manager first, time manager last.
     */
    private static void initBaseComponent(final SwordConfig config) throws SwordBaseCheckedException {
        //创建平台根类加载器
        SwordClassLoaderManager.createClassLoader("PlatformRootClassLoader", SwordPlatformManager.class.getClassLoader());
        
        //业务异常配置
        loadBizExceptionFilterConfig(config);
        
        //注册全局变量MBean
        try {
            // MBean registration failures follow the global fail-stop flag rather than aborting
            // startup directly.
            SwordPlatformMXBeanManager.registerMBean(null, "GlobalVariables", SwordGlobalVariables.inst());
        } catch (SwordBaseCheckedException e) {
            log.error("PF-000016:注册服务器全局变量MBean时发生错误", e);
            failStop(null);
        }
        
        try {
            SwordPlatformMXBeanManager.registerMBean(null, "ServerContext", new ServerContextVisitor());
        } catch (SwordBaseCheckedException e) {
            log.error("PF-00004:注册服务器上下文访问MBean时发生错误", e);
            failStop(null);
        }
        
        log.info("开始初始化日志组件");
        // Stored only in SwordComponentRef and not registered, so stopPlatform does not stop it;
        // the shutdown log lines rely on that.
        SwordLogManager manager = new SwordLogManager();
        manager.start();
        SwordComponentRef.logManager = manager;
        
        log.info("开始初始化时间管理组件");
        SwordTimeManager timeManager = new SwordTimeManager();
        // Registered before start, so the name is recorded even if start throws and the startup is
        // abandoned.
        registerComponentManager("TimeManagerComponent", timeManager);
        SwordComponentRef.timeManager = timeManager;
        timeManager.start(null);
        
        log.info("开始启动本地线程池管理器");
        // registerComponentManager returns the same manager, which lets the start call be chained.
        registerComponentManager("SwordThreadPoolManager", new SwordThreadPoolManager()).start(null);
        
        //服务管理组件
        try {
            log.info("开始初始化本地服务管理组件");
            SwordServiceManager serviceManager = new SwordServiceManager(config);
            registerComponentManager("ServiceManagerComponent", serviceManager);
            // Registered with no parameters as a scanner listener, so the scan in scanClasses
            // delivers the discovered classes to the service manager as well.
            SwordClassScanner.registerListener(serviceManager, null);
            serviceManager.start(null);
        } catch (SwordBaseCheckedException ex) {
            log.error("PF-00006:注册服务管理组件时发生错误", ex);
            // The literal "true" makes failStop exit whatever the global flag says, so a server
            // never runs without its service manager.
            failStop("true");//服务管理组件如果启动失败，则立即退出系统
        }
        
        //并发计算引擎管理组件
        ISwordPCEngineManager pcEngineManager = new SwordPCEngineManager();
        // The engine manager and the monitor below are only stored in SwordComponentRef; they are
        // not registered and are not stopped by stopPlatform.
        SwordComponentRef.pcEngineManager = pcEngineManager;
        
        //初始化资源监控组件
        log.info("开始初始化资源监控组件");
        SwordComponentRef.tpMonitor = new SwordTPMonitor();
    }
    
    /**
     * The platform-event element and its class-scanner child are required. Each child of
     * class-scanner names a listener class to create through its no-argument constructor. All
     * listeners are registered before the single scan, so each one receives every scanned class.
     */
    private static void scanClasses(final SwordConfig config) throws SwordBaseCheckedException {
        log.info("开始启动类扫描器组件");
        
        Element eventElement = config.getSwordConfigElementByName("platform-event");
        Element scannerElement = (Element) eventElement.selectSingleNode("class-scanner");
        String extensionsLibs = scannerElement.attributeValue("extensionsLibs");
        String applicationLibs = scannerElement.attributeValue("applicationLibs");
        String inclusionJars = scannerElement.attributeValue("inclusionJars");
        String inclusionClasses = scannerElement.attributeValue("inclusionClasses");
        
        //注册Class扫描器JMX管理接口
        SwordPlatformMXBeanManager.registerMBean(null, "ClassManager", new SwordClassScanner());
        
        List<Element> scanners = scannerElement.elements();
        for (Element scanner : scanners) {
            String scannerClass = scanner.attributeValue("scanner");
            ISwordClassScannerListener listener = null;
            try {
                // Unlike a bad component, a bad scanner class aborts the whole startup, with the
                // class name as p0, instead of going through failStop.
                listener = (ISwordClassScannerListener) Class.forName(scannerClass).newInstance();
            } catch (Exception e) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", scannerClass);
                throw new SwordBaseCheckedException(2000010004, infoParams, e);
            }
            SwordClassScanner.registerListener(listener, ObjectUtils.getParamter(scanner));
        }
        
        // scanEnd is called after scan returns, as the signal that no more classes will be
        // delivered.
        SwordClassScanner.scan(extensionsLibs, applicationLibs, inclusionJars, inclusionClasses);
        SwordClassScanner.scanEnd();
    }
    
    @SuppressWarnings("unchecked")
    private static void loadComponents(final SwordConfig config) throws SwordBaseCheckedException {
        /*
         * 优先初始化默认资源管理器
         */
        log.debug("优先初始化默认资源管理器：1. 单机锁组件......");
        // The single-machine lock manager is registered as a resource manager before any
        // configured component, so components can use it from their start methods.
        SwordLockComponentManager resourceManager = new SwordLockComponentManager();
        SwordTPMonitorUtils.registerResourceManager(resourceManager, false);
        
        //保存每个组件对应自己的参数，以免对元素的反复获取
        Map<String, Map<String, String>> componentConfigParameters = new HashMap<String, Map<String, String>>();
        List<Element> components = null;
        components = config.getSwordConfigElementByName("components").elements();
        log.info(new StringBuilder("开始初始化已经注册的").append(components.size()).append("个组件").toString());
        
        //保存需要顺序初始化的组件名称，先不调用ComponentManager的start方法
        Set<String> sequenceInitComponents = new HashSet<String>();
        //保存需要多线程初始化的组件名称，先不调用ComponentManager的start方法
        Set<String> concurrentInitComponents = new HashSet<String>();
        for (Element component : components) {
            String name = component.attributeValue("name");
            String managerClass = component.attributeValue("component");
            
            // In product mode a component starts only if a licence exists and its manager class is
            // among the allowed values. Otherwise it is skipped without being created, so it never
            // reaches the indexer or the stop list.
            if (SwordServerContext.isProductMode()) {//正式模式下需要判断指定的组件是否已经授权
                SwordInfo info = SwordInfo.getInstance();
                if (!info.hasLicense() || !info.getAllowedComponents().containsValue(managerClass)) {
                    log.error("组件 {} 未在授权列表中，不允许启动", name);
                    continue;
                }
            }
            
            String isConcurrentInitStr = component.attributeValue("isConcurrentInit");
            // A missing attribute means sequential start, and only "true" in any case selects the
            // concurrent path.
            boolean isConcurrentInit = isConcurrentInitStr == null? false : Boolean.parseBoolean(isConcurrentInitStr);
            
            AbsSwordComponentManager manager = null;
            // The parameters are kept under the component name so the start loops and the failStop
            // lookups can reuse them without reading the element again.
            Map<String, String> parameter = ObjectUtils.getParamter(component);
            componentConfigParameters.put(name, parameter);
            try {
                manager = (AbsSwordComponentManager) Class.forName(managerClass).newInstance();
            } catch (Exception e) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", name);
                infoParams.put("p1", managerClass);
                log.error(new SwordBaseCheckedException(2000010005, infoParams, e));
                // Uses the component's own failStop attribute: "true" exits, any other text
                // continues, and a missing attribute falls back to the global flag.
                failStop(component.attributeValue("failStop"));
                continue;
            }
            // Registration happens before start, so the stop order follows config order even
            // though the sets below do not.
            registerComponentManager(name, manager);
            manager.setMemo(parameter.get("memo"));
            
            // Both sets are HashSets, so components in the same group start in the set's own
            // iteration order, not in the order they appear in the config.
            if (isConcurrentInit) {
                concurrentInitComponents.add(name);
            } else {
                sequenceInitComponents.add(name);
            }
        }
        
        // All sequential components finish, successfully or not, before any concurrent one is
        // started.
        for (String componentName : sequenceInitComponents) {
            log.info(new StringBuilder("开始初始化").append(componentName).append("组件").toString());
            try {
                SwordComponentRef.componentManagerIndexer
                    .get(componentName).start(componentConfigParameters.get(componentName));
            } catch (Exception e) {
                try {
                    // Exceptions other than SwordBaseCheckedException are rewrapped so the cast in
                    // the log call below always holds. The wrapper takes the original message as
                    // p1, the original cause and the original stack trace, so the log points at
                    // where the failure happened.
                    if (!(e instanceof SwordBaseCheckedException)) {
                        Map<String, Object> infoParams = new HashMap<String, Object>();
                        infoParams.put("p0", componentName);
                        infoParams.put("p1", e.getMessage());
                        //非SwordBaseCheckedException时重新包装，以便统一记录错误信息
                        SwordBaseCheckedException se = 
                            new SwordBaseCheckedException(2000010006, infoParams, e.getCause());
                        se.setStackTrace(e.getStackTrace());
                        e = se;
                    }
                    
                    log.error(new StringBuilder("PF-00014:组件").append(componentName).append("启动时发生错误:").toString(), (SwordBaseCheckedException) e);
                    // Here failStop reads the value from the parameter map, not the element
                    // attribute that the instantiation path uses.
                    failStop(componentConfigParameters.get(componentName).get("failStop"));
                } finally {
                    //如果初始化组件时发生错误，则取消该组件注册
                    SwordComponentRef.componentManagerIndexer.remove(componentName);
                }
            }
        }
        
        //多线程同时启动组件
        List<Thread> componentThreadList = new ArrayList<Thread>();
        for (String componentName : concurrentInitComponents) {
            log.info(new StringBuilder("开始初始化").append(componentName).append("组件").toString());
            // Each concurrent component gets its own thread and its own handler tagged with the
            // component name. Nothing in this loop removes a component whose concurrent start
            // fails.
            ComponentThread thread = new ComponentThread(SwordComponentRef.componentManagerIndexer
                                                                .get(componentName), componentConfigParameters.get(componentName));
            thread.setUncaughtExceptionHandler(new ComponentThreadExceptionHandler(componentName));
            componentThreadList.add(thread);
            thread.start();
        }
        // Joining every thread keeps startup from going on to platformStarted until all concurrent
        // starts have finished. An interrupted join is printed and the loop moves on to the next
        // thread.
        for (Thread thread : componentThreadList) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        log.info("所有组件初始化成功！！！");
    }
    
    /**
     * The hotswap section is optional. Unlike the other managers, this one is started before it is
     * registered, and it is registered under the name parameter. Being registered last, it is the
     * first one stopPlatform stops.
     */
    private static void startHotSwapManager(final SwordConfig config) throws SwordBaseCheckedException {
        Element element = config.getSwordConfigElementByName("hotswap");
        if (element == null)
            return;
        Map<String, String> parameter = ObjectUtils.getParamter(element);
        
        SwordHotSwapManager hsManager = new SwordHotSwapManager();
        hsManager.start(parameter);
        registerComponentManager(parameter.get("name"), hsManager);
        
        SwordServerContext.setInHotSwapMode(true);
    }
    
    /**
     * The single path into SwordComponentRef: the name goes into the ordered list that
     * stopPlatform walks backwards, and the manager goes into the indexer under that name.
     */
    private static AbsSwordComponentManager registerComponentManager(final String name, AbsSwordComponentManager manager) {
        manager.setName(name);
        SwordComponentRef.allComponentName.add(name);
        SwordComponentRef.componentManagerIndexer.put(name, manager);
        return manager;
    }
    
    private static void runPlatformStartedEventListener(final SwordConfig config) throws SwordBaseCheckedException {
        log.info("开始执行系统启动事件监听器");
        
        // Only managers still in the indexer are notified, so sequential components removed after
        // a failed start are skipped.
        for (AbsSwordComponentManager manager : SwordComponentRef.componentManagerIndexer.values()) {
            manager.platformStarted();
        }
        Element eventElement = config.getSwordConfigElementByName("platform-event");
        List<Element> elements = (List) eventElement.selectNodes("started/listener");
        for (Element el : elements) {
            Class<?> clazz = null;
            ISwordStartedEventListener listener = null;
            try {
                clazz = Class.forName(el.attributeValue("listener"));
                listener = (ISwordStartedEventListener) clazz.newInstance();
            } catch (Exception e) {
                log.error(new SwordBaseCheckedException(2000010007, e));
                // A listener that cannot be created follows its own failStop attribute; anything
                // startedEvent throws is not caught here and reaches startPlatform's catch.
                failStop(el.attributeValue("failStop"));
                continue;
            }
            listener.startedEvent(ObjectUtils.getParamter(el));
        }
    }
    
    /**
     * Added only after every startup stage has succeeded. JVM termination, including a normal
     * exit, then runs stopPlatform on the hook thread.
     */
    private static void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stopPlatform();
            }
        }));
    }
    
    
    @SuppressWarnings("unchecked")
    public static void stopPlatform() {
        // The state-3 guard makes repeat calls do nothing, for example an explicit stop followed
        // later by the shutdown hook.
        if (SwordServerContext.getServerState() == 3) {
            return;
        }
        
        SAXReader reader = new SAXReader();
        Document doc = null;
        Element rootElement = null;
        // The state is set before the config is read, so even if reading sword.xml fails and the
        // method returns early, a later call still returns at the guard.
        SwordServerContext.setServerState((byte) 3);
        try {
            // Reads /sword.xml again instead of using SwordConfig. If that read fails, nothing is
            // stopped, not even the JMX server or the components.
            doc = reader.read(SwordFileUtils.getInputStream("/sword.xml", null));
            rootElement = doc.getRootElement();
        } catch (Exception e) {
            SwordBaseCheckedException se = new SwordBaseCheckedException(2000010008, e);
            log.error(se);
            return;
        }
        
        log.info("开始关闭系统({})", SwordDateUtils.getCurrentDateStr());
        
        try {
            log.info("开始关闭JMX服务器");
            SwordPlatformMXBeanManager.stopJMXServer();
        } catch (SwordBaseCheckedException se) {
            log.error(se);
        }
        //日志组件在此之前不会被停止，所以此之前的日志可以输出
        
        log.info("开始执行系统停止事件监听器");
        // Stop listeners run while all components are still running, so they can still use them.
        runPlatfromStopEventListener(rootElement);
        
        log.info("开始停止Sword组件");
        // Walking the list from the end stops components in reverse registration order. A name
        // whose manager was removed after a failed start has a null entry and is skipped.
        for (int i = SwordComponentRef.allComponentName.size() - 1; i >= 0; i--) {
            String name = SwordComponentRef.allComponentName.get(i);
            try {
                AbsSwordComponentManager manager = SwordComponentRef.componentManagerIndexer.get(name);
                if (manager == null)
                    continue;
                
                log.info(new StringBuilder("开始停止").append(name).append("组件").toString());
                manager.stop();
            } catch (SwordBaseCheckedException e) {
                log.error(new StringBuilder("PF-00011:停止").append(name).append("组件时发生错误").toString(), e);
            }
        }
        
        log.info("系统已经停止，可以关闭服务器");
        printCustomMessage("stopMessage");
    }
    
    @SuppressWarnings("unchecked")
    private static void runPlatfromStopEventListener(final Element element) {
        List<Element> elements = (List) element.selectNodes("platform-event/stop/listener");
        for (Element el : elements) {
            Class<?> clazz = null;
            ISwordStopEventListener listener = null;
            try {
                clazz = Class.forName(el.attributeValue("listener"));
                listener = (ISwordStopEventListener) clazz.newInstance();
            } catch (Exception e) {
                log.error(new StringBuilder("PF-00010:生成停止事件监听器实例").append(clazz).append("时发生错误").toString(), e);
                continue;
            }
            try {
                // Each listener's failure is caught on its own, so one failing listener does not
                // stop the rest from running.
                listener.stopEvent(ObjectUtils.getParamter(el));
            } catch (SwordBaseCheckedException e) {
                log.error(e);
            }
        }
    }
    
    /**
     * Thread.enumerate copies the active threads of the current thread's group and its subgroups,
     * at most 1024 of them; count is how many were copied. Threads started later, or beyond the
     * array, do not get this handler.
     */
    private static void setEventHandler() {
        Thread[] threads = new Thread[1024];
        int count = Thread.enumerate(threads);
        for (int i = count - 1; i >= 0; i--) {
            // A thread that already has its own handler keeps it; only threads without one get the
            // logging handler.
            if (threads[i].getUncaughtExceptionHandler() == null)
                threads[i]
                    .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            log.error(new StringBuilder("PF-00012:线程").append(t.getName()).append("异常退出").toString(), e);
                        }
                    });
        }
    }
    
    /**
     * Logs the server identity filled in by loadServerInfo and the JVM and OS details, and
     * enforces the minimum Java version in develop mode only.
     */
    private static void checkEnvironment() throws SwordBaseCheckedException {
        StringBuffer serverInfo = new StringBuffer("开始启动Sword平台(");
        serverInfo.append(SwordDateUtils.getCurrentDateStr()).append(")，服务器信息:\r\n\r\n");
        serverInfo.append("\t服务器-主配置文件: ").append(SwordFileUtils.getSwordRootPath() + File.separator + "sword.xml").append("\r\n");
        serverInfo.append("\t服务器-服务实例名: ").append(SwordServerContext.getServerName()).append("\r\n");
        serverInfo.append("\t服务器-服务结点名: ").append(SwordServerContext.getNodeName()).append("\r\n");
        serverInfo.append("\t服务器-机架ID: ").append(SwordServerContext.getRackID()).append("\r\n");
        serverInfo.append("\t服务器-主机名/用户名/IP: ").append(SwordServerContext.getHostname()).append(" / ").append(SystemUtils.getUserName()).append(" / ").append(SystemUtils.getLocalIP()).append("\r\n");
        serverInfo.append("\t服务器-JVM进程编号: ").append(SwordServerContext.getPid()).append("\r\n");
        serverInfo.append("\t服务器-运行模式: ");
        switch (SwordServerContext.getServerRunningMode()) {
            case ServerRunningMode.PRODUCT_MODE: serverInfo.append("Product Mode"); break;
            case ServerRunningMode.TEST_MODE: serverInfo.append("Test Mode"); break;
            case ServerRunningMode.DEVELOP_MODE: serverInfo.append("Develop Mode"); break;
            default: serverInfo.append("Other Mode"); break;
        }
        serverInfo.append("\r\n");
        serverInfo.append("\tJava虚拟机-操作系统: ").append(SystemUtils.getOSName()).append(" ").append(SystemUtils.getOSVersion()).append("(").append(SystemUtils.getOSPatch()).append("),").append(SystemUtils.getOSArch()).append("\r\n");
        serverInfo.append("\tJava虚拟机-可用处理器数目: ").append(SystemUtils.getAvailableProcessors()).append("\r\n");
        // The byte counts are divided by 1024 twice to give MB, so 2147483648 bytes is printed as
        // 2048.
        serverInfo.append("\tJava虚拟机-可使用的最大内存容量(M): ").append(SystemUtils.getMaxMemory() / 1024 / 1024).append("\r\n");
        serverInfo.append("\tJava虚拟机-可使用的最大DirectMemory容量(M): ").append(SystemUtils.getMaxDirectMemory() / 1024 / 1024).append("\r\n");
        serverInfo.append("\tJava虚拟机-是否启用EPoll模式：").append(SwordServerContext.isUseEPoll()).append("\r\n");
        serverInfo.append("\tJava虚拟机-位置: ").append(SystemUtils.getJavaHome()).append("\r\n");
        serverInfo.append("\tJava虚拟机-VM启动参数: ").append(SystemUtils.getInputArguments()).append("\r\n");
        //参数顺序为：Java Vendor, Java Version, Java Data Model(32/64,actually it's sunArchDataModel), Compiler info, JVM mode(client/server)
        serverInfo.append("\tJava虚拟机-信息: ")
            .append(SystemUtils.getJVMVendor()).append(",").append(SystemUtils.getJavaRuntimeVersion()).append(",")
            .append(SystemUtils.getSunArchDataModel()).append("bit,").append(SystemUtils.getCompilerInfo()).append(",")
            .append(SystemUtils.getJVMMode()).append("\r\n");
        serverInfo.append("\tJava虚拟机-默认临时文件路径: ").append(SwordFileUtils.getTempFileDir()).append("\r\n");
        serverInfo.append("\tJava虚拟机-默认字符集: ").append(SystemUtils.getDefaultCharsetName()).append("\r\n");
        TimeZone defaultTimeZone = TimeZone.getDefault();
        serverInfo.append("\tJava虚拟机-默认时区：").append(defaultTimeZone.getDisplayName())
            .append("(").append(defaultTimeZone.getID()).append(")").append("\r\n");
        serverInfo.append("\tJava虚拟机-默认地区：").append(Locale.getDefault()).append("\r\n");
        serverInfo.append("\tJava虚拟机-Zip Alt Encoding: ").append(SystemUtils.getZipAltEncoding()).append("\r\n");
        serverInfo.append("\tJava虚拟机-默认显示语言: ").append(SystemUtils.getDefaultLanguage()).append("\r\n");
        serverInfo.append("\tJava虚拟机-用户当前目录: ").append(SwordFileUtils.getUserDir()).append("\r\n");
        serverInfo.append("\tJava虚拟机-磁盘空闲空间情况(MB): ").append(SystemUtils.getFreeSpace('m')).append("\r\n");//空闲磁盘空间
        log.info(serverInfo.toString());
        
        if (ManagementFactory.getRuntimeMXBean().isBootClassPathSupported()) {
            log.info(new StringBuilder("Java虚拟机-BootClassPath: ").append(SystemUtils.getClassPathInfo()).toString());
        }
        log.info(new StringBuilder("Java虚拟机-ClassPath: ").append(SystemUtils.getClassPathInfo()).toString());
        
        log.info(new StringBuilder("Java虚拟机-动态链接库搜索路径:").append(SystemUtils.getLibraryScanPath()).toString());
        
        //开发模式下必须使用1.6以上版本的JDK
        if (SwordServerContext.isDevelopMode()) {
            String javaVersion = SystemUtils.getSpecificationVersion();
            // The specification version is parsed as a float and compared with the double 1.6.
            // "1.5" throws, while "1.6" passes because 1.6f is slightly above the double 1.6;
            // "1.8" and "11" also pass.
            if (Float.valueOf(javaVersion).floatValue() < 1.6) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", javaVersion);
                throw new SwordBaseCheckedException(2000010009, infoParams);
            }
        }
    }
    
    /**
     * A non-null argument decides by itself: "true" in any case exits and any other text returns.
     * Only null defers to the global flag from the failStop element. Exiting skips the remaining
     * startup stages and prints the startupError message first.
     */
    private static void failStop(final String failStop) {
        if (failStop != null) {
            if (!Boolean.parseBoolean(failStop))
                return;
        } else {
            //读取全局参数
            if (!SwordServerContext.isFailStop())
                return;
        }
        log.error("服务器启动过程中发生错误，强制停止系统！");
        printCustomMessage("startupError");
        // Exit status -1 is reported by the operating system as a non-zero code.
        System.exit(-1);
    }
    
    /**
     * A message that is null, empty or only whitespace is not logged, so messages that were never
     * configured stay silent.
     */
    private static void printCustomMessage(String key) {
        String customStartupSuccess = SwordServerContext.getStartAndStopMessage(key);
        if (customStartupSuccess != null && !"".equals(customStartupSuccess.trim()))
            log.info(customStartupSuccess);
    }
    
    /**
     * Returns the raw state byte from SwordServerContext: 1 while starting, 2 after success, 4
     * after a failed start, 3 once stopPlatform has run.
     */
    public byte testPlatform() {
        return SwordServerContext.getServerState();
    }
    
    static void setRemoteConfig(Map<String, Object> remoteConfig) {
        SwordPlatformManager.remoteConfig = remoteConfig;
    }
    
    public static Map<String, Object> getRemoteConfig() {
        return SwordPlatformManager.remoteConfig;
    }
    
    /**
     * Only starts the platform; shutdown relies on the hook added by a successful start, or on an
     * explicit stopPlatform call.
     */
    public static void main(String[] args) {
        SwordPlatformManager.startPlatform();
    }
}
