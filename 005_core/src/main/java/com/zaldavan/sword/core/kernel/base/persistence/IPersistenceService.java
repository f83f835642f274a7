package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.persistence.dao.CriteriaDao;
import com.zaldavan.sword.core.kernel.base.persistence.dao.JpqlDao;
import com.zaldavan.sword.core.kernel.base.persistence.dao.NativeSqlDao;
import com.zaldavan.sword.core.kernel.base.persistence.dao.PersistObjectDao;

/**
 * 持久层操作服务接口
 *
 */
public interface IPersistenceService extends CriteriaDao,JpqlDao,NativeSqlDao,PersistObjectDao
{
   
   /**
    * 提交操作结果
    */
   void todoCommit();

   /**
    * 回滚操作结果
    */
   void todoRollback();

}
