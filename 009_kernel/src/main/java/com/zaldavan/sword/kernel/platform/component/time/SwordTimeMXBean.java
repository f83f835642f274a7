/*
 * Declares the JMX management interface for a simulated system clock: reading the current time as
 * text, setting a new current time, and reading the stored millisecond offset from real time.
 */
package com.zaldavan.sword.kernel.platform.component.time;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

public interface SwordTimeMXBean {
    /**
     * 获取系统当前时间
     * 
     * @return
     */
    String getSystemCurrentTime();

    /**
     * 重新指定系统当前时间
     * 
     * @param time
     * @throws SwordBaseCheckedException
     */
    public void updateSystemCurrentTime(String time) throws SwordBaseCheckedException;

    /**
     * 获取当前时间差
     * 
     * @return
     */
    public long getCurrentTimeDifference();
}
