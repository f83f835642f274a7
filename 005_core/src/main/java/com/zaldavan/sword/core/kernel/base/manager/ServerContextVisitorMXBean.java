/*
 * Read-only accessors that expose runtime details of this server, such as start time, host,
 * process id, rack and cluster.
 */
package com.zaldavan.sword.core.kernel.base.manager;

/**
 * 提供获取服务器上下文参数的访问接口
 *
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
