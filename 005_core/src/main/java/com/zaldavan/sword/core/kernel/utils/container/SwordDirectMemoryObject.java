package com.zaldavan.sword.core.kernel.utils.container;

import java.lang.ref.SoftReference;

/**
 * 封装从二进制转换到对象的读删除操作; <br>
 * 附加软缓存机制, 缓存的数据会被JVM回收算法自动回收; <br>
 * 缓存对象为SoftReference;<br>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 * 
 * @param <T>
 *            缓存类型
 * 
 */
public final class SwordDirectMemoryObject<T> extends SwordDirectMemoryObjectNoCache<T> {
	private SoftReference<T> cache;

	/**
	 * 构造函数, 数据指针直接置于direct memory中
	 * 
	 * @param obj
	 *            对象
	 */
	public SwordDirectMemoryObject(T obj) {
		super(obj);
		// Starts with a strong object in a soft cache, so get() needs no deserialization until the
		// GC clears the reference.
		cache = new SoftReference<T>(obj);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T get() {
		T obj = cache.get();
		if (obj == null) {
            // On a cache miss the value is read again from direct memory and cached once more;
            // after free() the cache is null and this throws NullPointerException.
            cache = new SoftReference<T>(obj = super.get());
        }
		return obj;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void free() {
		try {
			super.free();
		} finally {
			cache = null;
		}
	}
}
