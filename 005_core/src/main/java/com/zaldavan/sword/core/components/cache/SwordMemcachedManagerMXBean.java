/*
 * Exposes one memcached cache manager and its xmemcached client for management. Pool names come
 * from the manager, while clearing, server changes, statistics and shutdown state are delegated to
 * the client. The constructor also registers a listener that logs the client's lifecycle events.
 */
package com.zaldavan.sword.core.components.cache;

import com.zaldavan.sword.core.components.cache.manager.memcache.SwordMemcachedCacheManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientStateListener;

public class SwordMemcachedManagerMXBean implements ISwordMemcachedManagerMXBean {
	
	private final SwordLogUtils log = SwordLogUtils.getLogger(SwordMemcachedManagerMXBean.class);
	
	private final SwordMemcachedCacheManager cacheManager;
	
	private final MemcachedClient client;
	
	public SwordMemcachedManagerMXBean(SwordMemcachedCacheManager cacheManager, MemcachedClient client) {
		this.cacheManager = cacheManager;
		this.client = client;
        // Each event is logged with the client's full server description, not just the affected
        // address.
        this.client.addStateListener(new MemcachedClientStateListener() {
            @Override
            public void onStarted(MemcachedClient memcachedClient) {
                log.info(memcachedClient.getServersDescription() + " is started!");
            }

            @Override
            public void onShutDown(MemcachedClient memcachedClient) {
                log.info(memcachedClient.getServersDescription() + " is shutdown!");
            }

            @Override
            public void onConnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress) {
                log.info(memcachedClient.getServersDescription() + " is connected!");
            }

            @Override
            public void onDisconnected(MemcachedClient memcachedClient, InetSocketAddress inetSocketAddress) {
                log.info(memcachedClient.getServersDescription() + " is disconnected!");
            }

            @Override
            public void onException(MemcachedClient memcachedClient, Throwable throwable) {
                // Client exceptions go to standard error, not to the log.
                throwable.printStackTrace();
            }
        });
	}

	@Override
	public String getCacheManagerName() {
		return cacheManager.getName();
	}

	@Override
	public String getCachePoolNames() {
		// Joins the names with commas and drops the trailing one: pools "a" and "b" give "a,b,"
		// and then "a,b". No pools gives null. The order follows the pool map's key set.
		Set<String> poolNames = cacheManager.getAllCachePool().keySet();
		if (poolNames != null && !poolNames.isEmpty()) {
			// The capacity allows ten characters per name; the builder grows if more are needed.
			StringBuilder str = new StringBuilder(10*poolNames.size());
			for (String poolName : poolNames) {
				str.append(poolName).append(",");
			}
			str.setLength(str.length()-1);
			return str.toString();
		} else {
			return null;
		}
	}

	@Override
	public void clearCache(String poolName) throws Exception {
		// Invalidates the xmemcached namespace whose name is the pool name.
		client.invalidateNamespace(poolName);
	}

	@Override
	public void addServer(String hostList) throws IOException {
		client.addServer(hostList);
	}

	@Override
	public void removeServer(String hostList) {
		client.removeServer(hostList);
	}

	@Override
	public String getStats() throws Exception {
		// Produces one block per server: a dashed separator, then host:port, then one name:value
		// line per statistic. getHostName may perform a reverse DNS lookup.
		Map<InetSocketAddress, Map<String, String>> stats = client.getStats();
		StringBuilder msg = new StringBuilder();
		for (Map.Entry<InetSocketAddress, Map<String, String>> entry : stats.entrySet()) {
			msg.append("-----------------------------------------------------------------------------------------------------\n");
			InetSocketAddress address = entry.getKey();
			msg.append(address.getHostName()).append(":").append(address.getPort()).append("\n");
			for (Map.Entry<String, String> item : entry.getValue().entrySet()) {
				msg.append(item.getKey()).append(":").append(item.getValue()).append("\n");
			}
		}
		return msg.toString();
	}

	@Override
	public boolean isShutdown() {
		// Reports the client's state, not the manager's.
		return client.isShutdown();
	}

}
