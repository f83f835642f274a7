/*
 * Finds class folders and jar files in the JVM class path, the Sword root, its lib and hot-swap
 * lib directories and the optional sword.class.path property. It then binds each jar to a class
 * loader named by its manifest and appends every loader to Javassist's default pool. The class
 * pass runs in parallel, one task per folder or jar. Each class name passes an optional pattern,
 * is loaded without initialisation and goes to every listener whose annotation the class carries.
 * Register listeners before calling scan, because scan stops after loader binding when none exist.
 */
package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.platform.component.classloader.JarResourceInfo;
import com.zaldavan.sword.kernel.platform.component.classloader.SwordClassLoader;
import com.zaldavan.sword.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javassist.ClassPool;
import javassist.LoaderClassPath;

/**
 * 扫描Jar包中的class文件并负责扫描注册注解监听器
 * 
 *
 */
public class SwordClassScanner implements SwordClassScannerMXBean{
	
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordClassScanner.class);
	
	/** 注册侦听器 */
	private static final Map<Class<? extends Annotation>, ISwordClassScannerListener>
		listeners = new HashMap<Class<? extends Annotation>, ISwordClassScannerListener>();
	
	/** 类扫描状态信息 */
	public static final ClassScanInfo scanInfo = new ClassScanInfo();
	
	/** 获取所有类文件地址 */
	private final static Map<String, String> classPahts = new HashMap<String, String>(5);
	
	/** 用于存储需要扫描的jar包和文件夹 */
	private static List<String> scanClassAndJar = new LinkedList<String>();
	
	/**
	 * 注册注解监听器
	 * @param listener 注解监听器
	 */
	public static void registerListener(ISwordClassScannerListener listener, final Map<String, String> parameter) throws SwordBaseCheckedException {
		// The listener names its own annotation from the parameters; a null answer means the
		// listener is silently not registered.
		Class<? extends Annotation> annotation = listener.registerAnnotation(parameter);
		if(annotation == null)
			return;
		
		// Only one listener is allowed per annotation: a second registration for the same
		// annotation throws and does not replace the first.
		ISwordClassScannerListener csl = listeners.get(annotation);
		if(csl != null)
			throw new SwordBaseCheckedException("注解"
					+annotation.getName()
					+"处理器已被"
					+csl.getClass().getName()
					+"注册，不能再被"
					+listener.getClass().getName()
					+"注册");
		
		listeners.put(annotation, listener);
	}
	
	/**
	 * 获取所有的Jar包地址及所有的类目录地址
	 * @return List<String>
	 */
	private static LinkedList<String> getClassFolderAndJars()throws SwordBaseCheckedException{
		// Results are keyed by jar file name, or by full path for folders, so a later location
		// replaces an earlier jar of the same name; e.g. a.jar in the hot-swap lib, searched last,
		// wins over a.jar on the class path.
		LinkedList<String> classAndJar = new LinkedList<String>();
		//获取类路径信息
		String pathSeparator = System.getProperty("path.separator");//目录分隔符
		
		String[] classpath = SystemUtils.getClassPathInfo().split(pathSeparator);
		//获取Sword框架根目录信息
		String appServerClassesDir = SwordFileUtils.getSwordRootPath();
		//获取lib目录地址
		String appServerLibDir = appServerClassesDir.substring(0, appServerClassesDir.lastIndexOf("/")+1)+"lib";
		// The hot-swap directory comes from the sword.hotswap.lib property, defaulting to hslib
		// inside lib, e.g. /app/lib/hslib when the root is /app/classes.
		String appServerHsLibDir = System.getProperty("sword.hotswap.lib", appServerLibDir + File.separator + "hslib");
		String swordLibs = System.getProperty("sword.class.path");
		Map<String, String> map = new HashMap<String, String>();
		// classPahts is static and returned by getClassAndJar, so it is cleared and refilled on
		// each call; swordLibs is stored as null when the property is absent.
		classPahts.clear();
		classPahts.put("classpath", SystemUtils.getClassPathInfo());
		classPahts.put("appServerClassesDir", appServerClassesDir);
		classPahts.put("appServerLibDir", appServerLibDir);
		classPahts.put("appServerHotSwapLibDir", appServerHsLibDir);
		classPahts.put("swordLibs", swordLibs);
		//筛选文件
		findFiles(new File(SwordFileUtils.getSwordRootPath()),false,map);
		for(String cp : classpath){
			findFiles(new File(cp),false,map);
		}
		findFiles(new File(appServerLibDir),true,map);
		if(swordLibs != null && !swordLibs.trim().isEmpty()){
			classpath = swordLibs.split(pathSeparator);
			for (String cp : classpath) {
				findFiles(new File(cp), false, map);
			}
		}
		findFiles(new File(appServerHsLibDir),true,map);
		// A relative class path entry "." is a folder keyed by its own path, so removing that key
		// drops the working directory from the scan.
		map.remove(".");
		for(String fileName:map.values() ){
			classAndJar.addLast(fileName);
		}
		return classAndJar;
		
	}
	
	/**
	 * 收集需要扫描的文件夹和jar包
	 * @param jarOrDir 扫描到的文件
	 * @param listFile 是否列出该目录中的jar包
	 * @param files 存放扫描到的文件
	 */
	private static void findFiles(final File jarOrDir,boolean listFile,final Map<String,String> files){
		// Paths that do not exist, and any path containing org.eclipse, add nothing.
		if(jarOrDir.exists()==false){
			return ;
		}
		if (jarOrDir.getPath().contains("org.eclipse")) {
			return;
		}
		if(jarOrDir.isFile()){
			String fileName =  jarOrDir.getName();
			if(fileName.endsWith(".jar")){
				// A jar is kept when no jar pattern is set or when the pattern is found anywhere
				// in the file name; e.g. pattern "sword" keeps sword-core.jar.
				if(scanInfo.jarPattern == null || scanInfo.jarPattern.matcher(fileName).find())//扫描
					files.put(fileName, jarOrDir.getPath());
			}
		}
		else  if(jarOrDir.isDirectory()){
			if(listFile){
				// listFiles is called only for its filter, which records matching jars as a side
				// effect and always returns false, so the returned array is empty and unused.
				jarOrDir.listFiles(new FileFilter(){//过滤文件夹中的文件
					public boolean accept(File name) {
						String fileName = name.getName(); 
						if(name.isFile()&&fileName.endsWith(".jar")
								&& (scanInfo.jarPattern == null || scanInfo.jarPattern.matcher(fileName).find())){
							files.put(fileName,name.getPath());
							log.debug("发现文件" + fileName + "，扫描此文件");
						}else{
							log.debug("发现文件" + fileName + "，忽略此文件");
						}
						return false;
					}
				});
			}else{
				// A folder that is not being listed counts as a class root, keyed and valued by
				// its path.
				files.put(jarOrDir.getPath(), jarOrDir.getPath());//classes目录，需要扫描加入到List<String>中所有的Class文件
			}
		}
	}
	
	/**
	 * 扫描容器中所有的类。
	 * @throws SwordBaseCheckedException 
	 */
	public static void scan(String inclusionJars, String inclusionClasses) throws SwordBaseCheckedException {
		// 进行正则表达式处理
		if(inclusionJars != null)
			SwordClassScanner.scanInfo.jarPattern = Pattern.compile(inclusionJars);
		// A null argument leaves any pattern set by an earlier call in place, because scanInfo is
		// static.
		if(inclusionClasses != null)
			SwordClassScanner.scanInfo.classPattern = Pattern.compile(inclusionClasses);
		//找到所有扫描容器
		LinkedList<String> scanClassAndJar = SwordClassScanner.getClassFolderAndJars();
		// The static list gathers the results of every call and is what getScanClassAndJar
		// returns; only the local list drives this scan.
		SwordClassScanner.scanClassAndJar.addAll(scanClassAndJar);

		//创建合适的类加载器并自动绑定
		for(String file : scanClassAndJar)
			SwordClassScanner.createClassLoaderAndBindResource(new File(file));
		
		//重新设置javassist的ClassPath
		SwordClassScanner.appendJavassistClasspath();
		
		// Loader binding and Javassist setup still happen without listeners; only the
		// class-by-class pass is skipped.
		if(listeners.isEmpty())
			return;

		// Parallelism is twice the processor count, and the work total is one unit per folder or
		// jar, matching the doWork(1) below.
		ISwordPCEngine pcEngine = SwordParallelComputingUtils.createPCEngine(
				"PlatformClassScaner", 
				(SystemUtils.getAvailableProcessors()<<1), 
				scanClassAndJar.size(), 
				SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		
		scanInfo.startTime = System.nanoTime();
		
		try {
			log.info("启动并行类扫描器，并行度:" + pcEngine.getThreadCount());
			
			// Entries ending in .jar are scanned as jars and all others as class folders; any
			// throwable other than the Sword exception is wrapped together with the path.
			pcEngine.fire(
					scanClassAndJar, 
					new ISwordPCProcesser(){
						@Override
						public void processer(Object arg, Map result, AbsSwordPCEngine.WorkAchieved achieved) throws SwordBaseCheckedException {
							String folderOrJar = arg.toString();
							try{
								if(!folderOrJar.endsWith(".jar"))
									scanFolader(folderOrJar);
								else
									scanJar(folderOrJar);
							}catch(SwordBaseCheckedException ex){
								throw ex;
							}catch(Throwable ex){
								throw new SwordBaseCheckedException("扫描" + folderOrJar + "中类时发生错误", ex);
							}finally{
								// Progress is recorded in finally, so a failed entry still counts
								// once toward the total.
								achieved.doWork(1);
							}
						}
					}, 
					null, 
					true);
			
			scanInfo.endTime = System.nanoTime();
			
			// Failures collected by the engine are logged here, not rethrown.
			Collection<SwordBaseCheckedException> exceptions = pcEngine.getExceptions();
			if(exceptions != null && !exceptions.isEmpty()){
				for(SwordBaseCheckedException ex : exceptions)
					log.error(ex);
			}
			
			// Times are in nanoseconds and are divided by 1e9 to give seconds, e.g. 2,500,000,000
			// ns logs as 2.5.
			log.info("类扫描结束。符合条件的Jar文件数量:" + scanInfo.matchJarFileCount
					+ "，扫描类总数:" + scanInfo.classCount
					+ "，符合条件类总数:" + scanInfo.matchCount
					+ "，被监听器处理的类总数:" + scanInfo.processCount
					+ "，总耗时:" + (scanInfo.endTime-scanInfo.startTime)/1000000000.0
					+ "秒");
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("扫描Class过程中发生错误", ex);
		}
	}
	
	/**
	 * 扫描文件夹中的Class
	 * @param appPath 要扫描的Class的文件夹路径
	 * @throws SwordBaseCheckedException
	 */
	public static void scanFolader(String appPath)throws SwordBaseCheckedException{
		log.info("线程" + Thread.currentThread().getName() + "开始扫描" + appPath + "目录");
		try {
			// The path may be URL-encoded and is decoded first, e.g. %20 becomes a space.
			appPath = URLDecoder.decode(appPath,"UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("解析类文件目录" + appPath + "时发生错误", ex);
		}
		File classDir = new File(appPath);

		// The filter keeps subdirectories and .class files only.
		File[] classDirFiles = classDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (new File(dir.getPath() + "/" + name).isDirectory()) {
					return true;
				}
				if (name.endsWith(".class")) {
					return true;
				}
				return false;
			}
		});

		// 由于在绝对目录和相对目录的情况，类加载器得到的类名文字不同，下面进行尝试处理。
		// 这个判断不一定全面，应该还存在不能够处理成功的问题。
		if (classDirFiles == null && appPath.startsWith("/")) {
			// If listing fails for a path with a leading slash, the slash is dropped and the
			// listing retried, e.g. /C:/app/classes becomes C:/app/classes; the retry uses no
			// filter.
			appPath = appPath.substring(1);
			classDir = new File(appPath);
			classDirFiles = classDir.listFiles();
		}
		// 扫描类文件
		if (classDirFiles != null) {
			// Subdirectories recurse with the same appPath, so every class name is built relative
			// to this root.
			for (File file : classDirFiles) {
				if (file.isDirectory()) {
					scanClassInDirectory(file, appPath);	
				} else {
					//包含文件名称包含虚拟目录
					processPathChar(file, appPath);
				}
			}
		}
		
	}
	
	/**
	 * 扫描Jar包中的Class
	 * @param jarF 要扫描的Jar文件路径
	 * @throws SwordBaseCheckedException
	 */
	public static void scanJar(String jarF) throws SwordBaseCheckedException {
		File jar = new File(jarF);
		log.info("线程" + Thread.currentThread().getName() + "开始扫描" + jar.getName() + "文件");
		// This counter also grows when startHotSwap re-scans a jar.
		scanInfo.matchJarFileCount.addAndGet(1);
		
		JarFile jarFile = ClassUtils.getJarFile(ClassUtils.createURLFromLocalJarFile(jar));
		// Classes load through the loader named in the jar's manifest, or through the root loader.
		ClassLoader classloader = findClassLoader(jarFile);
		
		String entryPath;
		String className;
		JarEntry entry;
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				entryPath = entry.getName();
				// Entries whose names contain $, such as inner classes, are skipped; entry
				// a/b/C.class gives the class name a.b.C.
				if (entryPath.endsWith(".class") && entryPath.indexOf("$") == -1) {
					className = entryPath.substring(0, entryPath.lastIndexOf('.'))
							.replace('/', '.');
					try{
						// The location joins the slash-normalised jar path, "!" and the entry,
						// e.g. C:/lib/x.jar!a/b/C.class; it appears only in error text.
						scanClass(className, jarF.replace('\\', '/') + "!" + entryPath, classloader);
					}catch(Exception e){
						// A failing class is logged and the loop goes on to the next entry.
						Exception ex = e;
						if(!(ex instanceof SwordBaseCheckedException))
							ex = new SwordBaseCheckedException(ex.getMessage(), ex);
						SwordClassScanner.log.error((SwordBaseCheckedException)ex);
					}
				}
			}
		} catch (Throwable e) {
			// On an unexpected error the jar is closed before rethrowing; if closing fails, that
			// exception is thrown in place of the first.
			try {
				jarFile.close();
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("关闭扫描的" + jarF + "的Jar文件对象时发生错误", ex);
			}
			throw e;
		}

		try {
			jarFile.close();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("关闭扫描的" + jarF + "的Jar文件对象时发生错误", ex);
		}
	}

	/**
	 * 扫描某个目录下的类文件
	 * @param subDir JAVA类文件目录
	 * @throws SwordBaseCheckedException
	 */
	private static void scanClassInDirectory(File subDir, String appPath) throws SwordBaseCheckedException{
		// Same filter as scanFolader; the recursion goes one level per package directory.
		File[] files = subDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (new File(dir.getPath() + "/" + name).isDirectory()) {
					return true;
				}
				if (name.endsWith(".class")) {
					return true;
				}
				return false;
			}
		});
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					scanClassInDirectory(file, appPath);
				} else {
					//如果是文件，则会包含虚拟目录
					processPathChar(file, appPath);
				}
			}
		}
	}

	/**
	 * 替换类文件的路径分隔符并触发类扫描事件
	 * @param classFile 类文件
	 * @throws SwordBaseCheckedException
	 */
	private static void processPathChar(File classFile, String appPath) throws SwordBaseCheckedException{
		String tempPath = null;
		String fullPath = null;
		try {
			//获取类文件的完全路径名
			tempPath = classFile.getCanonicalPath();
			// The file and the root are both made canonical and use forward slashes, so the root
			// can be cut off as a prefix.
			appPath = new File(appPath).getCanonicalPath().replace('\\', '/');
			//将路径中的“\”统一替换为“/”
			fullPath = tempPath.replace('\\', '/');
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("线程" + Thread.currentThread().getName()
					+ "转换类文件" + tempPath + "的目录分隔符时发生错误", ex);
		}
		
		// When the first characters differ and the root starts with "/", the leading slash and any
		// "./" are removed to match the file path.
		if(fullPath.charAt(0) != appPath.charAt(0) && appPath.startsWith("/"))
			appPath = appPath.substring(1).replace("./", "");
		
		//根据选择的文件路径提取类名称
		String className = fullPath.substring(appPath.length()
				+ (appPath.endsWith("/") ? 0 : 1), fullPath.length() - 6)
				.replace('/', '.');

		// The class name is the part after the root and its separator, minus the six-character
		// ".class": root /app/classes and file /app/classes/a/B.class give a.B. A null loader
		// means the root loader.
		scanClass(className, fullPath, null);
	}
	
	private static void scanClass(String className, String fullPath, ClassLoader loader) throws SwordBaseCheckedException{
		// Every class seen is counted, before the pattern filter.
		scanInfo.classCount.addAndGet(1);///类总数
		
		//如果存在正则表达式，且类名不匹配则直接跳过
		if(scanInfo.classPattern != null && !scanInfo.classPattern.matcher(className).find())
			return;
		
		scanInfo.matchCount.addAndGet(1);//符合条件类总数（符合正则表达式过滤）
		
		Class<?> clazz;
		try {
			if(loader == null)
				loader = SwordClassLoaderManager.getRootClassLoader();
			
			//加载类，但不进行初始化
			clazz = Class.forName(className, false, loader);
			// initialize false keeps static initializers from running; annotations, interfaces and
			// enums stop here and reach no listener.
			if(clazz.isAnnotation() || clazz.isInterface() || clazz.isEnum())//注解、接口和枚举类默认不处理
				return;
		} catch (Exception | LinkageError ex) {
			throw new SwordBaseCheckedException("线程" + Thread.currentThread().getName()
					+"加载类" + className + "时发生错误，文件位置:" + fullPath, ex);
		}
		
		//处理遇到的每一个注解
		for(Class<? extends Annotation> key : listeners.keySet()){
			// Each listener whose annotation is present processes the class, so a class with two
			// watched annotations is processed and counted twice; a listener failure is logged and
			// the remaining listeners still run.
			ISwordClassScannerListener listener = null;
			try{
				//如果不监听全局扫描事件则要先判断这个类是否包含有关心的注解
				if(key != null && clazz.getAnnotation(key) == null)
					continue;
				//遇到关心的注解开始监听扫描事件
				listener = listeners.get(key); 
				if(listener != null){//双重保险，理论上说listener一定存在
					listener.process(clazz);
					scanInfo.processCount.addAndGet(1);
				}
			}catch(SwordBaseCheckedException ex){
				SwordClassScanner.log.error(ex);
			}catch(Exception ex){
				SwordClassScanner.log.error(
						new SwordBaseCheckedException((listener != null ? listener.getClass().getName() : "")
						+ "处理" + clazz.getName() + "类的" + (key == null ? "全局" : key)+ "注解时发生错误", ex)
				);
			}
		}
	}
	
	/**
	 * 创建合适的类加载器并将相应的资源绑定
	 * @param file 要加载的Jar包
	 * @throws SwordBaseCheckedException
	 */
	private static void createClassLoaderAndBindResource(File file) throws SwordBaseCheckedException{
		// Folders and missing files are skipped, so only jars are bound.
		if(!file.exists() || !file.isFile())//只处理文件并且文件存在的情况
			return;
		
		URL jarURL = ClassUtils.createURLFromLocalJarFile(file);
		JarFile jarFile = ClassUtils.getJarFile(jarURL);
		ClassLoader classloader = SwordClassLoaderManager.getRootClassLoader();
		String classLoaderName = null;
		Manifest mf = null; 
		try {
			// The manifest is read and the jar is then closed in finally whether or not reading
			// succeeded.
			mf = jarFile.getManifest();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("读取" + jarFile.getName()
					+ "中的MANIFEST.MF文件内容时发生错误", ex);
		}finally{
			if(jarFile != null){
				try{
					jarFile.close();
				}catch(IOException ex){
					throw new SwordBaseCheckedException("关闭Jar文件" + file + "时发生错误", ex);
				}
			}
		}
		// The root loader is used unless the manifest sets HotSwap to true, the jar sits directly
		// in the hot-swap lib directory and Domain-Name is non-empty; e.g. a HotSwap jar on the
		// class path still goes to the root loader.
		if(mf == null) {
			classLoaderName = "PlatformRootClassLoader";
		} else if(!Boolean.parseBoolean(mf.getMainAttributes().getValue("HotSwap"))) {
			classLoaderName = "PlatformRootClassLoader";
		} else {
			//只处理热部署目录中设置了热部署的Jar包，如果在ClassPath、Sword系统根目录、Sword系统lib目录中出现了
			//存在热部署设置，则只是忽略掉这些设置。
			String appServerHotSwapLibDir = SwordClassScanner.classPahts.get("appServerHotSwapLibDir");
			if(appServerHotSwapLibDir == null || !file.getParentFile().equals(new File(appServerHotSwapLibDir))) {
				classLoaderName = "PlatformRootClassLoader";
			} else {
				classLoaderName = mf.getMainAttributes().getValue("Domain-Name");
			}
		}

		if(classLoaderName == null || "".equals(classLoaderName))
			classLoaderName = "PlatformRootClassLoader";
		
		// A loader is created the first time a name appears, then the jar URL is added to it by
		// name.
		classloader = SwordClassLoaderManager.findClassLoader(classLoaderName);
		if(classloader == null)//不存在相应的类加载器则创建
			SwordClassLoaderManager.createClassLoader(classLoaderName, null);
		//进行资源绑定
		classloader = SwordClassLoaderManager.addURL(classLoaderName, jarURL);
		return;
	}
	
	/**
	 * 重新设置javassist的ClassPath
	 * @throws SwordBaseCheckedException
	 */
	private static void appendJavassistClasspath() throws SwordBaseCheckedException{
		// Each managed loader is appended to Javassist's shared default pool, so Javassist can
		// resolve classes through every loader.
		for(SwordClassLoader loader : SwordClassLoaderManager.getAllClassLoader()){
			ClassPool.getDefault().appendClassPath(new LoaderClassPath(loader));
		}
	}
	
	/**
	 * 查询到Jar包对应的类加载器
	 * @param jarFile Jar包对象
	 * @return 类加载器
	 * @throws SwordBaseCheckedException
	 */
	private static ClassLoader findClassLoader(JarFile jarFile) throws SwordBaseCheckedException{
		ClassLoader classloader = SwordClassLoaderManager.getRootClassLoader();
		Manifest mf = null; 
		try {
			mf = jarFile.getManifest();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("读取" + jarFile.getName() + "中的MANIFEST.MF文件内容时发生错误", ex);
		}
		// Unlike binding, this ignores where the jar lies: a HotSwap jar whose Domain-Name loader
		// exists maps to that loader, and any other jar maps to the root loader.
		if(mf != null && Boolean.parseBoolean(mf.getMainAttributes().getValue("HotSwap"))){
			String classLoaderName = mf.getMainAttributes().getValue("Domain-Name");
			if(classLoaderName == null || "".equals(classLoaderName))
				classLoaderName = "PlatformRootClassLoader";
			classloader = SwordClassLoaderManager.findClassLoader(classLoaderName);
			if(classloader != null){
				return classloader;
			}
		}
		return classloader;
	}

	@Override
	public void startHotSwap() {
		SwordClassScanner.log.debug("开始检查热部署Jar包变化情况");
		boolean doClear = false;
		for(SwordClassLoader loader : SwordClassLoaderManager.getAllClassLoader()) {
			// Only loaders that report changed resources are handled; each is replaced by a copy
			// under the same name, and all of the copy's jars are re-scanned so listeners see the
			// new classes.
			if(!loader.checkResourceChange())
				continue;
			SwordClassScanner.log.debug(loader.getName() + "加载的Jar包发生变，重新加载同组Jar包，并扫描相关类");
			loader = SwordClassLoaderManager.createClassLoaderByCopy(loader.getName());
			for(JarResourceInfo info : loader.getUrlResourceInfo()) {
				try {
					SwordClassScanner.scanJar(info.jarFile.getAbsolutePath());
				} catch (SwordBaseCheckedException ex) {
					SwordClassScanner.log.error(ex);
				}
			}
			doClear = true;
		}
		// Route versions are cleared once, after all reloads, and only when some loader changed
		// and the mediation manager is set.
		if(doClear && SwordComponentRef.medationManager != null) {
			SwordComponentRef.medationManager.clearRouteVersion();
		}
	}
	
	/**
	 * 获取所有类文件地址
	 * @return 所有类文件地址
	 */
	@Override
	public Map<String, String> getClassAndJar() {
		// The shared static map itself is returned, so callers see later refills.
		return SwordClassScanner.classPahts;
	}

	/**
     * 获取需要扫描的jar包和文件夹
     * @return List<String>
     */
	@Override
	public List<String> getScanClassAndJar() {
		return scanClassAndJar;
	}
	
	@Override
	public String findClass(String className) {
		// The lookup goes entirely through the loader manager.
		return SwordClassLoaderManager.findClass(className);
	}
}
