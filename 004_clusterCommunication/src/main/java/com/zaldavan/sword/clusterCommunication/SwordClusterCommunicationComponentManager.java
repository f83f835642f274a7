/*
 * Starts, stops and reloads the cluster communication component. start sets the cluster name in
 * the server context, builds a new communication manager, starts its platform and publishes the
 * manager through SwordComponentRef, moving state from 1 to 2. stop shuts down the published
 * manager, clears the reference and sets state 3.
 */
package com.zaldavan.sword.clusterCommunication;

import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

import java.util.Map;

/**
 * 管理集群组件
 */
@ComponentManager
public class SwordClusterCommunicationComponentManager extends
        AbsSwordComponentManager {
    /**
     * Static, so it outlives each start call and lets a later start with a null map reuse the last
     * non-null map given.
     */
    private static Map<String, String> parameter = null;

    public SwordClusterCommunicationComponentManager() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager#start(
     * java.util.Map)
     */
    @Override
    public void start(Map<String, String> parameter)
            throws SwordBaseCheckedException {
        if (parameter == null) {
            parameter = SwordClusterCommunicationComponentManager.parameter;
        } else {
            SwordClusterCommunicationComponentManager.parameter = parameter;
        }
        // 启动中
        state = 1;
        SwordServerContext.setClusterName(parameter.get("cluster-name"));
        ISwordClusterCommunicationManager ccpManager = new SwordClusterCommunicationManagger();
        ccpManager.startClusterCommunicationPlatform(parameter);
        // The manager is published only after its platform has started, so if startup throws, the
        // reference stays as it was and state stays 1.
        SwordComponentRef.ccpManager = ccpManager;
        // 已启动
        state = 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager#stop()
     */
    @Override
    public void stop() throws SwordBaseCheckedException {
        // A manager must already have been published by start, since the reference is used without
        // a check.
        SwordComponentRef.ccpManager.stopClusterCommunicationPlatform();
        SwordComponentRef.ccpManager = null;
        // 已停止
        state = 3;
    }

    @Override
    public void reload() throws SwordBaseCheckedException {
        // The old channel is stopped before a new one joins, and start(null) reuses the stored
        // parameters.
        stop();
        start(null);
    }

}
