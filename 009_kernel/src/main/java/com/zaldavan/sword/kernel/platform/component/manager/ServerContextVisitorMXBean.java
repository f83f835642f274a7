/*
 * Read-only getters that a JMX MXBean interface exposes as attributes: server start time,
 * hostname, process id, names, server type, rack, cluster and running mode.
 */
package com.zaldavan.sword.kernel.platform.component.manager;

/**
 * 外部JMX监控确定接口
 */
public interface ServerContextVisitorMXBean {

	public String getServerStartTime();

	public String getHostname();

	public int getPid();

	public String getServerName();

	public String getNoeName();

	public String getServerType();

	public String getRackID();

	public String getClusterName();

	public String getServerRunningMode();
}
