/*
 * Component manager whose start registers a new JvmUtils instance with the platform management
 * bean manager under the name "JvmManager", so its JVM tools can be reached through that bean;
 * stop and reload do nothing.
 */
package com.zaldavan.sword.manger;

import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.manger.utils.JvmUtils;

import java.util.Map;

@ComponentManager
public class SwordManagerComponentManager extends AbsSwordComponentManager {

    public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        // 注册JVM管理服务
        SwordPlatformMXBeanManager.registerMBean(null, "JvmManager", new JvmUtils());
    }

    public void stop() throws SwordBaseCheckedException {

    }

    @Override
    public void reload() throws SwordBaseCheckedException {

    }

}
