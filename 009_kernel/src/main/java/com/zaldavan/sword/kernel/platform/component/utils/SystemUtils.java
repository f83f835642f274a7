/*
 * Reads process and platform facts and performs a few process-wide actions. Most getters return a
 * JVM system property, or a Runtime or RuntimeMXBean value, directly. A property getter returns
 * null when the running JVM does not define that property. The host methods share getLocalHost to
 * wrap lookup failures, and runSystemCommand blocks until the child process exits.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 系统（操作系统及JVM）相关信息与操作
 */
public class SystemUtils {

	/**
	 * 当前JVM进程号，取自运行时名称"pid@host"，取不到时返回null
	 */
	public static String getPid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int index = name.indexOf('@');
		// For "12345@host" this returns "12345". A name without '@', or one starting with it,
		// yields null.
		return index > 0 ? name.substring(0, index) : null;
	}

	public static String getHostname() throws SwordBaseCheckedException {
		return getLocalHost().getHostName();
	}

	/**
	 * 本机IP地址
	 */
	public static String getLocalIP() throws SwordBaseCheckedException {
		return getLocalHost().getHostAddress();
	}

	private static InetAddress getLocalHost() throws SwordBaseCheckedException {
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException ex) {
			// Raised when the local host name cannot be resolved to an address.
			throw new SwordBaseCheckedException("获取本机地址时发生错误", ex);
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
		// Uses the List.toString form, for example "[-Xmx1g, -Dk=v]".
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

	public static int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * All memory figures are in bytes; maxMemory returns Long.MAX_VALUE when there is no limit.
	 */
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
	 * 执行系统命令并等待其结束
	 * 
	 * @param command
	 *            命令（以空白分隔参数）
	 * @param returnResult
	 *            是否返回命令的输出（标准输出与错误输出合并）；为false时丢弃输出并返回null
	 */
	public static String runSystemCommand(String command, boolean returnResult) throws SwordBaseCheckedException {
		// Splitting on runs of whitespace means quotes are not interpreted: "ls  -l /tmp" runs ls
		// with -l and /tmp, while an argument that contains spaces is split apart. Standard error
		// is merged into standard output.
		ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true);
		if (!returnResult) {
			// Discarding the output keeps the child from blocking on a full pipe that nobody
			// reads.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		try {
			Process process = builder.start();
			// The output is read to its end before waitFor, so the pipe keeps draining while the
			// command runs. The bytes are decoded with the platform default charset.
			String result = returnResult ? new String(process.getInputStream().readAllBytes()) : null;
			process.waitFor();
			return result;
		} catch (IOException | InterruptedException ex) {
			throw new SwordBaseCheckedException("执行系统命令" + command + "时发生错误", ex);
		}
	}

	/**
	 * 中断所有名称为threadName的线程
	 */
	public static void interruptThread(String threadName) {
		// getAllStackTraces lists only live threads. Every thread with exactly this name is
		// interrupted, and none is if no name matches.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) {
				thread.interrupt();
			}
		}
	}

	/**
	 * 立即停止服务器（退出JVM）
	 */
	public static void shutdownServerNow() {
		// Exits with status 0; shutdown hooks still run.
		System.exit(0);
	}
}
