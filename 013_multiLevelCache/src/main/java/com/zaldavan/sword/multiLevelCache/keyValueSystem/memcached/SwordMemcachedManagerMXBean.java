/*
 * Exposes monitoring and administration operations on one Memcached client for registration as an
 * MXBean. The constructor attaches a state listener that logs start, shutdown, connect and
 * disconnect events and prints exception stack traces. Pool names are read from the owning cache
 * manager, while namespace invalidation, server changes, stats and shutdown status go straight to
 * the client.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.memcached;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientStateListener;

/**
 * Memcached缓存服务器监控接口实现
 */
public class SwordMemcachedManagerMXBean
    implements ISwordMemcachedManagerMXBean
{

    private final SwordLogUtils log = SwordLogUtils.getLogger(SwordMemcachedManagerMXBean.class);

    private final SwordMemcachedCacheManager cacheManager;

    private final MemcachedClient client;

    public SwordMemcachedManagerMXBean(SwordMemcachedCacheManager cacheManager, MemcachedClient client)
    {
        this.cacheManager = cacheManager;
        this.client = client;
        // The listener is attached once, here, so lifecycle logging begins as soon as the bean is
        // created.
        this.client.addStateListener(new MemcachedClientStateListener()
        {
            @Override
            public void onStarted(MemcachedClient memcachedClient)
            {
                log.info(memcachedClient.getServersDescription() + " is started!");
            }

            @Override
            public void onShutDown(MemcachedClient memcachedClient)
            {
                log.info(memcachedClient.getServersDescription() + " is shutdown!");
            }

            @Override
            public void onConnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress)
            {
                log.info(memcachedClient.getServersDescription() + " is connected!");
            }

            @Override
            public void onDisconnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress)
            {
                log.info(memcachedClient.getServersDescription() + " is disconnected!");
            }

            @Override
            public void onException(MemcachedClient memcachedClient, Throwable throwable)
            {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public String getCacheManagerName()
    {
        return cacheManager.getName();
    }

    @Override
    public String getCachePoolNames()
    {
        Set<String> poolNames = cacheManager.getAllCachePool().keySet();
        // Returns null rather than an empty string when no pool is registered.
        if (poolNames == null || poolNames.isEmpty())
            return null;

        // Joins names with commas and then trims the trailing one, e.g. pools a and b give "a,b";
        // the capacity assumes about ten characters per name.
        StringBuilder str = new StringBuilder(10 * poolNames.size());
        for (String poolName : poolNames)
            str.append(poolName).append(",");

        // 删除最后一个","
        str.setLength(str.length() - 1);
        return str.toString();
    }

    @Override
    public void clearCache(String poolName) throws Exception
    {
        // Invalidates the namespace directly on the client, so the pool's local counters such as
        // rowCount and isLoaded stay unchanged.
        client.invalidateNamespace(poolName);
    }

    @Override
    public void addServer(String hostList) throws IOException
    {
        client.addServer(hostList);
    }

    @Override
    public void removeServer(String hostList)
    {
        client.removeServer(hostList);
    }

    @Override
    public String getStats() throws Exception
    {
        // Output lists each server as a dashed separator line, then host:port, then one key:value
        // line per stat.
        Map<InetSocketAddress, Map<String, String>> stats = client.getStats();
        StringBuilder msg = new StringBuilder();
        for (Map.Entry<InetSocketAddress, Map<String, String>> entry : stats.entrySet())
        {
            msg.append("-----------------------------------------------------------------------------------------------------\n");
            InetSocketAddress address = entry.getKey();
            msg.append(address.getHostName()).append(":").append(address.getPort()).append("\n");
            for (Map.Entry<String, String> item : entry.getValue().entrySet())
                msg.append(item.getKey()).append(":").append(item.getValue()).append("\n");
        }
        return msg.toString();
    }

    @Override
    public boolean isShutdown()
    {
        return client.isShutdown();
    }
}
