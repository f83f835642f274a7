/*
 * Reports facts about the running JVM, its host and the operating system, taken from system
 * properties, Runtime, the platform MXBeans and InetAddress. Each method is static and keeps no
 * state. The getters built on System.getProperty return null when the JVM does not define that
 * property. checkThreadIsInterrupted is the one method that changes control flow: it turns a
 * pending interrupt into a SwordBaseCheckedException.
 */
package com.zaldavan.sword.core.kernel.platform.component.utils;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统（操作系统及JVM）相关信息与操作
 */
public class SystemUtils {

	/**
	 * Stack depth of the caller's caller in Thread.currentThread().getStackTrace(): [0] is
	 * getStackTrace, [1] the inspecting method, [2] the method it serves, [3] that method's caller.
	 */
	public static final int PRE_CALL_STACK_LEVEL = 3;

	/**
	 * 当前线程已被中断时抛出异常；中断标记保持不变
	 */
	public static void checkThreadIsInterrupted() throws SwordBaseCheckedException {
		Thread thread = Thread.currentThread();
		if (thread.isInterrupted()) {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", "线程" + thread.getName() + "已被中断");
			// The thread name goes into info parameter p0 of error 2000010048, so a caller can
			// stop long work at points of its own choosing.
			throw new SwordBaseCheckedException(2000010048, infoParams);
		}
	}

	/**
	 * 当前JVM进程号，取自运行时名称"pid@host"，取不到时返回null
	 */
	public static String getPid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int index = name.indexOf('@');
		// For the name "12345@host" the index is 5 and "12345" is returned. With no '@' (index
		// -1), or an '@' at position 0, the result is null.
		return index > 0 ? name.substring(0, index) : null;
	}

	public static String getHostname() {
		// getHostname and getLocalIP both go through getLocalHost, so neither of them throws
		// UnknownHostException.
		return getLocalHost().getHostName();
	}

	/**
	 * 本机IP地址
	 */
	public static String getLocalIP() {
		return getLocalHost().getHostAddress();
	}

	/**
	 * The loopback address stands in when the local host name cannot be resolved.
	 */
	private static InetAddress getLocalHost() {
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException ex) {
			return InetAddress.getLoopbackAddress();
		}
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	public static String getOSName() {
		return System.getProperty("os.name");
	}

	public static String getOSVersion() {
		return System.getProperty("os.version");
	}

	public static String getOSPatch() {
		return System.getProperty("sun.os.patch.level");
	}

	public static String getOSArch() {
		return System.getProperty("os.arch");
	}

	public static String getJavaHome() {
		return System.getProperty("java.home");
	}

	/**
	 * JVM启动参数
	 */
	public static String getInputArguments() {
		// The result is in List.toString form, for example "[-Xmx512m, -Dfile.encoding=UTF-8]".
		return ManagementFactory.getRuntimeMXBean().getInputArguments().toString();
	}

	public static String getJVMVendor() {
		return System.getProperty("java.vm.vendor");
	}

	public static String getJavaRuntimeVersion() {
		return System.getProperty("java.runtime.version");
	}

	/**
	 * JVM位数（32或64）
	 */
	public static String getSunArchDataModel() {
		return System.getProperty("sun.arch.data.model");
	}

	/**
	 * JIT编译器信息
	 */
	public static String getCompilerInfo() {
		return System.getProperty("sun.management.compiler");
	}

	/**
	 * JVM运行模式，如"mixed mode"
	 */
	public static String getJVMMode() {
		return System.getProperty("java.vm.info");
	}

	public static String getClassPathInfo() {
		return System.getProperty("java.class.path");
	}

	/**
	 * 动态链接库搜索路径
	 */
	public static String getLibraryScanPath() {
		return System.getProperty("java.library.path");
	}

	public static String getSpecificationVersion() {
		return System.getProperty("java.specification.version");
	}

	public static String getDefaultCharsetName() {
		return Charset.defaultCharset().name();
	}

	public static String getDefaultLanguage() {
		return System.getProperty("user.language");
	}

	/**
	 * Zip文件名编码(sun.zip.altEncoding)，未设置时为null
	 */
	public static String getZipAltEncoding() {
		return System.getProperty("sun.zip.altEncoding");
	}

	public static int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * 可使用的最大DirectMemory(字节)：-XX:MaxDirectMemorySize，未设置时与最大堆内存相同
	 */
	public static long getMaxDirectMemory() {
		// The option value is text. An unset MaxDirectMemorySize reads as "0", which the max > 0
		// test replaces with the heap maximum; for example, -Xmx1g gives 1073741824.
		long max = Long.parseLong(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
				.getVMOption("MaxDirectMemorySize").getValue());
		return max > 0 ? max : Runtime.getRuntime().maxMemory();
	}

	/**
	 * 当前线程占用的CPU时间(纳秒)
	 */
	public static long getCurrentThreadCpuTime() {
		return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
	}

	/**
	 * 系统CPU使用率(百分比)，取不到时为负数
	 */
	public static Double getCpuUsage() {
		// getCpuLoad is a fraction, so 0.25 becomes 25.0.
		return ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class).getCpuLoad() * 100.0;
	}

	/**
	 * 各磁盘根目录的空闲空间，如"/:1024"
	 * 
	 * @param unit
	 *            单位：'k'、'm'、'g'，其他为字节
	 */
	public static String getFreeSpace(char unit) {
		// Units are binary: 'm' divides by 1048576, so a root with 5368709120 free bytes prints as
		// 5120. The long division truncates, so less than one unit prints 0. The letters are
		// case-sensitive, so 'M' gives bytes.
		long divisor = unit == 'k' ? 1024L : unit == 'm' ? 1024L * 1024 : unit == 'g' ? 1024L * 1024 * 1024 : 1L;
		StringBuilder space = new StringBuilder();
		// Roots are joined with ", ", for example "C:\:120, D:\:40". An empty roots array gives an
		// empty string.
		for (File root : File.listRoots()) {
			if (space.length() > 0) {
				space.append(", ");
			}
			space.append(root.getPath()).append(':').append(root.getFreeSpace() / divisor);
		}
		return space.toString();
	}
}
