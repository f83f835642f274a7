package com.zaldavan.sword.core.kernel.platform.component.time;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordTimeMXBean {

    /**
     * get system current time
     */
    String getSystemCurrentTime();

    /**
     * set system current time
     */
    void updateSystemCurrentTime(String time) throws SwordBaseCheckedException;

    /**
     * Milliseconds added to the real clock to get the system time; 0 means no offset.
     */
    long getCurrentTimeDifference();

}
