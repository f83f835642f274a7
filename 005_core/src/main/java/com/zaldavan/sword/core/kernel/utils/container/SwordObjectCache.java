/*
 * Lazily builds one value per key with the supplied generator and caches it, locking only on a
 * miss and rechecking under the lock so concurrent callers create each value once.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 只在本地服务器的内部环境起作用(缓存Map)
 * 
 *
 * @param <K>
 * @param <V>
 */
public class SwordObjectCache<K, V> {
	
	public static interface Generator<K, V> {
		
		V newInstance(K key , Object ... objects) throws SwordBaseCheckedException;
	}

	private final Map<K, V> cache = new ConcurrentHashMap<K, V>();
	private final Generator<K, V> generator;
	private final boolean synchronizedByKey;

	public SwordObjectCache(final Generator<K, V> generator) {
		this(generator, false);
	}

	public SwordObjectCache(Generator<K, V> generator, boolean synchronizedByKey) {
		this.generator = generator;
		this.synchronizedByKey = synchronizedByKey;
	}
	/**
	 * 适用于频繁查询的业务场景
	 * 
	 * @param key	: 缓存主键
	 * @return
	 */
	public V find(final K key , Object ... args) throws SwordBaseCheckedException {
		
		V v = this.cache.get(key);
		if (v == null) {
			// With synchronizedByKey, creations for different keys lock different objects, and a
			// String key locks its interned copy so equal strings share a lock; otherwise every
			// creation locks the shared map.
			final Object synchronizedObj;
			if (synchronizedByKey) {
				if (key instanceof String) {
					synchronizedObj = ((String) key).intern();
				} else {
					synchronizedObj = key;
				}
			} else {
				synchronizedObj = this.cache;
			}
			synchronized (synchronizedObj) {
				v = this.cache.get(key);
				if (v == null) {
					// A generator exception propagates with nothing cached, so a later find
					// retries; args are used only here, when the key is absent.
					final V newInstance = this.generator.newInstance(key ,args);
					this.cache.put(key, newInstance);
					v = newInstance;
				}
			}
		}
		return v;
	}
}
