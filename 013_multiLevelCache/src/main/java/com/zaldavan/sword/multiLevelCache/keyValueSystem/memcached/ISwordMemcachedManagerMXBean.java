package com.zaldavan.sword.multiLevelCache.keyValueSystem.memcached;

import java.io.IOException;

/**
 * Memcached缓存服务器监控接口
 */
public interface ISwordMemcachedManagerMXBean {

    /**
     * 获取缓存名称
     * 
     * @return 缓存名称
     */
    public String getCacheManagerName();

    /**
     * 获取缓存中的所有缓存池的名字，以逗号分割
     * 
     * @return 所有缓存池的名字
     */
    public String getCachePoolNames();

    /**
     * 清除特定缓存池的缓存内容
     * 
     * @param poolName 被清除的缓存池的名字
     * @throws Exception 清除异常
     */
    public void clearCache(String poolName) throws Exception;

    /**
     * 添加服务端
     * 
     * @param hostList 主机列表
     * @throws IOException 异常
     */
    public void addServer(String hostList) throws IOException;

    /**
     * 删除服务端
     * 
     * @param hostList 主机列表
     */
    public void removeServer(String hostList);

    /**
     * 获取所有服务器的统计
     * 
     * @return 统计信息
     * @throws Exception 异常
     */
    public String getStats() throws Exception;

    /**
     * 是否已经停止
     * 
     * @return 客户端是否已停止
     */
    public boolean isShutdown();
}
