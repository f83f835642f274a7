/*
 * Static helpers behind the reloadSQL and reloadException console commands; each checks that its
 * component reference is set before asking that component to reload, and throws
 * SwordBaseCheckedException when it is not.
 */
package com.zaldavan.sword.manger.utils;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

/**
 * 配置文件重载工具类
 */
public class ConfigReloadUtils {

    /**
     * SQL配置文件重装载
     *
     * @throws SwordBaseCheckedException 持久层组件没有加载时抛出
     */
    public static void reloadSQL() throws SwordBaseCheckedException {

        // The null check runs first, so the cast and the isRunning call happen only when the
        // persistence manager exists; a manager that is present but not running is rejected too.
        if(SwordComponentRef.persistenceManager == null || !((AbsSwordComponentManager)SwordComponentRef.persistenceManager).isRunning()) {
            throw new SwordBaseCheckedException("持久层组件没有加载，无法进行SQL配置文件重新加载");
        }

        SwordComponentRef.persistenceManager.getSQLManager().loadSQLConfig();
    }

    /**
     * 异常文件重新装载
     *
     * @throws SwordBaseCheckedException
     */
    public static void reloadException() throws SwordBaseCheckedException {
        // Only a missing reference is checked here; the reload call goes through the common
        // component manager type.
        if(SwordComponentRef.exceptionManager == null) {
            throw new SwordBaseCheckedException("异常管理组件没有加载，无法进行异常配置文件重装加载");
        }
        ((AbsSwordComponentManager) (Object) SwordComponentRef.exceptionManager).reload();

    }

}
