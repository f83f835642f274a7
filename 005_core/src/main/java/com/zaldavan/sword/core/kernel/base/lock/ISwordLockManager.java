package com.zaldavan.sword.core.kernel.base.lock;

/**
 * 锁管理器提供的接口
 *
 */
public interface ISwordLockManager {
    /**
     *  获取lockName的锁,如果获取成功一直为稳定状态直到unLock()方，
     *  如果获取失败，当到期时间后锁将自动释放(无论是否调用了unLock()方法)
     *
     * @param lockKey 锁名称
     * @param canClear 是否可以手动清除的标记
     * @param expireTime 锁过期时间
     * @return 若获得锁则返回true, 否则返回false
     */
    public boolean tryLock(String lockKey, boolean canClear, long expireTime);

    /**
     * 释放锁
     */
    public void unLock();
}
