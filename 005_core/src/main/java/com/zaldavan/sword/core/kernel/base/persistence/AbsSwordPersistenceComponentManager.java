package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;

/**
 * 持久层抽象组件管理器
 * 
 *
 */
public abstract class AbsSwordPersistenceComponentManager extends AbsSwordComponentManager implements
      ISwordPersistenceMXBean
{
   /**
    * 获取指定持久层数据源的持久层服务
    * @param dsName 数据源名称
    * @return 指定数据源的持久层服务
    */
   public abstract IPersistenceService getPersistenceService(String dsName);
}
