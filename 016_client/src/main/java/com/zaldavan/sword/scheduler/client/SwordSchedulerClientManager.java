/*
 * Starts and stops the scheduler client component: start creates a
 * SwordSchedulerServiceResourceManager, registers it through SwordTPMonitorUtils and publishes
 * this manager in SwordComponentRef.othersComponentManager, stop unregisters the resource manager
 * by name, and reload runs stop then start. The state field is set to 1 before start's work, 2
 * after it, and 3 on stop.
 */
package com.zaldavan.sword.scheduler.client;

import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;

import java.util.Map;

/**
 * 
 * 描述：定时任务服调度器组件管理器
 */
@ComponentManager
public class SwordSchedulerClientManager extends AbsSwordComponentManager {

    private static final SwordLogUtils   log = SwordLogUtils.getLogger(SwordSchedulerClientManager.class);
    private SwordSchedulerServiceResourceManager resourceManager;
    /**
     * Parameter map from the last start call, passed again by reload.
     */
    private Map<String, String>          parameters;

    @Override
    public void reload() throws SwordBaseCheckedException {
        stop();
        start(parameters);
    }

    @Override
    public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        state = 1;
        this.parameters = parameter;
        // Each start replaces the previous instance; stop finds it by its constant name, so
        // whichever instance is current is unregistered the same way.
        resourceManager = new SwordSchedulerServiceResourceManager();
        SwordTPMonitorUtils.registerResourceManager(resourceManager, false);

        SwordComponentRef.othersComponentManager.put("schedulerClientManager", this);
        state = 2;
        log.info("定时任务组件启动完成,"+" 运行模式: "+"客户端");
    }

    @Override
    public void stop() throws SwordBaseCheckedException {
        SwordTPMonitorUtils.unRegisterResourceManager(resourceManager.getName());
        state = 3;

        log.info("定时任务组件已停止.");
    }
}
