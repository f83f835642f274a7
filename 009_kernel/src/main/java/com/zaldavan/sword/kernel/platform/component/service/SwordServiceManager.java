/*
 * Registers service methods found on container classes and builds the runtime proxies that invoke
 * them. Classes come either from the class scanner (through registerAnnotation and process) or, in
 * file mode, from a "service" entry inside each scanned jar, read during start. scanServiceClass
 * creates one instance per class and one container per service method, and records them in two
 * static maps: servicePool keyed by service name and serviceContainerManager keyed by class name.
 * Each class gets one Javassist proxy shared by its containers, built in process when
 * generate-type is "startup" or otherwise on the first lookup in findServiceContainerByServieName.
 * Filters come from the saved config in platformStarted, so getServiceFilterManager returns null
 * until then.
 */
package com.zaldavan.sword.kernel.platform.component.service;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.service.ISwordServiceManager;
import com.zaldavan.sword.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.kernel.platform.SwordClassScanner;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.classloader.SwordClassLoader;
import com.zaldavan.sword.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.platform.component.service.async.SwordAsyncServiceEngine;
import com.zaldavan.sword.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.kernel.platform.component.utils.TemplateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SwordServiceManager extends AbsSwordComponentManager implements ISwordServiceManager, ISwordClassScannerListener {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceManager.class);

	/**
	 * Changes each time a service name not yet in the pool is registered; volatile so getVersion
	 * sees the latest sum without locking.
	 */
	private volatile long version = 0;

	/**
	 * Separator between the service class name and a nanoTime suffix when naming generated proxy
	 * classes.
	 */
	public static final String SERVICE_PROXY = "$$";

	/**
	 * Static, so all managers share one registry; a later registration under the same name
	 * replaces the earlier container.
	 */
	private static Map<String, SwordServiceContainer> servicePool = new ConcurrentHashMap<String, SwordServiceContainer>(3000);

	/**
	 * Maps a container class name to the containers of its services; classes with no service
	 * method are never added.
	 */
	private static Map<String, List<SwordServiceContainer>> serviceContainerManager = new ConcurrentHashMap<String, List<SwordServiceContainer>>(3000, 0.5f);

	private SwordAsyncServiceEngine asyncServiceEngine = null;

	private ISwordServiceFilterManager filterManager;

	private List<Element> serviceFilterConfig;

	/**
	 * True only when generate-type is "startup"; then proxies are built while scanning instead of
	 * on first lookup.
	 */
	private final boolean startupGenerateServiceProxyClass;

	/**
	 * Zero or less means no call-depth checker is registered in platformStarted.
	 */
	private int maxServiceCallLevel = 0;

	/**
	 * 0 registers classes through the annotation scanner, 1 reads class names from a "service"
	 * entry in each jar.
	 */
	private int scanMode = 0;

	/**
	 * Reads the service element of the root config; a missing element fails construction, and a
	 * non-numeric maxServiceCallLevel or asyncServiceParallel ends it with NumberFormatException.
	 */
	public SwordServiceManager(Element rootElement) throws SwordBaseCheckedException {
		Element element = rootElement.element("service");
		if (element == null) {
			throw new SwordBaseCheckedException("sword.xml配置文件中没有service相关配置项，请检查配置文件");
		}

		String scanMode = element.attributeValue("scan-mode");
		if (scanMode != null && !"".equals(scanMode)) {
			// "scan" selects 0 and any other non-empty value selects 1; a missing or empty
			// attribute keeps the default 0.
			this.scanMode = "scan".equals(scanMode) ? 0 : 1;
		}

		SwordServerContext.setCheckSerializable(Boolean.parseBoolean(element.attributeValue("checkSerializable")));
		if (SwordServerContext.isCheckSerializable()) {
			log.info("启动因远服务程路由不存在而转为本地调用的服务参数及返回值的序列化检查");
		}

		String maxServiceCallLevel = element.attributeValue("maxServiceCallLevel");
		if (maxServiceCallLevel != null && !"".equals(maxServiceCallLevel)) {
			this.maxServiceCallLevel = Integer.parseInt(maxServiceCallLevel);
		}

		if (element != null && "startup".equals(element.attributeValue("generate-type"))) {
			startupGenerateServiceProxyClass = true;
		} else {
			startupGenerateServiceProxyClass = false;
		}

		// 读取服务配置属性并进行相关配置的初始化，当前有异步服务引擎的启动
		String asyncServiceParallel = null;
		// The engine object always exists, so stop can call stopEngine even when it was never
		// started.
		asyncServiceEngine = new SwordAsyncServiceEngine();// 创建异步服务引擎，配置了并行数时才启动
		if (element != null && (asyncServiceParallel = element.attributeValue("asyncServiceParallel")) != null && !"".equals(asyncServiceParallel)) {
			asyncServiceEngine.startEngine(Integer.parseInt(asyncServiceParallel));
		}

		// Kept until platformStarted hands the elements to the filter manager.
		serviceFilterConfig = (List<Element>) element.elements("filter");
	}

	@Override
	public Class<ServiceContainer> registerAnnotation(Map<String, String> parameter) {
		if (scanMode == 0) {
			return ServiceContainer.class;
		}
		return null;
	}

	@Override
	public void process(Class<?> serviceClass) throws SwordBaseCheckedException {
		loadCallServiceCodeTemplate();

		List<SwordServiceContainer> containers = scanServiceClass(serviceClass);

		if (startupGenerateServiceProxyClass) {
			try {
				generateCode(containers);
			} catch (SwordBaseCheckedException ex) {
				// A failed eager generation leaves the containers in the pool but marks them state
				// 5, so lookups report an abnormal state instead of serving them.
				updateServiceState(containers, (byte) 5);
				throw ex;
			}
		}
	}

	// 自动读取服务配置文件的相关配置，扫描每个jar包中的service文件获得配置的类名
	private void processServiceConfFile() throws SwordBaseCheckedException {
		List<String> classAndJar = new SwordClassScanner().getScanClassAndJar();
		if (classAndJar == null || classAndJar.isEmpty()) {
			return;
		}

		for (String jar : classAndJar) {
			if (!jar.endsWith(".jar")) {
				continue;
			}
			// Non-jar entries such as class directories were skipped above; only jars can carry
			// the "service" entry.
			JarFile jarFile = ClassUtils.getJarFile(ClassUtils.createURLFromLocalJarFile(new File(jar)));

			BufferedReader reader = null;
			String clazz = null;
			try {
				ZipEntry entry = jarFile.getEntry("service");
				if (entry == null) {
					continue;
				}
				reader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry)));
				while ((clazz = reader.readLine()) != null) {
					process(Class.forName(clazz, false, SwordClassLoaderManager.findClassLoader(ClassUtils.createURLFromLocalJarFile(new File(jar)))));
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("读取" + jar + "中的service.csv文件时发生错误", ex);
			} catch (ClassNotFoundException ex) {
				throw new SwordBaseCheckedException("创建" + jar + "中的" + clazz + "类实例时发生错误", ex);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Builds the containers of one class, all sharing a single instance from the no-argument
	 * constructor. The class must carry ServiceContainer, since its annotation is read without a
	 * null check.
	 */
	private List<SwordServiceContainer> scanServiceClass(Class<?> serviceClass) throws SwordBaseCheckedException {
		List<SwordServiceContainer> containers = new ArrayList<SwordServiceContainer>();

		Object service = null;
		try {
			service = serviceClass.newInstance();
		} catch (Throwable ex) {
			throw new SwordBaseCheckedException("生成服务类" + serviceClass.getName() + "的实例时发生错误", ex);
		}
		ServiceContainer classAnnotation = serviceClass.getAnnotation(ServiceContainer.class);
		if (!"".equals(classAnnotation.deprecated())) {
			log.warn("警告：" + classAnnotation.deprecated());
		}

		log.debug("开始扫描服务容器类" + serviceClass.getName());
		// Counts only registered services, so a method skipped as already registered does not
		// consume an index.
		int methodIndex = 0;

		Method[] methods = null;
		try {
			methods = serviceClass.getMethods();
		} catch (Throwable ex) {
			throw new SwordBaseCheckedException("获取服类" + serviceClass.getName() + "的方法列表时发生错误:" + ex.getMessage(), ex);
		}

		for (Method method : methods) {
			Service methodAnnotation = method.getAnnotation(Service.class);
			if (methodAnnotation == null) {
				continue;
			}

			// The index is passed as a byte: indexes 0 to 255 are allowed, and 200 for example is
			// stored as the signed byte -56.
			if (methodIndex >= 256) {
				throw new SwordBaseCheckedException("服务容器" + serviceClass.getName() + "中的服务个数超过256个，请!");
			}

			SwordServiceContainer container = scanServiceClassMethod(service, method, methodAnnotation, (byte) methodIndex);
			if (container != null) {
				containers.add(container);
				methodIndex++;
			}
		}

		if (containers.size() == 0) {
			log.warn("警告:" + serviceClass.getName() + "类中没有发现服务方法!");
		} else {
			// Replaces any earlier list for the same class name.
			serviceContainerManager.put(serviceClass.getName(), containers);
		}
		return containers;
	}

	/**
	 * Builds the container and the code fragments the proxy template needs for one method. Returns
	 * null when the same class already registered this name; when another class did, a warning is
	 * logged and this container replaces it.
	 */
	private SwordServiceContainer scanServiceClassMethod(Object service, Method method, Service methodAnnotation, byte methodIndex) throws SwordBaseCheckedException {
		Class<?> serviceClass = service.getClass();

		// Null when the class was not loaded by a SwordClassLoader.
		String classLoaderName = (serviceClass.getClassLoader() instanceof SwordClassLoader) ? ((SwordClassLoader) serviceClass.getClassLoader()).getName() : null;

		String serviceName = method.getName();
		// A blank serviceName in the annotation falls back to the method name, so two overloads
		// without explicit names collide on one pool key.
		if (!"".equals(methodAnnotation.serviceName().trim())) {
			serviceName = methodAnnotation.serviceName();
		}
		SwordServiceInfo serviceInfo = new SwordServiceInfo(serviceClass.getName(), method.getName(), serviceName, methodIndex, "");

		// Starts in state 1 until a proxy exists; generateCode moves it to 2.
		SwordServiceContainer container = new SwordServiceContainer(classLoaderName, serviceInfo, service, (byte) 1);

		if (SwordServerContext.isDevelopMode()) {
			serviceInfo.memo = methodAnnotation.memo();
		}

		if (!"".equals(methodAnnotation.deprecated())) {
			log.warn("警告：" + methodAnnotation.deprecated());
		}

		serviceInfo.autoShare = methodAnnotation.autoShare();
		serviceInfo.unitTest = methodAnnotation.unitTest();

		log.debug("在" + serviceInfo.serviceClassName + "类中发现" + serviceInfo.serviceName + "服务，参数个数:" + method.getParameterTypes().length + "，" + (serviceInfo.autoShare ? "可共享" : "不可共享"));

		SwordServiceContainer serviceContainer = servicePool.get(serviceInfo.serviceName);
		if (serviceContainer != null) {
			// Same class means the method is already registered, for example when process runs
			// twice for one class.
			if (serviceContainer.service.getClass().equals(serviceClass)) {
				return null;
			}

			log.warn("警告：类" + serviceInfo.serviceClassName + "内的服务" + serviceInfo.serviceName + "被" + serviceContainer.service.getClass().getName() + "类的" + serviceInfo.serviceName + "重新注册");
		}

		if (SwordServerContext.isDevelopMode()) {
			serviceInfo.isDeveloperMode = "Y";
			if (!"".equals(methodAnnotation.deprecated())) {
				serviceInfo.logger = SwordLogUtils.class.getName();
				serviceInfo.deprecatedInfo = methodAnnotation.deprecated();
			}
		}

		// 获取返回值类型，并生成相应的返回值处理代码
		String returnValueType = method.getReturnType().getName();
		// Primitive return types get boxing wrappers; reference types leave the convert fields as
		// they are.
		if (!"void".equals(returnValueType)) {
			serviceInfo.hasReturnValue = "Y";
			generateReturnValueConvertCode(returnValueType, serviceInfo);
		}

		// 生成输入参数的类型转换代码
		StringBuilder expression = new StringBuilder();
		for (int i = 0; i < method.getParameterTypes().length; i++) {
			// In Javassist source $3 is the proxy method's third argument, an Object array, so
			// each argument is converted from its slot, e.g. an int at index 0 becomes
			// ((Integer)$3[0]).intValue().
			expression.append(generateInputParameterConvertode(i, "Object", method.getParameterTypes()[i].getName(), "$3[" + i + "]"));
			if (i < method.getParameterTypes().length - 1) {
				expression.append(",");
			}
		}
		serviceInfo.methodParameters = expression.toString();
		// Kept as a string because it is fed to the code template.
		serviceInfo.methodParameterCount = "" + method.getParameterTypes().length;

		// 新服务名注册时更新版本号，并将服务登记到服务池
		if (!servicePool.containsKey(serviceInfo.serviceName)) {
			// The identity hash of the name string is added, e.g. hashes 100 and 250 move version
			// from 0 to 100 to 350; the lock keeps concurrent additions from being lost.
			synchronized (this) {
				version += System.identityHashCode(serviceInfo.serviceName);
			}
		}

		servicePool.put(serviceInfo.serviceName, container);

		return container;
	}

	// 生成服务代理类
	private void generateCode(List<SwordServiceContainer> containers) throws SwordBaseCheckedException {
		if (containers == null || containers.isEmpty()) {
			return;
		}

		Class<?> serviceClass = containers.get(0).service.getClass();

		List<SwordServiceInfo> infos = new ArrayList<SwordServiceInfo>(containers.size());
		for (SwordServiceContainer container : containers) {
			infos.add(container.serviceInfo);
		}

		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("serviceInfos", infos);
		// Set only when the class has more than one service; with a single service the attribute
		// is null.
		attributes.put("multiService", infos.size() > 1 ? infos.size() : null);

		// The nanoTime suffix gives each generation a distinct name, e.g. a.B$$123456, so a later
		// regeneration does not clash with an earlier class.
		String className = serviceClass.getName() + SERVICE_PROXY + System.nanoTime();

		Class<?> serviceProxyClass = null;
		ISwordServiceProxy serviceProxy = null;

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Compilation runs with the service class's loader as context loader so the service's
		// types resolve; the finally block restores the caller's loader even on failure.
		Thread.currentThread().setContextClassLoader(serviceClass.getClassLoader());
		try {
			serviceProxyClass = ClassUtils.generateDynamicClassByJavassist(serviceClass.getClassLoader(), className, //
					new String[] { TemplateUtils.generateString("SwordCallServiceCodeTemplate", "SwordCallServiceCodeTemplate", attributes) }, //
					AbsSwordServiceProxy.class.getName(), //
					null);
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}

		try {
			serviceProxy = (ISwordServiceProxy) serviceProxyClass.newInstance();
		} catch (Throwable ex) {
			throw new SwordBaseCheckedException("生成服务代理类实例时发生错误", ex);
		}

		for (SwordServiceContainer container : containers) {
			container.setServiceProxy(serviceProxy);
			container.getServiceProxy().setService(container.service);// 设置代理调用的服务实例
			container.serviceInfo.clear();
			// State 2 is the only state in which lookups serve the container.
			container.serviceState = 2;
		}
	}

	/**
	 * Registers the template group once; later calls see it already present and do nothing.
	 */
	private void loadCallServiceCodeTemplate() throws SwordBaseCheckedException {
		if (!TemplateUtils.hasTemplateGroup("SwordCallServiceCodeTemplate")) {
			TemplateUtils.addTemplateGroup("SwordCallServiceCodeTemplate", getClass(), new String[] { "SwordCallServiceCodeTemplate" }, "UTF-8");
		}
	}

	/**
	 * Returns a Java source expression that converts the Object expression to destType; sourceType
	 * and parameterIndex do not affect the result.
	 */
	private String generateInputParameterConvertode(int parameterIndex, String sourceType, String destType, String expression) throws SwordBaseCheckedException {
		if ("char".equals(destType)) {
			expression = "((Character)" + expression + ").charValue()";
		} else if ("byte".equals(destType)) {
			expression = "((Byte)" + expression + ").byteValue()";
		} else if ("short".equals(destType)) {
			expression = "((Short)" + expression + ").shortValue()";
		} else if ("int".equals(destType)) {
			expression = "((Integer)" + expression + ").intValue()";
		} else if ("long".equals(destType)) {
			expression = "((Long)" + expression + ").longValue()";
		} else if ("float".equals(destType)) {
			expression = "((Float)" + expression + ").floatValue()";
		} else if ("double".equals(destType)) {
			expression = "((Double)" + expression + ").doubleValue()";
		} else if ("boolean".equals(destType)) {
			expression = "((Boolean)" + expression + ").booleanValue()";
		} else if ("Object".equals(destType)) {
			// do nothing
		} else {
			// Class.getName gives arrays in descriptor form: "[[I" has its last '[' at 1, maps "I"
			// to "int" and appends "[]" twice, giving (int[][]).
			if (destType.startsWith("[")) {// 数组
				int idx = destType.lastIndexOf("[");
				String type = destType.substring(idx + 1);
				if ("C".equalsIgnoreCase(type)) {
					type = "char";
				} else if ("B".equalsIgnoreCase(type)) {
					type = "byte";
				} else if ("S".equalsIgnoreCase(type)) {
					type = "short";
				} else if ("I".equalsIgnoreCase(type)) {
					type = "int";
				} else if ("F".equalsIgnoreCase(type)) {
					type = "float";
				} else if ("D".equalsIgnoreCase(type)) {
					type = "double";
				} else if ("J".equalsIgnoreCase(type)) {
					type = "long";
				} else if ("Z".equalsIgnoreCase(type)) {
					type = "boolean";
				} else if (type.startsWith("L")) {// Ljava.lang.Character;
					type = type.substring(1, type.length() - 1);
				}
				for (int i = 0; i <= idx; i++) {
					type += "[]";
				}
				expression = "(" + type + ")" + expression;
			} else {// 类型强制转换
				expression = "(" + destType + ")" + expression;
			}
		}
		return expression;
	}

	/**
	 * Stores text placed around the call in the template, so an int result is built as new
	 * Integer( call ).
	 */
	private void generateReturnValueConvertCode(String returnValueType, SwordServiceInfo serviceInfo) {
		if ("char".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Character(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("byte".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Byte(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("short".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Short(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("int".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Integer(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("float".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Float(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("double".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Double(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("long".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Long(";
			serviceInfo.returnValueConvertR = ")";
		} else if ("boolean".equalsIgnoreCase(returnValueType)) {
			serviceInfo.returnValueConvertL = "new Boolean(";
			serviceInfo.returnValueConvertR = ")";
		}
	}

	@Override
	public synchronized void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// Published before scanning so other components can reach this manager while services
		// register.
		SwordComponentRef.serviceManager = this;

		state = 1;

		if (SwordServerContext.isDevelopMode()) {
			loadServiceCallCheckInfo();
		}

		SwordPlatformMXBeanManager.registerMBean(null, "ServiceManager", this);

		if (scanMode != 0) {
			processServiceConfFile();
		}

		state = 2;
	}

	/**
	 * Each child element of develop-security-check.xml gives a source pattern and a
	 * perimit-destination pattern, both compiled as regular expressions; an invalid pattern or
	 * missing attribute ends the load with an exception.
	 */
	private void loadServiceCallCheckInfo() throws SwordBaseCheckedException {
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ex) {
			log.warn("禁用XML外部实体失败:" + ex.getMessage());
		}
		Document doc = null;
		Element rootElement = null;
		try {
			doc = reader.read(SwordFileUtils.getInputStream("/develop-security-check.xml", null));
			rootElement = doc.getRootElement();
		} catch (DocumentException ex) {
			throw new SwordBaseCheckedException("读取develop-security-check.xml时发生错误", ex);
		}

		List<Element> checkInfo = rootElement.elements();
		for (Element info : checkInfo) {
			String sourceClassAndName = info.attributeValue("source");
			String destinationClassAndServiceName = info.attributeValue("perimit-destination");
			SwordServerContext.getServicecallcheckinfo().add(new SwordServiceCallSecurityInfo(Pattern.compile(sourceClassAndName), Pattern.compile(destinationClassAndServiceName)));
		}
	}

	@Override
	public void platformStarted() throws SwordBaseCheckedException {
		// Must run after the constructor; the saved elements are cleared once the filter manager
		// is built.
		filterManager = new SwordServiceFilterManager(serviceFilterConfig);
		serviceFilterConfig.clear();
		serviceFilterConfig = null;

		if (maxServiceCallLevel > 0) {
			log.info("启动服务调用最大深度检查器");
			SwordServiceCallLevelChecker callCountFilter = new SwordServiceCallLevelChecker();
			// The same checker is registered as before, after and exception filter, all at
			// position 0.
			getServiceFilterManager().registerBeforeFilter(callCountFilter, 0);
			getServiceFilterManager().registerAfterFilter(callCountFilter, 0);
			getServiceFilterManager().registerExceptionFilter(callCountFilter, 0);
		}
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		// State 3 is set only after the engine stop returns.
		asyncServiceEngine.stopEngine(false);
		state = 3;
	}

	@Override
	public void reload() throws SwordBaseCheckedException {
	}

	@Override
	public void startService(String serviceName) throws SwordBaseCheckedException {
		SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if (serviceContainer == null) {
			throw new SwordBaseCheckedException("没有注册" + serviceName + "服务");
		}
		serviceContainer.serviceState = 2;
	}

	@Override
	public void stopService(String serviceName) throws SwordBaseCheckedException {
		SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if (serviceContainer == null) {
			throw new SwordBaseCheckedException("没有注册" + serviceName + "服务");
		}
		// State 4 makes later lookups of this service throw.
		serviceContainer.serviceState = 4;
	}

	@Override
	public void sleepService(String serviceName) throws SwordBaseCheckedException {
		SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if (serviceContainer == null) {
			throw new SwordBaseCheckedException("没有注册" + serviceName + "服务");
		}
		// State 3 is not one of the rejected states, so lookups still return the container.
		serviceContainer.serviceState = 3;
	}

	@Override
	public void weakupService(String serviceName) throws SwordBaseCheckedException {
		SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if (serviceContainer == null) {
			throw new SwordBaseCheckedException("没有注册" + serviceName + "服务");
		}
		serviceContainer.serviceState = 2;
	}

	private void updateServiceState(List<SwordServiceContainer> containers, byte state) {
		for (SwordServiceContainer container : containers) {
			container.serviceState = state;
		}
	}

	@Override
	public SwordServiceContainer findServiceContainerByServieName(String serviceName) throws SwordBaseCheckedException {
		// Null only for an unknown name; a known container without a proxy gets one generated
		// before the state checks.
		SwordServiceContainer serviceContainer = servicePool.get(serviceName);
		if (serviceContainer == null) {
			return null;
		}

		if (serviceContainer.getServiceProxy() == null) {
			// Containers of one class share one service instance, so locking it lets only one
			// thread build the class's proxy; the second null check skips generation once the lock
			// is acquired after another thread built it.
			synchronized (serviceContainer.service) {
				if (serviceContainer.getServiceProxy() == null) {
					List<SwordServiceContainer> containers = serviceContainerManager.get(serviceContainer.serviceInfo.serviceClassName);

					try {
						generateCode(containers);
					} catch (SwordBaseCheckedException ex) {
						updateServiceState(containers, (byte) 5);
						throw ex;
					}
				}
			}
		}

		// The manager-level check runs after generation, so a stopped manager may still build a
		// proxy before refusing the call.
		if (!isRunning()) {
			throw new SwordBaseCheckedException("服务已全部停止，无法调用");
		}
		// State 2 passes, states 1, 4 and 5 throw, and any other state such as 3 is returned
		// unchanged.
		if (2 != serviceContainer.serviceState) {
			if (4 == serviceContainer.serviceState) {
				throw new SwordBaseCheckedException("服务" + serviceName + "已停止，无法调用");
			} else if (5 == serviceContainer.serviceState) {
				throw new SwordBaseCheckedException("服务" + serviceName + "状态异常，无法调用，请确认服务已正常启动");
			} else if (1 == serviceContainer.serviceState) {
				throw new SwordBaseCheckedException("服务" + serviceName + "正在启动，请稍后重试");
			}
		}

		return serviceContainer;
	}

	@Override
	public List<SwordServiceContainer> findServiceContainersByContainerName(String serviceContainerName) throws SwordBaseCheckedException {
		// Keyed by container class name; a class with no service methods was never stored and so
		// throws here.
		List<SwordServiceContainer> serviceContainers = serviceContainerManager.get(serviceContainerName);
		if (serviceContainers == null || serviceContainers.isEmpty()) {
			throw new SwordBaseCheckedException("没有ID为" + serviceContainerName + "的服务容器");
		}
		return serviceContainers;
	}

	@Override
	public String findServiceClass(String serviceName) throws SwordBaseCheckedException {
		// Goes through the full lookup, so state checks apply; null is returned only for an
		// unknown name.
		SwordServiceContainer serviceContainer = findServiceContainerByServieName(serviceName);
		if (serviceContainer != null) {
			return serviceContainer.service.getClass().getName();
		}
		return null;
	}

	@Override
	public SwordAsyncServiceEngine getAsyncServiceEngine() {
		return asyncServiceEngine;
	}

	@Override
	public Collection<SwordServiceContainer> getAllService() {
		// A live view of the shared pool, so later registrations show up in it.
		return servicePool.values();
	}

	@Override
	public int getServiceCount() {
		return servicePool.size();
	}

	@Override
	public int getMaxServiceCallLevel() {
		return maxServiceCallLevel;
	}

	@Override
	public void setMaxServiceCallLevel(int maxServiceCallLevel) {
		this.maxServiceCallLevel = maxServiceCallLevel;
	}

	@Override
	public ISwordServiceFilterManager getServiceFilterManager() {
		return filterManager;
	}

	@Override
	public long getVersion() {
		return version;
	}
}
