/*
 * Provides static store, lookup, removal and clearing of cache entries by delegating to the
 * default manager of the shared multi-level cache master held in SwordComponentRef. When a call
 * passes no pool name, it uses the caller's module name, so each module keeps its own pool unless
 * one is named. The put and get paths check the component and thread first, and turn any failure
 * into a logged error and a false or null result. The two reporting methods walk the chain of
 * managers that starts at the default manager.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheMasterManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.SwordModuleName;
import com.zaldavan.sword.utils.SwordIF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwordCacheUtils {
    private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordCacheUtils.class);

    /**
     * Passed as the expiry by the overloads that take none; both put(key, kv) and getWithCallBack
     * store with this value.
     */
    private static final int DEFAULT_EXPIRE = 0;

    private final static String DEFAULT_POOLNAME = "defaultPoolName";

    /**
     * Only logs when the master manager is absent and does not throw, so a missing component shows
     * up as a later failure at getDefaultManager, which the catch blocks in put and get absorb.
     */
    private static void checkComponentLoad() throws SwordBaseCheckedException {
        if(SwordComponentRef.cacheMasterManager == null ) {
            logger.error("MC-00004:多级缓存管理器未启动，请修改配置启动该组件");
        }

        // Runs on every put and get, so an interrupted thread fails the operation before the cache
        // is touched.
        SystemUtils.checkThreadIsInterrupted();
    }

    /**
     * 存储数据到缓存
     *
     * @param key ：键值
     * @param kv：数据
     * @return 成功与否
     */
    public static boolean put(Object key, Object kv){
        return put(null,key, kv, DEFAULT_EXPIRE);
    }

    /**
     * 存储数据到缓存
     *
     * @param key     ：键值
     * @param kv      ：数据
     * @param expired ：过期时间
     * @return 成功与否
     */
    public static boolean put(Object key, Object kv, int expired){
        return put(null,key,kv,expired);
    }

    /**
     * 存储数据到缓存支持KV
     * @param poolName 存储池名称，为空时按调用模块名生成
     * @param key 键值
     * @param val 数据
     * @param expired 过期时间
     * @return 成功与否
     */
    public static boolean put(String poolName,Object key, Object val, int expired){
        boolean isSuccess = false;
        // This check sits outside the try, so a null key reaches the caller as an unchecked
        // exception instead of being logged and turned into false.
        if(SwordIF.isNull(key)){
            throw new SwordUnCheckedException(2000010237);
        }
        try {
            checkComponentLoad();
            if(poolName==null){
                poolName = SwordModuleName.getCallerModuleName();
            }
            ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getDefaultManager();
            // The result stays false unless the manager returns true here, so any exception before
            // or during this call yields false.
            isSuccess = cacheManager.putToKV(poolName,key,val,expired,true);

        }catch (Throwable t){
            // Catches Throwable, so even errors are wrapped with code 2000070006, logged with
            // pool, key and value, and never propagate.
            SwordBaseCheckedException ex = new SwordBaseCheckedException(2000070006, t);
            logger.error("缓存组件存储数据发生错误，系统继续运行，poolName:"+poolName+",keys:"+key+",value:"+val, ex);
        }
        return isSuccess;

    }

    /**
     * 从缓存获取数据，未命中时调用服务获取并存入缓存
     *
     * @param key ：键值
     * @return 缓存值
     */
    public static <T> T getWithCallBack(Object key,String serviceName,Class<T> returnType){
        T value = get(key,returnType);
        // The lock, keyed by caller module name and key text, is only tried on a miss; if it is
        // not acquired, the method returns null instead of waiting.
        if(value ==null&& SwordLockUtils.tryLock(SwordModuleName.getCallerModuleName(),key.toString())){
            // Reads again after taking the lock, because another thread may have filled the entry
            // between the first read and the lock.
            value = get(key,returnType);
            if(value==null){
                try {
                    // The service is called with null arguments, and its result is cast unchecked
                    // to T, so a mismatched type surfaces only where the value is used.
                    value = (T) SwordServiceUtils.callService(serviceName,null);
                    if(value!=null){
                        // Only non-null results are cached, with the default expiry and the
                        // default pool; a checked service failure is printed and null is returned.
                        put(key,value);
                    }
                } catch (SwordBaseCheckedException e) {
                    e.printStackTrace();
                }
            }

        }
        return value;
    }

    /**
     * 从缓存获取数据
     *
     * @param key ：键值
     * @return 缓存值
     */
    public static <T> T get(Object key,Class<T> returnType){

        return get(null,key,returnType);
    }

    /**
     * 从缓存获取数据
     *
     * @param poolName ：存储池名称
     * @param key   ：键值
     * @return 缓存数据
     */
    public static <T> T get(String poolName,Object key,Class<T> returnType){
        // A null key is treated as a miss and returns null without touching the cache or logging.
        if(SwordIF.isNull(key)){
            return null;
        }
        T value = null;
        try{
            checkComponentLoad();
            ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getDefaultManager();

            if(poolName==null){
                poolName = SwordModuleName.getCallerModuleName();
                logger.debug("未设置poolName,按照默认规则生成poolName : "+poolName);
            }
            value = cacheManager.getFromKV(poolName,key,returnType,true);
        }catch (Throwable t){
            SwordBaseCheckedException ex = new SwordBaseCheckedException(2000070007, t);
            logger.error("缓存组件获取数据发生错误，系统继续运行，poolName:"+poolName+",keys:"+key, ex);
        }
        // Null means either a miss or a logged failure; callers cannot tell the two apart.
        return value;
    }


    public static boolean remove(Object key){

        return  remove(null,key);
    }

    public static boolean remove(String poolName,Object key ){
        boolean isSuccess = true;
        // A null key counts as a successful removal and returns true.
        if(SwordIF.isNull(key)){
            return isSuccess ;
        }
        // Unlike put and get, neither remove nor clear checks the component or catches exceptions,
        // so failures from the manager reach the caller.
        ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getDefaultManager();
        if(poolName==null){
            poolName = SwordModuleName.getCallerModuleName();
            logger.debug("未设置poolName,按照默认规则生成poolName : "+poolName);
        }
        isSuccess = cacheManager.remove(poolName,key);
        return  isSuccess;
    }

    public static boolean clear(String poolName){
        boolean isSuccess = false;
            String pool = poolName;
            if(pool==null){
                pool = SwordModuleName.getCallerModuleName();
            }
            ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getDefaultManager();
            // Clears the whole pool; with a null name that is the calling module's pool.
            isSuccess = cacheManager.clearPool(pool);

        return isSuccess;
    }

    /**
     * Gives the pool name the other methods would use when none is passed, as resolved from the
     * current caller.
     */
    public static String getDefaultPoolName(){
        return SwordModuleName.getCallerModuleName();
    }

    /**
     * 获取全部管理器配置，配置是一个列表结构
     * 例如有两个管理器:  a -> b
     * 则返回 [ [a的config的列表], [b的config的列表] ]
     * @return 各管理器的配置列表，主管理器未启动时为null
     */
    public static List<List<ConfigItem>> getManagersConfig(){

        List<List<ConfigItem>> managersConfig = new ArrayList<List<ConfigItem>>();
        ISwordCacheMasterManager cacheMasterManager = SwordComponentRef.cacheMasterManager;
        // Returns null rather than an empty list here; an empty list instead means the master
        // exists but has no default manager.
        if (cacheMasterManager == null) {
            logger.error("获取所有缓存管理器的配置参数失败：缓存主管理器未启动");
            return null;
        }
        ISwordCacheManager cacheManager = cacheMasterManager.getDefaultManager();
        // Follows getNextCacheManager until it returns null, adding one entry per manager in chain
        // order; for a chain a -> b the list gets two entries, a's first.
        while ( cacheManager != null) {
            List<ConfigItem> config = cacheManager.getConfig() ;//当前管理器的配置，是一个列表结构
            managersConfig.add(config);
            cacheManager = cacheManager.getNextCacheManager();
        }
        logger.info("返回{}个缓存管理器的配置", managersConfig.size());
        return managersConfig;
    }

    /**
     * Mirrors getManagersConfig, but each list element is one manager's status map, in chain
     * order, and null is returned when the master manager is absent.
     */
    public static List<Map<String, List<ConfigItem>>> getManagersStatus() {
        List<Map<String, List<ConfigItem>>> managersStatus = new ArrayList<Map<String, List<ConfigItem>>>();
        ISwordCacheMasterManager cacheMasterManager = SwordComponentRef.cacheMasterManager;
        if (cacheMasterManager == null) {
            logger.error("获取所有缓存管理器的状态失败：缓存主管理器未启动");
            return null;
        }
        ISwordCacheManager cacheManager = cacheMasterManager.getDefaultManager();
        while ( cacheManager != null) {
            Map<String,List<ConfigItem>> status = cacheManager.getStatus() ;
            managersStatus.add(status);
            cacheManager = cacheManager.getNextCacheManager();
        }
        logger.info("返回{}个缓存管理器的状态", managersStatus.size());
        return managersStatus;
    }
}
