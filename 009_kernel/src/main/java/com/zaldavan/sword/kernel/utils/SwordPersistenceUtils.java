/*
 * Hands out the persistence service and the SQL manager held by the persistence manager, after a
 * shared check. In development mode the check refuses the call when the class at stack index 2
 * lies outside the com.zaldavan.sword package. In every mode it refuses calls while the
 * persistence manager reference is null.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.ISwordSQLManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

/**
 * 持久层组件辅助类，提供方便使用Sword的持久层功能的方法
 */
public class SwordPersistenceUtils {
        /**
         * 检查调用方及持久层组件是否已启动
         * 
         * @throws SwordBaseCheckedException
         */
        private static void checkComponentLoad()
                        throws SwordBaseCheckedException {
                if (SwordServerContext.isDevelopMode()) {
                        if (!Thread.currentThread().getStackTrace()[2].getClassName()
                                        .startsWith("com.zaldavan.sword")) {
                                throw new SwordBaseCheckedException("业务系统不允许直接调用此功能");
                        }
                }
                
                // This runs in every mode, so outside development mode only a missing persistence
                // manager stops the call.
                if (SwordComponentRef.persistenceManager == null) {
                        throw new SwordBaseCheckedException("持久层组件未启动，无法使用持久层功能");
                }
        }

        /**
         * 获取一个持久化服务的实例，该服务实现了持久层的CRUD操作
         * 
         * @return 持久化服务
         */
        public static IPersistenceService getPersistenceService()
                        throws SwordBaseCheckedException {
                // The check runs before the manager reference is dereferenced, so an unstarted
                // component gives a SwordBaseCheckedException.
                checkComponentLoad();
                return SwordComponentRef.persistenceManager
                                .getPersistenceService();
        }
        
        /**
         * 获取SQL语句管理器
         * 
         * @return SQL语句管理器
         */
        public static ISwordSQLManager getSQLManager() throws SwordBaseCheckedException {
                checkComponentLoad();
                return SwordComponentRef.persistenceManager.getSQLManager();
        }
}
