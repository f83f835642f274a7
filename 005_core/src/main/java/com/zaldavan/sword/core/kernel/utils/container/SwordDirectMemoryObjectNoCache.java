/*
 * Holds one value outside the Java heap: the constructor turns the value into bytes and copies
 * them into memory allocated through Unsafe, and get() rebuilds a new object from those bytes on
 * each call, keeping no heap copy. Characters, numbers, empty strings and empty arrays are kept as
 * plain heap references instead. hashCode is taken once from the original value, while equals and
 * toString rebuild it through get(). free() releases the off-heap block and must come after the
 * last get().
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.core.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.SerializableUtils;

import java.lang.reflect.Array;

/**
 * 
 * @description 堆外内存直接存储类<br>
 * 直接序列化存放在堆外，不在堆内使用cache
 *
 */
public class SwordDirectMemoryObjectNoCache<T> {

	/**
	 * Runtime class of the original value; it chooses the byte encoding in both serializable and
	 * deserializable.
	 */
	public final Class<?> type;

	private final int hashCode;

	/**
	 * Either the value itself (while size is -1) or the Long native address returned by
	 * allocateMemory (while size holds the byte count).
	 */
	private Object address;

	/**
	 * -1 means nothing is stored off-heap; any other value is the length of the off-heap block,
	 * for example 3 for "abc".
	 */
	private int size = -1;

	/**
	 * obj must not be null, since getClass() and hashCode() run before the null check in
	 * serializable.
	 */
	public SwordDirectMemoryObjectNoCache(T obj) {
		this.type = obj.getClass();
		this.hashCode = obj.hashCode();
		this.serializable(obj);
	}

	@SuppressWarnings("unchecked")
	public T get() {
		T obj = null;
		// A byte count means the value lives off-heap and has to be rebuilt; otherwise address is
		// the value itself.
		if (this.size != -1) {
			obj = this.deserializable();
		} else {
			obj = (T) this.address;
		}
		return obj;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void serializable(T obj) {
		if (obj == null) {
			return;
		}
		this.address = obj;
		// These values stay on the heap: address keeps the reference and size stays -1.
		if (obj.getClass().isPrimitive() || obj instanceof Character
		        || obj instanceof Number
		        || (obj instanceof String && ((String) obj).isEmpty())
		        || (obj.getClass().isArray() && Array.getLength(obj) == 0)) {
			return;
		}
		try {
			byte[] array;
			// Strings are encoded with the platform default charset here and decoded the same way
			// in deserializable.
			if (this.type == String.class) {
				array = ((String) obj).getBytes(); 
			} else if (this.type == byte[].class) {
				array = (byte[]) obj;
			} else if (obj instanceof SwordHashKey) {
				array = SwordHashKey.serializable((SwordHashKey) obj);
			} else if (obj instanceof SwordMultiKeyMap) {
				array = SwordMultiKeyMap.serializable((SwordMultiKeyMap) obj);
			} else {
				array = SerializableUtils.objectToByteArray(obj);
			}
			this.size = array.length;
			// The native address is boxed as a Long in address; copyMemory then copies from the
			// array's base offset into that block.
			this.address = ObjectUtils.unsafe.allocateMemory(this.size);
			ObjectUtils.unsafe.copyMemory(array, ObjectUtils.byteArrayBaseOffset, null, (Long) this.address, this.size);
		} catch (SwordBaseCheckedException ex) {
			// The checked exception is rethrown unchecked, keeping its message, cause and stack
			// trace, so the constructor needs no throws clause.
			IllegalStateException e = new IllegalStateException(ex.getMessage(), ex.getCause());
			e.setStackTrace(ex.getStackTrace());
		    throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	private T deserializable() {
		T value = null;
		try {
			// Each call copies the off-heap bytes into a new array, so every get returns a newly
			// built object.
			byte[] array = new byte[this.size];
			ObjectUtils.unsafe.copyMemory(null, (Long) this.address, array, ObjectUtils.byteArrayBaseOffset, this.size);
			if (this.type == String.class) {
				value = (T) new String(array);
			} else if (this.type == byte[].class) {
				value = (T) array;
			} else if (this.type == SwordHashKey.class) {
				value = (T) SwordHashKey.deserializable(array);
			} else if (SwordMultiKeyMap.class.isAssignableFrom(this.type)) {
				value = (T) SwordMultiKeyMap.deserializable(array);
			} else {
				value = (T) SerializableUtils.byteArrayToObject(array);
			}
		} catch (SwordBaseCheckedException ex) {
            IllegalStateException e = new IllegalStateException(ex.getMessage(), ex.getCause());
            e.setStackTrace(ex.getStackTrace());
            throw e;
		}
		return value;
	}

	public void free() {
		try {
			// Only off-heap values hold memory to release.
			if(this.size != -1) {
				ObjectUtils.unsafe.freeMemory((Long) this.address);
			}
		} finally {
			// Resetting in finally sets size to -1 even if freeMemory throws, so a second free
			// call skips freeMemory.
			this.address = -1;
			this.size = -1;
		}
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		// Another wrapper is unwrapped, so the two rebuilt values are compared rather than the
		// wrappers.
		if (obj instanceof SwordDirectMemoryObjectNoCache) {
			Object realValue = ((SwordDirectMemoryObjectNoCache<?>) obj).get();
			return this.get().equals(realValue);
		} else {
			return this.get().equals(obj);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(this.get());
	}
}
