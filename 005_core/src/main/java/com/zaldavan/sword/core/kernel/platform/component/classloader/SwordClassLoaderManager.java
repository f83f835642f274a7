/*
 * Keeps a static registry of SwordClassLoader instances by name, with a lazily created root loader
 * as the default parent. Registering a name again replaces its entry, and isUnRegisterClassLoader
 * spots loaders replaced in this way. createClassLoaderByCopy makes such a replacement with the
 * same URLs and parent, so changed jars can be loaded again.
 */
package com.zaldavan.sword.core.kernel.platform.component.classloader;

import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sword类加载器管理器，按名称管理全部的sword类加载器
 */
public final class SwordClassLoaderManager {

	/** 平台根类加载器名称 */
	private static final String ROOT_CLASS_LOADER = "PlatformRootClassLoader";

	private static final Map<String, SwordClassLoader> classLoaders = new ConcurrentHashMap<String, SwordClassLoader>();

	private SwordClassLoaderManager() {
	}

	/**
	 * 创建类加载器，同名的类加载器被替换
	 * 
	 * @param parent 父类加载器，为null时使用根类加载器
	 */
	public static SwordClassLoader createClassLoader(String name, ClassLoader parent) {
		// A null parent calls getRootClassLoader, which calls back here with a non-null parent, so
		// the recursion stops after one level.
		SwordClassLoader loader = new SwordClassLoader(name, new URL[0], parent == null ? getRootClassLoader() : parent);
		classLoaders.put(name, loader);
		return loader;
	}

	/**
	 * 获取平台根类加载器，尚未创建时以加载本类的类加载器为父创建
	 */
	public static synchronized SwordClassLoader getRootClassLoader() {
		SwordClassLoader root = classLoaders.get(ROOT_CLASS_LOADER);
		if (root == null)
			root = createClassLoader(ROOT_CLASS_LOADER, SwordClassLoaderManager.class.getClassLoader());
		return root;
	}

	/**
	 * 类加载器是否已被注销（被热部署时新建的同名类加载器替换）
	 */
	public static boolean isUnRegisterClassLoader(ClassLoader loader) {
		if (!(loader instanceof SwordClassLoader))
			return false;
		// Compares by identity with the loader registered under the same name; a name that maps to
		// another instance, or to nothing, counts as unregistered.
		return classLoaders.get(((SwordClassLoader) loader).getName()) != loader;
	}

	public static SwordClassLoader findClassLoader(String name) {
		return classLoaders.get(name);
	}

	/**
	 * 将Jar包加入指定名称的类加载器
	 */
	public static SwordClassLoader addURL(String name, URL jar) {
		// Expects a loader already registered under this name; none is created here.
		SwordClassLoader loader = classLoaders.get(name);
		loader.addURL(jar);
		return loader;
	}

	public static Collection<SwordClassLoader> getAllClassLoader() {
		return classLoaders.values();
	}

	/**
	 * 以相同的名称、Jar包和父类加载器创建新的类加载器替换原类加载器，用于重新加载变化的Jar包
	 */
	public static synchronized SwordClassLoader createClassLoaderByCopy(String name) {
		SwordClassLoader old = classLoaders.get(name);
		// The old loader is not closed here; only the registry entry moves to the new instance.
		SwordClassLoader loader = new SwordClassLoader(name, old.getURLs(), old.getParent());
		classLoaders.put(name, loader);
		return loader;
	}

	/**
	 * 根据类名查询类文件位置
	 * 
	 * @return 每行为“类加载器名: 类文件URL”，找不到时返回null
	 */
	public static String findClass(String className) {
		String path = className.replace('.', '/') + ".class";
		StringBuilder result = new StringBuilder();
		for (SwordClassLoader loader : classLoaders.values()) {
			// getResource asks parent loaders first, so one class can be listed under several
			// loaders.
			URL url = loader.getResource(path);
			if (url != null)
				result.append(loader.getName()).append(": ").append(url).append('\n');
		}
		return result.length() == 0 ? null : result.toString();
	}
}
