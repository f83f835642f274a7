/*
 * Records the file behind a jar URL and its modification time at load, so a later comparison can
 * tell whether the jar has changed.
 */
package com.zaldavan.sword.core.kernel.platform.component.classloader;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * 类加载器加载的Jar包及其加载时的修改时间
 */
public class JarResourceInfo {

	/** Jar包文件 */
	public final File jarFile;

	/** 加载时Jar包的最后修改时间 */
	final long lastModified;

	JarResourceInfo(URL jarURL) {
		// 支持 file:/a.jar 与 jar:file:/a.jar!/ 两种形式
		String spec = jarURL.toString();
		if (spec.startsWith("jar:"))
			spec = spec.substring(4, spec.lastIndexOf("!/"));
		File file;
		try {
			file = new File(new URI(spec));
		} catch (Exception ex) {
			file = new File(spec.substring(spec.indexOf(':') + 1));
		}
		this.jarFile = file;
		this.lastModified = file.lastModified();
	}
}
