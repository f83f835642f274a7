/*
 * Exposes the persistence layer's global settings as getter and setter pairs. These cover the
 * default datasource name, fetch size and row limit, the filter manager, the switches for cached
 * row sets, query cache, memory cache, quick close and transactional cache, the field count
 * warning threshold, and the batch flag. Most pairs have a like-named key in
 * ISwordPersistenceConstant. The batch mode is held here as a boolean rather than an
 * ExecuteBatchMode.
 */
package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.persistence.database.handler.ISwordPersistenceFilterManager;

/**
 * 持久层配置
 * 
 *
 */
public interface ISwordPersistenceInfo
{

   //数据源配置
   public String getDefaultDsName();
   public void setDefaultDsName(String defaultDsName);
   public int getDefaultFetchSize();
   public void setDefaultFetchSize(int defaultFetchSize);
   public ISwordPersistenceFilterManager getFilterManager();
   public void setFilterManager(ISwordPersistenceFilterManager filterManager);
   
   public boolean isUseCachedRowSet();
   public void setUseCachedRowSet(boolean useCachedRowSet);
   public boolean isUseQueryCache();
   public void setUseQueryCache(boolean useQueryCache);
   public boolean isUseMemoryCache();
   public void setUseMemoryCache(boolean useMemoryCache);
   public boolean isQuickClose();
   public void setQuickClose(boolean quickClose);
   public boolean isTransactionalCache();
   public void setTransactionalCache(boolean transactionalCache);
   public void setWarningMoreThanFieldCount(int warningMoreThanFieldCount);
   public int getWarningMoreThanFieldCount();
   public boolean isExecuteBatchForEach();
   public void setExecuteBatchForEach(boolean executeBatchForEach);
   public int getDefaultMaxRow();
   public void setDefaultMaxRow(int defaultMaxRow);
   
}
