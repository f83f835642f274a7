/*
 * Management operations for one memcached-backed cache manager: its name, its pool names, clearing
 * a pool, adding or removing servers, server statistics and client shutdown state.
 */
package com.zaldavan.sword.core.components.cache;

import java.io.IOException;

public interface ISwordMemcachedManagerMXBean{

	public String getCacheManagerName();
	
	public String getCachePoolNames();
	
	public void clearCache(String poolName) throws Exception;
	
	public void addServer(String hostList) throws IOException;
	
	public void removeServer(String hostList);
	
	public String getStats() throws Exception;
	
	public boolean isShutdown();
}
