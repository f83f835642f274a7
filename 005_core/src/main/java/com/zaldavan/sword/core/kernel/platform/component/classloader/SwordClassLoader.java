/*
 * A URLClassLoader that also records, for each distinct URL string, the jar file and its
 * modification time when it was added, so checkResourceChange can report whether any jar changed
 * since then. It can also define classes directly from bytecode.
 */
package com.zaldavan.sword.core.kernel.platform.component.classloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * sword类加载器，按组（名称）加载Jar包，并记录Jar包的修改时间以支持热部署；
 * 也用于定义运行时生成的类（服务代理类等）
 */
public class SwordClassLoader extends URLClassLoader {

	/** 已加载的Jar包信息，以URL为索引 */
	private final Map<String, JarResourceInfo> urlResourceInfo = new LinkedHashMap<String, JarResourceInfo>();

	public SwordClassLoader(String name, URL[] urls, ClassLoader parent) {
		// Passes an empty array and adds each URL through the override below, so the initial jars
		// are recorded too.
		super(name, new URL[0], parent);
		for (URL url : urls)
			addURL(url);
	}

	/**
	 * 加入Jar包，重复加入的Jar包被忽略
	 */
	@Override
	public synchronized void addURL(URL url) {
		super.addURL(url);
		// The first record for a URL string is kept, so its load time stays the one to compare
		// against.
		if (!urlResourceInfo.containsKey(url.toString()))
			urlResourceInfo.put(url.toString(), new JarResourceInfo(url));
	}

	/**
	 * 由类的字节码定义类
	 * 
	 * @param name 类名
	 * @param bytes 类的字节码
	 */
	public Class<?> findClass(String name, byte[] bytes) {
		return defineClass(name, bytes, 0, bytes.length);
	}

	/**
	 * 检查加载的Jar包自加载后是否发生变化
	 * 
	 * @return 有任一Jar包的修改时间变化时返回true
	 */
	public synchronized boolean checkResourceChange() {
		for (JarResourceInfo info : urlResourceInfo.values()) {
			// Any difference, earlier or later, counts as a change.
			if (info.jarFile.lastModified() != info.lastModified)
				return true;
		}
		return false;
	}

	/**
	 * 获取已加载的Jar包信息
	 */
	public synchronized Collection<JarResourceInfo> getUrlResourceInfo() {
		return new ArrayList<JarResourceInfo>(urlResourceInfo.values());
	}
}
