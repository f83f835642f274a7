/*
 * Map whose values, and optionally keys, are wrapped into direct-memory objects through the
 * parent's serializable hook. The wrapper type either keeps a soft heap cache or has none. The
 * deserializable hook reads and frees wrappers, and clear and finalize free them. The two flags
 * are read each time an entry is stored or looked up, so changing them after entries exist leaves
 * older entries in their earlier form.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import java.util.Iterator;
import java.util.Map;

/**
 * Key-Value 存储, 数据直接脱离JVM自动分配堆内存，用于缓存管理等对象; <br/>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 * 
 * @param <T>
 */
public final class SwordDirectMemoryMap<T> extends SwordMultiKeyMap<T> {
	private static final long serialVersionUID = -6901893981400560416L;

	// 默认不使用直接内存存储K
	private boolean keyInDirectMemory = false;

	/**
	 * True stores values as SwordDirectMemoryObject with a soft heap cache; false uses
	 * SwordDirectMemoryObjectNoCache.
	 */
	private boolean cacheInHeapMemory = true;

	/**
	 * 构造
	 */
	public SwordDirectMemoryMap() {
		super();
	}

	/**
	 * 构造
	 * 
	 * @param initialCapacity
	 *            初识容量
	 */
	public SwordDirectMemoryMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * 构造
	 * 
	 * @param initialCapacity
	 *            初识容量
	 * @param loadFactor
	 *            负载因子
	 */
	public SwordDirectMemoryMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * 构造, 用于用已经存在的内容来初始化
	 * 
	 * @param m
	 *            初始映射表
	 */
	public SwordDirectMemoryMap(Map<? extends Object, ? extends T> m) {
		super(m);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T get(Object key) {
		return super.get(keyInDirectMemory ? new SwordRefObject(key) : key);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T remove(Object key) {
		return super.remove(keyInDirectMemory ? new SwordRefObject(key) : key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void innerPutAll(Map<? extends Object, ? extends T> m) {
		// Each entry is stored again through put, also from another SwordDirectMemoryMap, so this
		// map holds its own direct-memory objects and does not share them with the source.
		for (Map.Entry<? extends Object, ? extends T> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean containsKey(Object key) {
		return super.containsKey(keyInDirectMemory ? new SwordRefObject(key) : key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object serializable(Object obj, boolean isKey) {
		if (obj == null) {
            return obj;
        }
		// Keys stay as they are unless putKeyInDirectMemory was called; non-null values are always
		// wrapped.
		if (isKey && !keyInDirectMemory) {
            return obj;
        }

		return cacheInHeapMemory ? new SwordDirectMemoryObject<>(obj) : new SwordDirectMemoryObjectNoCache<>(obj);

	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object deserializable(Object obj, boolean parse, boolean free) {
		if (obj == null) {
            return obj;
        }
		// SwordDirectMemoryObject extends SwordDirectMemoryObjectNoCache, so both wrapper kinds
		// pass this check; anything else is returned unchanged.
		if (!(obj instanceof SwordDirectMemoryObjectNoCache)) {
            return obj;
        }

		SwordDirectMemoryObjectNoCache<T> dmObj = (SwordDirectMemoryObjectNoCache<T>) obj;
		T value = null;

		try {
			// With parse false and free true the object is freed without being read, and null is
			// returned; the finally block frees it even when get throws.
			if (parse) {
                value = dmObj.get();
            }
		} finally {
			if (free) {
                dmObj.free();
            }
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		try {
			Iterator<Map.Entry<Object, T>> iterator = entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Object, T> entry = iterator.next();

				// The entry set yields the parent's Entry objects, which expose the stored
				// wrappers behind the plain key and value.
				SwordMultiKeyMap<T>.Entry multiEntry = (SwordMultiKeyMap<T>.Entry) entry;
				Object descKey = multiEntry.getDescKey();
				if (descKey instanceof SwordDirectMemoryObjectNoCache) {
                    ((SwordDirectMemoryObjectNoCache<T>) descKey).free();
                }
				T value = entry.getValue();

				if (value != null) {
                    ((SwordDirectMemoryObjectNoCache<T>) multiEntry.getDescValue()).free();
                }
			}
		} finally {
			// Runs in finally so the map is emptied even if freeing an entry throws.
			super.clear();
		}
	}

	/**
	 * 配置将K放入直接内存, 默认不打开
	 */
	public void putKeyInDirectMemory() {
		keyInDirectMemory = true;
	}

	/**
	 * 禁用缓存在JVM堆内存, 默认使用堆内存作为缓存
	 */
	public void disableCacheInHeapMemory() {
		cacheInHeapMemory = false;
	}

	/**
	 * JVM堆内存缓存启用
	 * 
	 * @return 内存缓存启用状态
	 */
	public boolean cacheInHeapMemory() {
		return cacheInHeapMemory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void finalize() throws Throwable {
		// Frees the direct memory of any remaining entries when the map is garbage-collected.
		if (!isEmpty()) {
            clear();
        }
	}
}
