/*
 * A cache key built from one or more values, with a hash computed once in the constructor and
 * equality that compares arrays by content. Multi-value keys sum element hashes and compare
 * element by element, descending into nested arrays; a single-value key delegates hashCode, equals
 * and toString to that value. equals also accepts a Reference or a SwordDirectMemoryObjectNoCache
 * wrapping another key. The static serializable and deserializable pair uses standard Java
 * serialization, or, once enableFastSerialible was called, a form with a header that
 * deserializable detects and that re-enables the fast flag on the result.
 */
package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.utils.SerializableUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordDirectMemoryObjectNoCache;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 类 名 称：SwordHashKey
 * 内容摘要：由多个键值组成的缓存key
 */
public final class SwordHashKey implements ISwordCacheKey {
	
	private static final long serialVersionUID = 421959287701345983L;
	/** 定义键值对象数组 **/
	private final Object[] keys;
	/** 定义整型的hash值 **/
	private final int hashCode;
	/** 定义是否支持快速序列化 **/
	private boolean supportFastSerialible;

	/**
	 * @param keys 键值列表，不能为空
	 */
	public SwordHashKey(Object... keys) {
		this.keys = keys;
		// The null-or-empty check runs after the assignment, so new SwordHashKey() with no
		// arguments fails here.
		if ((this.keys == null) || (this.keys.length == 0)) {
			throw new IllegalArgumentException("Hash键列表不能为空");
		}
		if (this.keys.length == 1) {
			// A single key must be non-null, since its hashCode is called; an array here hashes by
			// identity, and equals matches that.
			this.hashCode = this.keys[0].hashCode();  //定义只有一个键值的哈希值
		} else {
			this.hashCode = calcHashCode();
		}
	}

	@Override
	public Object[] keys() {
		return this.keys;
	}

	/**
	 * Nulls add nothing and element hashes are summed, so swapping two top-level keys keeps the
	 * same hash while equals still tells them apart. Example: ("a", new int[]{1,2}) gives 97 + (2
	 * ^ 1) = 100.
	 */
	private int calcHashCode() {
		int h = 0;
		for (Object key : this.keys) {
			if (key != null) {
				h += hashCode(key);
			}
		}
		return h;
	}

	/**
	 * Arrays hash by XOR of their non-null elements, recursing into nested arrays; Array.get boxes
	 * primitives, so an int element hashes to its own value.
	 */
	private int hashCode(Object obj) {
		if (!obj.getClass().isArray()) {
			return obj.hashCode();
		}
		int k = 0;
		int length = Array.getLength(obj);
		for (int i = length - 1; i >= 0; i--) {
			Object value = Array.get(obj, i);
			if (value != null) {
				k ^= hashCode(value);
			}
		}
		return k;
	}

	/**
	 * 方法名： hashCode过程 <br>
	 *
	 * @return 返回hashCode
	 */
	@Override
	public int hashCode() {
		// Returns the value fixed at construction; callers must not change the key values or
		// arrays afterwards, since this hash is never recomputed.
		return this.hashCode;
	}

	/**
	 * 方法名：equals <br>
	 * 
	 * @param obj 是否为相同对象
	 * @return 是否相等信息
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}

		// Unwraps a referent before comparing, so a key held in a Reference or a
		// SwordDirectMemoryObjectNoCache wrapper can match; a cleared reference yields null and
		// compares unequal.
		if ((obj instanceof Reference)) {
			obj = ((Reference) obj).get();
		} else if ((obj instanceof SwordDirectMemoryObjectNoCache)) {
			obj = ((SwordDirectMemoryObjectNoCache) obj).get();
		}

		if ((obj == null) || (!(obj instanceof SwordHashKey))) {
			return false;
		}

		SwordHashKey dest = (SwordHashKey) obj;
		Object[] destKeys = dest.keys;
		if (this.keys.length != destKeys.length) {
			return false;
		}

		// Same shortcut as the constructor: one key compares with its own equals, so an array here
		// compares by identity.
		if (this.keys.length == 1) {
			return this.keys[0].equals(destKeys[0]);
		}

		for (int i = 0; i < this.keys.length; i++) {
			if (!equals(this.keys[i], destKeys[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Nulls match only each other, classes must match exactly (an Integer never equals a Long),
	 * non-arrays use equals, primitive arrays use Arrays.equals, and other arrays, including
	 * boolean[] and object arrays, are compared element by element from the end, recursively.
	 */
	private boolean equals(Object src, Object dest) {
		if (src == dest) {
			return true;
		}

		if ((src == null) && (dest != null)) {
			return false;
		}
		if ((src != null) && (dest == null)) {
			return false;
		}

		Class<?> srcClass = src.getClass();
		if (srcClass != dest.getClass()) {
			return false;
		}

		if (!srcClass.isArray()) {
			return src.equals(dest);
		}

		// Lengths are checked once here so the typed and generic branches below can assume equal
		// sizes.
		if (Array.getLength(src) != Array.getLength(dest)) {
			return false;
		}

		if (srcClass == int[].class) {
			return Arrays.equals((int[]) src, (int[]) dest);
		}

		if (srcClass == double[].class) {
			return Arrays.equals((double[]) src, (double[]) dest);
		}

		if (srcClass == long[].class) {
			return Arrays.equals((long[]) src, (long[]) dest);
		}

		if (srcClass == char[].class) {
			return Arrays.equals((char[]) src, (char[]) dest);
		}

		if (srcClass == byte[].class) {
			return Arrays.equals((byte[]) src, (byte[]) dest);
		}

		if (srcClass == short[].class) {
			return Arrays.equals((short[]) src, (short[]) dest);
		}

		if (srcClass == float[].class) {
			return Arrays.equals((float[]) src, (float[]) dest);
		}

		for (int i = Array.getLength(src) - 1; i >= 0; i--) {
			if (!equals(Array.get(src, i), Array.get(dest, i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 方法名： toString <br>
	 *
	 * @return 返回字符串信息
	 */
	@Override
	public String toString() {
		// A single key prints as itself, without brackets.
		if (this.keys.length == 1) {
			return this.keys[0].toString();
		}
		return toString(this.keys, new StringBuilder()).toString();
	}

	/**
	 * Prints arrays as bracketed, comma-separated lists, recursing into nested arrays and printing
	 * null as "null": ("a", new int[]{1,2}) becomes [a,[1,2]].
	 */
	private StringBuilder toString(Object array, StringBuilder sb) {
		if (array == null) {
			sb.append(array);
		} else if (!array.getClass().isArray()) {
			sb.append(array);
		} else {
			int length = Array.getLength(array);
			sb.append("[");
			if (length > 0) {
				for (int i = 0; i < length - 1; i++) {
					toString(Array.get(array, i), sb).append(",");
				}
				toString(Array.get(array, length - 1), sb);
			}
			sb.append("]");
		}
		return sb;
	}

	/**
	 * Opt-in flag read by serializable; the flag is not transient, so it travels with standard
	 * serialization too.
	 */
	public void enableFastSerialible() {
		this.supportFastSerialible = true;
	}

	/**
	 * 将HashKey进行按一定规则转译成byte数组.
	 * 
	 * @param key
	 *            SwordHashKey的实例
	 * @return SwordHashKey的byte数组
	 */
	public static byte[] serializable(SwordHashKey key)
			throws SwordBaseCheckedException {
		// Without the flag the key goes through standard object serialization.
		if (!key.supportFastSerialible) {
			return SerializableUtils.objectToByteArray(key);
		}
		// 1024 is only the initial buffer size; the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			SerializableUtils.writeHead(dos);
			SerializableUtils.writeObject(key, dos, true);
		} catch (IOException ex) {
			Map<String, Object> infoParas = new HashMap<String, Object>();
			String paraName = "p0";
			Object value = ex.getMessage();
			infoParas.put(paraName, value);
			// The IOException message goes in parameter "p0" for the error text, and the original
			// exception is kept as the cause.
			throw new SwordBaseCheckedException(2000010219, infoParas, ex);
		}
		return baos.toByteArray();
	}

	/**
	 * 将byte[]参数转构造成SwordHashKey.
	 * 
	 * @param array
	 *            SwordHashKey的byte数组
	 * @return SwordHashKey的实例
	 */
	public static SwordHashKey deserializable(byte[] array)
			throws SwordBaseCheckedException {
		try {
			// checkHead returns null when the bytes lack the fast header, which selects the
			// standard deserialization path.
			DataInputStream dis = SerializableUtils.checkHead(array);
			if (dis == null) {
				return (SwordHashKey) SerializableUtils.byteArrayToObject(array);
			}
			SwordHashKey key = (SwordHashKey) SerializableUtils
					.readObject(dis);
			// Sets the flag so a key read in the fast form is written back in the same form.
			key.enableFastSerialible();
			return key;
		} catch (IOException ex) {
			Map<String, Object> infoParas = new HashMap<String, Object>();
			String paraName = "p0";
			Object value = ex.getMessage();
			infoParas.put(paraName, value);
			throw new SwordBaseCheckedException(2000010220, infoParas, ex);
		}
	}
}
