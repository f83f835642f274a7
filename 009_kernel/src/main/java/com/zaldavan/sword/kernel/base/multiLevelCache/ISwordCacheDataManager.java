package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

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
     * 加载该管理器所管辖的全部或部分缓存数据。
     * @param infinite  是否忽略加载次数的限制，true为超过加载次数也继续加载
     * @param poolName  请求由于某个数据池操作引发的数据加载，null表示没有指定。
     * @param params  为支持RDBMS池的带参数查询API。
     * @throws SwordBaseCheckedException
     */
    public void loadData(boolean infinite,String poolName,String ...params) throws SwordBaseCheckedException ;
    
    /**
    * 单独装载某一个缓存池
    * @param cachePoolName
    * @param isForce
    * @throws SwordBaseCheckedException
    */
    public void loadSingleCacheData(String cachePoolName,boolean isForce)throws SwordBaseCheckedException;

}
