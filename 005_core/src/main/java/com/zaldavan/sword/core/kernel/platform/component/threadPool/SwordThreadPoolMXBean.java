/*
 * Exposes the pools registered in SwordThreadPoolManager.threadPoolIndex as text for management:
 * one call lists every pool name, and the other renders one pool's ThreadPoolInfo.
 */
package com.zaldavan.sword.core.kernel.platform.component.threadPool;

import com.zaldavan.sword.core.kernel.base.threadPool.ISwordThreadPoolMXBean;

class SwordThreadPoolMXBean implements ISwordThreadPoolMXBean {

    public String getAllThreadPoolName() {
        return SwordThreadPoolManager.threadPoolIndex.keySet().toString();
    }

    public String getThreadPoolInfo(String poolName) {
        ThreadPoolInfo info = SwordThreadPoolManager.threadPoolIndex.get(poolName);
        // An unknown pool name returns null instead of throwing.
        return info == null? null : info.toString();
    }
}
