/*
 * Stores and reads one named cache pool's entries on a Memcached client. Each operation branches
 * on the inherited sharedCached flag: when set, keys go to the server as-is; otherwise the call
 * runs inside client.withNamespace(poolName, ...), so keys are scoped to this pool. Writes use
 * no-reply commands, and the inherited counters version, isLoaded and rowCount are updated locally
 * after each call rather than read back from the server. clearCache invalidates the pool's
 * namespace and is refused for shared pools.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.memcached;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordCachePool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientCallable;
import net.rubyeye.xmemcached.exception.MemcachedException;

/**
 * 基于Memcached缓存池
 * 
 */
public class SwordMemcachedCachePool
    extends SwordCachePool
{

    private static final long serialVersionUID = -5719125499957933373L;

    /**
     * Client passed in by the manager; it may be shared by several pools, and destroy shuts it
     * down.
     */
    private final MemcachedClient client;

    /**
     * 构造函数
     */
    public SwordMemcachedCachePool(String cacheManager, String poolName, int initialCapacity,
            int timeout, int maxTries, MemcachedClient client, boolean canRefreshOnLine)
    {
        super(cacheManager, poolName, initialCapacity, timeout, canRefreshOnLine);
        this.client = client;
    }

    /**
     * 构造函数
     */
    public SwordMemcachedCachePool(String cacheManager, String poolName, String version, int initialCapacity,
            int timeout, int maxTries, MemcachedClient client, boolean canRefreshOnLine)
    {
        // Delegates to the other constructor, then records the initial data version, which later
        // writes overwrite.
        this(cacheManager, poolName, initialCapacity, timeout, maxTries, client, canRefreshOnLine);
        this.version = version;
    }

    @Override
    public void put(final Object key, final Object obj, String version, final int exp) throws SwordBaseCheckedException
    {
        hit();
        try
        {
            if (sharedCached)
            {
                // setWithNoReply sends without waiting for a server answer, so a rejected store is
                // not reported here; only client-side errors reach the catch.
                client.setWithNoReply(String.valueOf(key), exp, obj);
            }
            else
            {
                client.withNamespace(poolName, new MemcachedClientCallable<Void>()
                {
                    @Override
                    public Void call(MemcachedClient client) throws MemcachedException, InterruptedException,
                            TimeoutException
                    {
                        client.setWithNoReply(String.valueOf(key), exp, obj);
                        return null;
                    }
                });
            }
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("向Memcache缓存中写入数据时发生异常", ex);
        }
        // Local state changes only after the send succeeds; rowCount grows by one even when the
        // key already existed.
        this.version = version;
        isLoaded = true;
        rowCount.addAndGet(1);
    }

    @Override
    public void puts(Map<Object, Object> data, String version, final int exp) throws SwordBaseCheckedException
    {
        hit();

        try
        {
            if (sharedCached)
            {
                for (Map.Entry<Object, Object> entry : data.entrySet())
                    client.setWithNoReply(String.valueOf(entry.getKey()), exp, entry.getValue());
            }
            else
            {
                client.withNamespace(poolName, new MemcachedClientCallable<Void>()
                {
                    @Override
                    public Void call(MemcachedClient client) throws MemcachedException, InterruptedException,
                            TimeoutException
                    {
                        // The whole batch runs inside one withNamespace call, so every key lands
                        // in the same pool namespace.
                        for (Map.Entry<Object, Object> entry : data.entrySet())
                            client.setWithNoReply(String.valueOf(entry.getKey()), exp, entry.getValue());
                        return null;
                    }
                });
            }

        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("向Memcache缓存中写入数据时发生异常", ex);
        }
        this.version = version;
        isLoaded = true;
        // Adds the map size to rowCount, e.g. a map of 5 entries adds 5, whether or not some keys
        // were already stored.
        rowCount.addAndGet(data.size());
    }

    @Override
    public void updateAllData(Object datas, String stringData, String version) throws SwordBaseCheckedException
    {
        hit();

        final Map<Object, Object> datas2 = (Map<Object, Object>) datas;
        // Invalidates the old namespace before writing, which means a shared pool fails here,
        // because clearCache refuses shared pools.
        clearCache(false);// 先清空历史数据
        try
        {
            for (final Map.Entry<Object, Object> entry : datas2.entrySet())
            {
                if (sharedCached)
                    client.setWithNoReply(String.valueOf(entry.getKey()), 0, entry.getValue());
                else
                {
                    client.withNamespace(poolName, new MemcachedClientCallable<Void>()
                    {
                        @Override
                        public Void call(MemcachedClient client) throws MemcachedException, InterruptedException,
                                TimeoutException
                        {
                            client.setWithNoReply(String.valueOf(entry.getKey()), 0, entry.getValue());
                            return null;
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("向Memcache缓存中写入数据时发生异常", ex);
        }
        this.stringData = stringData;
        this.version = version;
        isLoaded = true;
        // rowCount is set, not added to, since the old data was cleared first.
        rowCount.set(datas2.size());
    }

    @Override
    protected Object getOne(SwordHashKey key, int timeout) throws SwordBaseCheckedException
    {
        try
        {
            Object row = null;
            if (sharedCached)
                row = client.get(key.toString(), timeout);
            else
            {
                row = client.withNamespace(poolName, new MemcachedClientCallable<Object>()
                {
                    @Override
                    public Object call(MemcachedClient client) throws MemcachedException, InterruptedException,
                            TimeoutException
                    {
                        return client.get(key.toString(), timeout);
                    }
                });
            }
            return row;
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("从Memcache缓存中读取数据时发生异常", ex);
        }
    }

    @Override
    public Map<?, ?> get(List<SwordHashKey> keys, final int timeout) throws SwordBaseCheckedException
    {
        // lKeys keeps the order of keys, so index i in both lists refers to the same entry when
        // results are matched back.
        final List<String> lKeys = new ArrayList<String>(keys.size());
        for (SwordHashKey key : keys)
            lKeys.add(key.toString());
        try
        {
            Map<String, Object> rows = null;
            if (sharedCached)
                rows = client.get(lKeys, timeout);
            else
            {
                rows = client.withNamespace(poolName, new MemcachedClientCallable<Map<String, Object>>()
                {
                    @Override
                    public Map<String, Object> call(MemcachedClient client) throws MemcachedException,
                            InterruptedException, TimeoutException
                    {
                        return (Map<String, Object>) client.get(lKeys, timeout);
                    }
                });
            }

            // Result map is keyed by each SwordHashKey's keys() array; arrays compare by identity,
            // so lookups need the same array instance. Keys missing on the server map to null.
            Map<Object[], Object> values = new HashMap<Object[], Object>();
            for (int i = 0; i < keys.size(); i++)
                values.put(keys.get(i).keys(), rows.get(lKeys.get(i)));
            return values;
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("从Memcache缓存中读取数据时发生异常", ex);
        }
    }

    @Override
    protected Collection<Object> getAll() throws SwordBaseCheckedException
    {
        return null;
    }

    @Override
    public Object remove(Object key, boolean reply, final int timeout) throws SwordBaseCheckedException
    {
        hit();
        try
        {
            final String k = String.valueOf(key);
            Object value = null;
            if (sharedCached)
            {
                // With reply, delete waits up to timeout and returns the server's Boolean result;
                // without it, value stays null.
                if (reply)
                    value = client.delete(k, timeout);
                else
                    client.deleteWithNoReply(k);
            }
            else
            {
                value = client.withNamespace(poolName, new MemcachedClientCallable<Object>()
                {
                    @Override
                    public Object call(MemcachedClient client) throws MemcachedException, InterruptedException,
                            TimeoutException
                    {
                        if (reply)
                            return client.delete(k, timeout);
                        else
                        {
                            client.deleteWithNoReply(k);
                            return null;
                        }
                    }
                });
            }
            // rowCount drops by one after every call that does not throw, whether or not the key
            // existed.
            rowCount.addAndGet(-1);
            return value;
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("从Memcache缓存中读取数据时发生异常", ex);
        }
    }

    @Override
    public void clearCache(boolean unLock) throws SwordBaseCheckedException
    {
        try
        {
            if (sharedCached)
                throw new SwordBaseCheckedException("共享缓存不允许清空");

            // Invalidating the namespace makes every key stored under poolName unreachable without
            // deleting items one by one; the parent then resets its local state.
            client.invalidateNamespace(poolName);
            super.clearCache(unLock);
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("清楚Memcache缓存中" + poolName + "的数据时发生异常", ex);
        }
    }

    @Override
    public MemcachedClient getCache()
    {
        return client;
    }

    @Override
    public void destroy() throws SwordBaseCheckedException
    {
        try
        {
            client.shutdown();
        }
        catch (IOException ex)
        {
            throw new SwordBaseCheckedException("停止缓存客户端时发生错误", ex);
        }
    }
}
