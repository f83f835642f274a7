/*
 * Holds exception messages from properties files in the root directory whose names start with
 * "exception" and end with "properties", and answers lookups from code to message. Each file's
 * last-modified time is remembered, so a load or hot-swap round reads only new or changed files
 * into the one shared Properties object. Stop and reload clear both the messages and the times.
 * Start loads only when state is 3 and also registers the manager as an MXBean. The queries about
 * recent exceptions are delegated to ExceptionInfos.
 */
package com.zaldavan.sword.kernel.platform.component.exception;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.ISwordExceptionManagerMXBean;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class SwordExceptionManager extends AbsSwordComponentManager implements ISwordExceptionManagerMXBean {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordExceptionManager.class);

	private final Map<String, Long> exceptionFileVersion = new LinkedHashMap<String, Long>();

	private Properties exceptionInfo = new Properties();

	public synchronized void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// Proceeds only from state 3; in any other state start returns without loading files or
		// registering the MXBean.
		if(state != 3)
			return;

		// 加载异常配置文件
		loadExceptionInfo();

		// 注册MXBean
		SwordPlatformMXBeanManager.registerMBean(null, "ExceptionManager", this);

		// 组件描述信息
		setMemo("异常组件管理器：用于管理系统异常信息");
	}

	public synchronized void stop() throws SwordBaseCheckedException {
		clearExceptionInfo();
	}

	public synchronized void reload() throws SwordBaseCheckedException {
		// 清理缓存的异常配置文件信息
		clearExceptionInfo();

		// 加载异常配置文件
		loadExceptionInfo();

	}

	public synchronized void loadExceptionInfo() throws SwordBaseCheckedException {
		// State is 1 while loading and becomes 2 only after every file loads; if an exception is
		// thrown, it stays 1.
		state = 1;

		try {
			// 加载异常描述文件
			File[] exceptionFiles = new File(SwordFileUtils.getSwordRootPath()).listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					String fileName = pathname.getName();

					// Example: exception_app.properties and exception.properties both match, but a
					// name ending in properties.bak does not.
					return fileName.startsWith("exception") && fileName.endsWith("properties");
				}

			});

			for(File f : exceptionFiles) {
				// The path with a leading slash is both what getInputStream receives and the key
				// in the version map.
				String exceptionFileName = "/" + f.getName();
				Long oldVersion = exceptionFileVersion.get(exceptionFileName);
				// The Long is unboxed to compare with the long timestamp, so a file whose time is
				// unchanged is skipped.
				if(oldVersion == null || oldVersion != f.lastModified()) {
					log.info("加载异常配置文件" + exceptionFileName);
					// Loading into the same Properties only adds or overwrites keys. A key found
					// in several files keeps the value from the file read last, and keys removed
					// from a changed file stay until the next clear.
					exceptionInfo.load(SwordFileUtils.getInputStream(exceptionFileName, null));
					exceptionFileVersion.put(exceptionFileName, f.lastModified());
				}
			}

		} catch(Exception ex) {
			throw new SwordBaseCheckedException("加载异常配置文件时发生错误", ex);
		}

		state = 2;
	}

	/**
	 * The version map is cleared with the entries, so a following load reads every file again.
	 */
	public void clearExceptionInfo() {
		state = 3;

		exceptionInfo.clear();
		exceptionFileVersion.clear();
	}

	@Override
	public void startHotSwap() throws SwordBaseCheckedException {
		// 加载异常配置文件
		loadExceptionInfo();

	}

	/**
	 * A null code returns null at once, and getProperty also returns null for an unknown code.
	 */
	public String queryExceptionInfo(String exceptionCode) {
		if(exceptionCode == null)
			return null;

		return exceptionInfo.getProperty(exceptionCode);
	}

	@Override
	public String queryLastExceptions() {
		return ExceptionInfos.queryLastExceptions();
	}

	@Override
	public void setMaxExceptionCount(int maxExceptionCount) {
		ExceptionInfos.setMaxExceptionCount(maxExceptionCount);
	}

	@Override
	public int getMaxExceptionCount() {
		return ExceptionInfos.getMaxExceptionCount();
	}

	@Override
	public void clearLastExceptions() {
		ExceptionInfos.clearLastExceptions();
	}

}
