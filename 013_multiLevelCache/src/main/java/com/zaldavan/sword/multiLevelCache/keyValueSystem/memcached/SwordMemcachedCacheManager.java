/*
 * Builds and runs a key-value cache manager backed by xmemcached. The constructor prepares the
 * pool map, the query object and, when a class name is given, a data manager created by
 * reflection. start reads a configuration map, tunes a MemcachedClientBuilder, builds one shared
 * client and registers a monitoring MXBean for it. Pools created after that hold the shared client
 * and are kept in cachePoolManager by pool name. stop shuts down the shared client, or, when none
 * exists, the client held by each registered pool.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.memcached;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheDataManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.multiLevelCache.AbsSwordCacheManager;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordKVCacheQuery;
import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.auth.AuthInfo;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.command.TextCommandFactory;
import net.rubyeye.xmemcached.impl.ElectionMemcachedSessionLocator;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.transcoders.CompressionMode;
import net.rubyeye.xmemcached.transcoders.Transcoder;
import net.rubyeye.xmemcached.utils.AddrUtil;

/**
 * 基于Memcached的缓存实现
 */
public class SwordMemcachedCacheManager
    extends AbsSwordCacheManager
{

    /**
     * 日志
     */
    private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordMemcachedCacheManager.class);

    /**
     * 缓存客户端构建器
     */
    private MemcachedClientBuilder builder;

    /**
     * Shared client built in start and handed to every pool created afterwards; it stays null
     * until start has built it.
     */
    private MemcachedClient client;

    /**
     * Retry count read from the maxTries entry in start (10 when absent or empty) and passed to
     * each pool's constructor.
     */
    private int maxTries = 0;

    public SwordMemcachedCacheManager(String name, String memo, String nextCache, String dataManagerClass,
            Boolean generateJSON, String dataSource, Integer timeOut) throws SwordBaseCheckedException
    {
        super(name, memo, nextCache, dataManagerClass, generateJSON, dataSource, timeOut);
        // Initialization of the inherited pool map, query object and data manager runs under a
        // class-wide lock, so managers are constructed one at a time.
        synchronized (SwordMemcachedCacheManager.class)
        {
            cachePoolManager = new HashMap<String, ISwordCachePool>();
            cacheQuery = new SwordKVCacheQuery(this);
            if (dataManagerClass != null)
            {// 初始化数据管理器
                try
                {
                    // The named class must have a public no-argument constructor and implement
                    // ISwordCacheDataManager; any failure, including a bad cast, is wrapped as
                    // MS-00013.
                    dataManager = (ISwordCacheDataManager) Class.forName(dataManagerClass).newInstance();
                    dataManager.setCacheManager(this);
                }
                catch (Exception ex)
                {
                    throw new SwordBaseCheckedException("MS-00013:创建Memcached数据管理器" + dataManagerClass + "实例时发生错误", ex);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException
    {
        // The servers entry is parsed into the address map the builder connects to, e.g.
        // "host1:11211 host2:11211" gives two servers.
        builder = new XMemcachedClientBuilder(AddrUtil.getAddressMap(cacheInfo.get("servers")));

        // 授权验证设置
        String user = cacheInfo.get("user");
        String password = cacheInfo.get("password");
        // Authentication is configured only when both user and password are non-empty; the same
        // credentials are added for every server.
        if (user != null && !user.equals("") && password != null && !password.equals(""))
        {
            // Splits on runs of spaces or on commas, so each token is one host:port address that
            // gets its own AuthInfo.
            String[] servers = cacheInfo.get("servers").split(" +|,");
            for (String server : servers)
            {
                builder.addAuthInfo(AddrUtil.getOneAddress(server), AuthInfo.typical(user, password));
            }
        }

        // 协议设置
        String protocol = cacheInfo.get("protocol");
        if (protocol != null && !"".equals(protocol))
        {
            // Case-insensitive match; any other value leaves the builder's default command factory
            // in place.
            if (protocol.equalsIgnoreCase("Binary"))
            {
                builder.setCommandFactory(new BinaryCommandFactory());
            }
            else if (protocol.equalsIgnoreCase("Text"))
            {
                builder.setCommandFactory(new TextCommandFactory());
            }
        }

        // 节点定位模式设置
        String sessionLocatorMode = cacheInfo.get("sessionLocatorMode");
        if (sessionLocatorMode != null)
        {
            // Only "Election" and "Ketama" are recognized, case-insensitively; other values keep
            // the builder's default locator.
            if (sessionLocatorMode.equalsIgnoreCase("Election"))
                builder.setSessionLocator(new ElectionMemcachedSessionLocator());
            else if (sessionLocatorMode.equalsIgnoreCase("Ketama"))
                builder.setSessionLocator(new KetamaMemcachedSessionLocator());
        }

        // 失败后的尝试的次数
        String maxTriesCount = cacheInfo.get("maxTries");
        if (maxTriesCount != null && !maxTriesCount.equals(""))
        {
            // Integer.parseInt throws NumberFormatException on non-numeric text; this step is
            // outside the try, so that exception is not wrapped.
            this.maxTries = Integer.parseInt(maxTriesCount);
        }
        else
            maxTries = 10;

        // 是否对传输的数据进行压缩
        String compressMode = cacheInfo.get("compressMode");
        if (compressMode != null && !"".equals(compressMode))
        {
            Transcoder<Object> transcoder = (Transcoder<Object>) builder.getTranscoder();
            if (transcoder != null)
            {
                // The value must match a CompressionMode constant name exactly, otherwise valueOf
                // throws IllegalArgumentException.
                transcoder.setCompressionMode(CompressionMode.valueOf(compressMode));
                builder.setTranscoder(transcoder);
            }
        }

        // 是否立即释放失效的会话
        builder.setEnableHealSession(Boolean.parseBoolean(cacheInfo.get("healSession")));

        // 会话闲置超时间隔
        String sessionIdleTimeout = cacheInfo.get("sessionIdleTimeout");
        if (sessionIdleTimeout != null && !"".equals(sessionIdleTimeout))
        {
            // The configured value is in seconds and the builder takes milliseconds, e.g. "30"
            // becomes 30000.
            builder.getConfiguration().setSessionIdleTimeout(Integer.parseInt(sessionIdleTimeout) * 1000);
        }

        // 故障切换
        builder.setFailureMode(Boolean.parseBoolean(cacheInfo.get("autoFailover")));

        // 异步批量请求每组的最大操作数
        String maxQueuedNoReplyOperations = cacheInfo.get("maxQueuedNoReplyOperations");
        if (maxQueuedNoReplyOperations != null && !maxQueuedNoReplyOperations.equals(""))
        {
            builder.setMaxQueuedNoReplyOperations(Integer.parseInt(maxQueuedNoReplyOperations));
        }

        // 连接池大小
        String poolSize = cacheInfo.get("poolSize");
        if (poolSize != null && !poolSize.equals(""))
        {
            builder.setConnectionPoolSize(Integer.parseInt(poolSize));
        }

        // Socket receive and send buffers are fixed at 320 * 1024 = 327680 bytes each.
        builder.setSocketOption(StandardSocketOption.SO_RCVBUF, 320 * 1024);
        builder.setSocketOption(StandardSocketOption.SO_SNDBUF, 320 * 1024);
        builder.setSocketOption(StandardSocketOption.TCP_NODELAY, false);

        try
        {
            client = builder.build();

            // 合并多个请求合起来发送的上限阈值设置
            String mergeFactor = cacheInfo.get("mergeFactor");
            if (mergeFactor != null && !"".equals(mergeFactor))
            {
                // mergeFactor, opTimeout and optimizeMergeBuffer are set on the built client, not
                // the builder, so they take effect only once build has succeeded.
                client.setMergeFactor(Integer.parseInt(mergeFactor));
            }

            // 网络操作超时设置
            String opTimeout = cacheInfo.get("opTimeout");
            if (opTimeout != null && !"".equals(opTimeout))
            {
                client.setOpTimeout(Integer.parseInt(opTimeout));
            }

            // NIO读实现优化
            String optimizeMergeBuffer = cacheInfo.get("optimizeMergeBuffer");
            if (optimizeMergeBuffer != null && !"".equals(optimizeMergeBuffer))
            {
                client.setOptimizeMergeBuffer(Boolean.parseBoolean(optimizeMergeBuffer));
            }

            // 本地是否对命名空间NameSpace进行缓存：xmemcached的任何版本都没有setUseNSCache开关，
            // useNSCache配置项不起作用
        }
        catch (Exception ex)
        {
            throw new SwordBaseCheckedException("MS-00014:生成Memcached缓存客户端实例的时候发生错误", ex);
        }

        // The MXBean gets the live client and this manager, so monitoring calls act on the same
        // connection the pools use.
        SwordPlatformMXBeanManager.registerMBean(null, "MemcachedServer", getName(), new SwordMemcachedManagerMXBean(
                this, client));

        log.info(getName() + "缓存已启动");
    }

    @Override
    public void stop() throws SwordBaseCheckedException
    {
        if (client != null)
        {
            try
            {
                client.shutdown();
            }
            catch (IOException ex)
            {
                throw new SwordBaseCheckedException("MS-00015:停止Memcached缓存组件" + getName() + "时发生异常", ex);
            }
        }
        else
        {
            // With no shared client, pools hold clients of their own from createCachePoolObject; a
            // failure on one pool is logged and the loop continues with the rest.
            for (String poolName : cachePoolManager.keySet())
            {
                try
                {
                    ISwordCachePool cachePool = cachePoolManager.get(poolName);
                    ((MemcachedClient) cachePool.getCache()).shutdown();
                }
                catch (IOException ex)
                {
                    log.error("停止缓存" + getName() + "中" + poolName + "缓存池的客户端时发生异常", ex);
                }
            }
        }
        log.info(getName() + "缓存已停止");
    }

    public ISwordCacheManager.CacheManagerType getManagerType()
    {
        return ISwordCacheManager.CacheManagerType.KEY_VALUE;
    }

    @Override
    public ISwordCachePool registerPool(String poolName, String version, int initialCapacity, int exp, boolean canRefreshOnline)
        throws SwordBaseCheckedException
    {
        // Creates the pool object and stores it under its name; a second pool with the same name
        // replaces the earlier map entry.
        return registerPool(createCachePoolObject(poolName, version, initialCapacity, exp, canRefreshOnline));
    }

    @Override
    public ISwordCachePool registerPool(ISwordCachePool cachePool) throws SwordBaseCheckedException
    {
        cachePoolManager.put(cachePool.getPoolName(), cachePool);
        return cachePool;
    }

    @Override
    public ISwordCachePool createCachePoolObject(String poolName, String version, int initialCapacity, int timeout,
            boolean canRefreshOnline) throws SwordBaseCheckedException
    {
        // Reuses the shared client when start has built one; otherwise a separate client is built
        // from the builder that start configured.
        MemcachedClient tempClient = client;
        if (tempClient == null)
        {
            try
            {
                tempClient = builder.build();
            }
            catch (Exception ex)
            {
                throw new SwordBaseCheckedException("MS-00014:生成Memcached缓存客户端实例的时候发生错误", ex);
            }
        }

        return new SwordMemcachedCachePool(getName(), poolName, version, 0, timeout, maxTries, tempClient,
                canRefreshOnline);
    }

    @Override
    public void unRegisterPool(String poolName) throws SwordBaseCheckedException
    {
        // Removes the pool from the map and destroys it, which shuts down the client that pool
        // holds.
        cachePoolManager.remove(poolName).destroy();
    }

}
