package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * 实现指定数据池的数据加载操作。
 */
public interface ISwordCacheDataManager {
     
    /**
     * 设置本数据加载操作所在的缓存管理器
     * @param manager
     */
    public void setCacheManager(ISwordCacheManager manager);
    
    /**
     * 获取当前数据加载操作所在的缓存管理器
     * @return
     */
    public ISwordCacheManager getCacheManager();
    
    /**
     * 加载该管理器所管辖的全部缓存数据。
     * @param lazyload  是否懒加载，true时只注册缓存池，不加载数据
     * @param cacheManagerName  缓存管理器名称
     * @throws SwordBaseCheckedException
     */
    public void loadData(boolean lazyload,String cacheManagerName) throws SwordBaseCheckedException ;
    
    /**
     * 按缓存表配置信息装载一个缓存池
     * @param cacheTableInfo
     * @param lazyload
     * @throws SwordBaseCheckedException
     */
    public void loadSingleCacheData(Map<String,Object> cacheTableInfo,boolean lazyload)throws SwordBaseCheckedException;
    
    /**
    * 单独装载某一个缓存池
    * @param cachePoolName
    * @param isForce
    * @throws SwordBaseCheckedException
    */
    public void loadSingleCacheData(String cachePoolName,boolean isForce)throws SwordBaseCheckedException;
    
    /**
     * 是否允许刷新缓存数据
     * @return
     */
    public boolean canRefresh();
    
    /**
     * 刷新缓存数据（热部署）
     * @throws SwordBaseCheckedException
     */
    public void refreshKVCacheData() throws SwordBaseCheckedException;

}
