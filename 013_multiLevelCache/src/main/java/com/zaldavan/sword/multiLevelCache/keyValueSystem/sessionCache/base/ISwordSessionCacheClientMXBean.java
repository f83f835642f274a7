/*
 * JMX management view of the session cache client that reports its current server list as text.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.base;

public interface ISwordSessionCacheClientMXBean {
    String getCurrentServerList();
}
