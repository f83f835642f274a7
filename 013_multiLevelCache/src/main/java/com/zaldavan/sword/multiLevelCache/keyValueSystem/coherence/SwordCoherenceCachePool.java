/*
 * Holds one pool's entries in a Coherence NamedCache looked up by the pool's internal name, on top
 * of the shared SwordCachePool bookkeeping. Each write calls hit(), stores into the named cache,
 * and then updates the version, the loaded flag and the row count. Reads go straight to the named
 * cache. destroy clears the pool and then destroys its named cache in the cluster.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.coherence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.SwordCachePool;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 
 * coherence缓存池（以NamedCache表示）
 * 
 */
public class SwordCoherenceCachePool extends SwordCachePool {

	private static final long serialVersionUID = 2305199524155415982L;

	private NamedCache cache;

	public SwordCoherenceCachePool(String cacheManager, String poolName, int initialCapacity, int timeout,
			boolean canRefresh) {
		// The timeout arrives in seconds and is stored in milliseconds, so 30 becomes 30000; the
		// initial capacity is always passed as 0.
		super(cacheManager, poolName, 0, timeout * 1000, canRefresh);
		// The superclass constructor sets internalName, so this lookup has to follow the super
		// call.
		this.cache = CacheFactory.getCache(this.internalName);
	}

	public SwordCoherenceCachePool(String cacheManager, String poolName, String version, int initialCapacity,
			int timeout, boolean canRefresh) {
		this(cacheManager, poolName, initialCapacity, timeout, canRefresh);
		// The version is set after delegating because the other constructor leaves it at the
		// superclass default.
		this.version = version;
	}

	@
	Override
	public NamedCache getCache() {
		return this.cache;
	}

	@
	Override
	public void put(Object key, Object obj, String version, int timeout) throws SwordBaseCheckedException {
		hit();
		// The per-entry expiry is timeout seconds times 1000, so 60 becomes 60000 ms.
		cache.put(key, obj, timeout * 1000);
		this.version = version;
		this.isLoaded = true;
		this.rowCount.addAndGet(1);
	}

	@
	Override
	public void puts(Map<Object, Object> data, String version, int exp) throws SwordBaseCheckedException {
		hit();
		// putAll stores the entries without a per-entry expiry.
		cache.putAll(data);
		this.version = version;
		this.isLoaded = true;
		this.rowCount.addAndGet(data.size());
	}

	@
	Override
	public void updateAllData(Object datas, String stringData, String version) throws SwordBaseCheckedException {
		hit();
		@SuppressWarnings("unchecked")
		Map<Object, Object> datas2 = (Map<Object, Object>) datas;
		// Clearing before putAll leaves the cache holding exactly the new data, so the row count
		// is set to its size instead of added to.
		cache.clear();
		cache.putAll(datas2);
		this.stringData = stringData;
		this.version = version;
		this.isLoaded = true;
		this.rowCount.set(datas2.size());
	}

	@
	Override
	protected Object getOne(SwordHashKey keys, int timeout) {
		return cache.get(keys);
	}

	@
	Override
	public Map<?, ?> get(List<SwordHashKey> keys, int timeout) throws SwordBaseCheckedException {
		// Keys that the named cache does not hold are simply absent from the returned map.
		return cache.getAll(keys);
	}

	@
	Override
	protected Collection<Object> getAll() {
		return cache.values();
	}

	@
	Override
	public Object remove(Object key, boolean reply, int timeout) {
		hit();
		Object obj = cache.remove(key);
		this.rowCount.addAndGet(-1);
		// When reply is false, the removed value is dropped and null is returned.
		if (reply) {
			return obj;
		} else {
			return null;
		}
	}

	@
	Override
	public void clearCache(boolean unLock) throws SwordBaseCheckedException {
		super.clearCache(unLock);
		// The superclass state is cleared first, then the named cache's entries.
		cache.clear();
	}

	@
	Override
	public void destroy() throws SwordBaseCheckedException {
		this.clearCache(true);
		// Makes sure the cluster is joined before the named cache is destroyed.
		CacheFactory.ensureCluster();
		CacheFactory.destroyCache(cache);
	}
}
