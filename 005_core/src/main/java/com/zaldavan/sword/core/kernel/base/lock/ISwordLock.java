package com.zaldavan.sword.core.kernel.base.lock;

import java.util.concurrent.TimeUnit;

/**
 * sword锁接口
 *
 */
public interface ISwordLock {
    /**
     * 尝试去获取锁，如果失败则直接返回
     *
     * @return 若获得锁则返回true, 否则返回false
     */
    public boolean tryLock();

    /**
     * 尝试去获取锁, 在规定时间内, 若获取成功则立刻返回,
     * 若超过限定时间仍未获取成功则返回
     *
     * @param time 时间
     * @param unit 时间单位
     * @return 若未超过时限并成功获取锁则方法返回true, 否则返回false
     * @throws InterruptedException 中断异常
     */
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException;

    /**
     * 解锁
     */
    public void unlock();

    /**
     * 判断当前锁是否可以进行手动清除
     *
     * @return true，当前锁可以进行手动清理; false，当前锁不可以进行手动清除
     */
    public boolean isCanClear();
}
