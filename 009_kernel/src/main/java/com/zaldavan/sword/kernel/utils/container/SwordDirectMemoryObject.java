/*
 * Keeps a serialized copy of an object in a direct ByteBuffer along with a soft reference to the
 * live object. get returns the cached instance while the garbage collector keeps it. Otherwise get
 * deserializes a fresh copy and caches that.
 */
package com.zaldavan.sword.kernel.utils.container;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

/**
 * 堆外内存对象：对象序列化后存放在直接内存中; <br>
 * 附加软缓存机制, 缓存的数据会被JVM回收算法自动回收，回收后从直接内存还原; <br>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 * 
 * @param <T>
 *            缓存类型
 */
public final class SwordDirectMemoryObject<T> {
	private final ByteBuffer data;

	private SoftReference<T> cache;

	/**
	 * 构造函数, 数据直接置于direct memory中
	 * 
	 * @param obj
	 *            对象（须可序列化）
	 */
	public SwordDirectMemoryObject(T obj) {
		byte[] array;
		try {
			array = ObjectUtils.objectToByteArray(obj);
		} catch (SwordBaseCheckedException ex) {
			// Serialization failures surface as an unchecked IllegalStateException.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		data = ByteBuffer.allocateDirect(array.length);
		data.put(0, array);
		cache = new SoftReference<T>(obj);
	}

	/**
	 * 取对象，软缓存被回收时从直接内存反序列化并再次缓存
	 */
	@SuppressWarnings("unchecked")
	public T get() {
		T obj = cache.get();
		if (obj == null) {
			byte[] array = new byte[data.capacity()];
			data.get(0, array);
			try {
				obj = (T) ObjectUtils.byteArrayToObject(array);
			} catch (SwordBaseCheckedException ex) {
				throw new IllegalStateException(ex.getMessage(), ex);
			}
			// After the cache has been reclaimed, get returns a new instance, so changes made to
			// an object returned earlier are lost.
			cache = new SoftReference<T>(obj);
		}
		return obj;
	}
}
