/*
 * Extends SwordMultiKeyMap so that each stored value is a SwordDirectMemoryObject holding its
 * serialized form off-heap. put, putAll and entry setValue wrap values; get, remove and the values
 * and entrySet views unwrap them. The wrapper is stored under type V by an unchecked cast, so
 * every path that reads from the superclass must unwrap. Serialization writes a SwordMultiKeyMap
 * built from this map in its place.
 */
package com.zaldavan.sword.kernel.utils.container;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Key-Value 存储, 值序列化后存放在直接内存（SwordDirectMemoryObject）中，用于缓存管理等对象; 键仍在堆内; <br/>
 * 读取（get、remove、values、entrySet）时还原为原对象; <br/>
 * 非对外接口，使用者以此为参考即可，不能够让接入系统使用该类，系统支持
 * 
 * @param <K>
 *            键类型（键按SwordMultiKeyMap的规则存放）
 * @param <V>
 *            值类型
 */
public final class SwordDirectMemoryMap<K, V> extends SwordMultiKeyMap<V> {
	private static final long serialVersionUID = -6901893981400560416L;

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

	@Override
	public V put(Object key, V value) {
		// Returns the previous value unwrapped, or null when there was none.
		return unwrap(super.put(key, wrap(value)));
	}

	@Override
	public void putAll(Map<? extends Object, ? extends V> m) {
		// Each entry goes through put so that it is wrapped.
		for (Map.Entry<? extends Object, ? extends V> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V get(Object key) {
		return unwrap(super.get(key));
	}

	@Override
	public V remove(Object key) {
		return unwrap(super.remove(key));
	}

	@Override
	public Collection<V> values() {
		return new AbstractCollection<V>() {
			@Override
			public Iterator<V> iterator() {
				// Each iterator call wraps the superclass's values view afresh, and its remove
				// deletes the underlying entry.
				final Iterator<V> it = SwordDirectMemoryMap.super.values().iterator();
				return new Iterator<V>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public V next() {
						return unwrap(it.next());
					}

					public void remove() {
						it.remove();
					}
				};
			}

			@Override
			public int size() {
				return SwordDirectMemoryMap.this.size();
			}
		};
	}

	@Override
	public Set<Map.Entry<Object, V>> entrySet() {
		return new AbstractSet<Map.Entry<Object, V>>() {
			@Override
			public Iterator<Map.Entry<Object, V>> iterator() {
				final Iterator<Map.Entry<Object, V>> it = SwordDirectMemoryMap.super.entrySet().iterator();
				return new Iterator<Map.Entry<Object, V>>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<Object, V> next() {
						final Map.Entry<Object, V> entry = it.next();
						return new Map.Entry<Object, V>() {
							public Object getKey() {
								return entry.getKey();
							}

							public V getValue() {
								return unwrap(entry.getValue());
							}

							public V setValue(V value) {
								// Wraps the new value and returns the old one unwrapped.
								return unwrap(entry.setValue(wrap(value)));
							}
						};
					}

					public void remove() {
						it.remove();
					}
				};
			}

			@Override
			public int size() {
				return SwordDirectMemoryMap.this.size();
			}
		};
	}

	/**
	 * 序列化时以堆内的SwordMultiKeyMap副本代替
	 */
	private Object writeReplace() {
		// Java serialization calls this, so the stream holds a SwordMultiKeyMap and deserializing
		// yields that class rather than this one.
		return new SwordMultiKeyMap<V>(this);
	}

	@SuppressWarnings("unchecked")
	private V wrap(V value) {
		return value == null ? null : (V) new SwordDirectMemoryObject<V>(value);
	}

	@SuppressWarnings("unchecked")
	private V unwrap(Object value) {
		// Each stored value must have come from wrap; any other value fails the cast with
		// ClassCastException.
		return value == null ? null : ((SwordDirectMemoryObject<V>) value).get();
	}
}
