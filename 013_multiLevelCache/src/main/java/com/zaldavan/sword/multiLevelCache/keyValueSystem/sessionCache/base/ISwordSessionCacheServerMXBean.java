/*
 * JMX management operations for the session cache server: clearing timed-out or all data, checking
 * for a key, tuning the clean interval and default timeout in seconds, and reading the size limit,
 * data count and port.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base;

public interface ISwordSessionCacheServerMXBean {
    
    void clearTimeoutData();
    
    void clearAllData();

    boolean hasCacheData(String key);

    long getDataCleanIntervalInSeconds();

    void setDataCleanIntervalInSeconds(long intervalInSeconds);

    long getDefaultDataTimeoutInSeconds();

    void setDefaultDataTimeoutInSeconds(long timeoutInSeconds);

    int getMaxObjectSize();
    
    int getDataCount();

    int getPort();
}
