/*
 * Implements a Map whose key may be given as a list of values: no keys become a null key, one key
 * is used as is, and several are wrapped in a SwordHashKey. put runs keys and values through the
 * protected serializable hook, and reads and the entry, key and value views return them through
 * deserializable; here both hooks return their input and subclasses can override them. lock()
 * makes put, remove, clear and changes through the views throw, and synchronizedMap() adds a
 * read/write lock around inner-map access. The static serializable and deserializable turn a map
 * into bytes and back, using a compact tagged format when fast serialization is enabled.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.core.kernel.platform.component.utils.SerializableUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 
 * @description 多key Map
 *
 */
public class SwordMultiKeyMap<T> implements Map<Object, T>, Serializable {

	private static final long serialVersionUID = 1500117074024044401L;

	/**
	 * Holds entries in stored form; package-visible so SwordLRUMap can install its own map after
	 * construction.
	 */
	Map<Object, Object> inner;

	/**
	 * Created on the first call to entrySet() and reused; transient, so a restored map builds it
	 * again.
	 */
	private transient EntrySet entrySet;

	/**
	 * Shows an inner entry in user form: getKey and getValue pass through deserializable with
	 * parse set and free clear, while getDescKey and getDescValue return the stored form.
	 */
	final class Entry implements java.util.Map.Entry<Object, T> {
		private final java.util.Map.Entry<Object, Object> entry;

		Entry(java.util.Map.Entry<Object, Object> entry) {
			this.entry = entry;
		}

		@Override
		public Object getKey() {
			Object key = this.entry.getKey();
			return SwordMultiKeyMap.this.deserializable(key, true, false);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T getValue() {
			Object value = this.entry.getValue();
			return (T) SwordMultiKeyMap.this.deserializable(value, true, false);
		}

		Object getDescKey() {
			return this.entry.getKey();
		}

		Object getDescValue() {
			return this.entry.getValue();
		}

		@Override
		public T setValue(T value) {
			SwordMultiKeyMap.this.testLock();
			this.entry.setValue(SwordMultiKeyMap.this.serializable(value, false));
			return value;
		}

		@Override
		public int hashCode() {
			return this.entry.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Equality compares the converted key and value, so this entry equals any Map.Entry
			// holding the same user-form pair; hashCode uses the stored entry.
			if (!(obj instanceof java.util.Map.Entry)) {
				return false;
			}
			@SuppressWarnings("unchecked")
			java.util.Map.Entry<Object, T> e = (java.util.Map.Entry<Object, T>) obj;
			Object k1 = this.getKey();
			Object k2 = e.getKey();
			if (k1 == k2 || (k1 != null && k1.equals(k2))) {
				Object v1 = this.getValue();
				Object v2 = e.getValue();
				if (v1 == v2 || (v1 != null && v1.equals(v2))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return this.getKey() + "=" + this.getValue();
		}
	}

	private final class EntryIterator implements Iterator<java.util.Map.Entry<Object, T>> {

		private final Iterator<java.util.Map.Entry<Object, Object>> itr;

		private EntryIterator() {
			this.itr = SwordMultiKeyMap.this.inner.entrySet().iterator();
		}

		@Override
		public boolean hasNext() {
			return this.itr.hasNext();
		}

		@Override
		public java.util.Map.Entry<Object, T> next() {
			return new Entry(this.itr.next());
		}

		@Override
		public void remove() {
			SwordMultiKeyMap.this.testLock();
			this.itr.remove();
		}
	}

	final class EntrySet extends AbstractSet<java.util.Map.Entry<Object, T>> {

		@Override
		public Iterator<java.util.Map.Entry<Object, T>> iterator() {
			return new EntryIterator();
		}

		@Override
		public int size() {
			return SwordMultiKeyMap.this.size();
		}
	}

	/**
	 * Set by lock(); testLock throws IllegalStateException on any change while it is true.
	 */
	private boolean lock = false;

	/**
	 * Null until synchronizedMap(); while null, every call uses inner directly with no locking.
	 */
	private ReadWriteLock rwlock;
	
	/**
	 * When true, the static serializable writes the tagged format and put turns on fast
	 * serialization for SwordHashKey keys.
	 */
	private boolean supportFastSerialible = false;

	public SwordMultiKeyMap() {
		this.inner = new HashMap<Object, Object>();
	}

	public SwordMultiKeyMap(int initialCapacity) {
		this.inner = new HashMap<Object, Object>(initialCapacity);
	}

	public SwordMultiKeyMap(int initialCapacity, float loadFactor) {
		this.inner = new HashMap<Object, Object>(initialCapacity, loadFactor);
	}

	public SwordMultiKeyMap(int initialCapacity, float loadFactor, boolean keepOrder) {
		// Uses a LinkedHashMap, so iteration follows insertion order.
		this.inner = new java.util.LinkedHashMap<Object, Object>(initialCapacity, loadFactor);
	}

	public SwordMultiKeyMap(Map<? extends Object, ? extends T> m) {
		// Entries are copied as given, without the serializable hook.
		this.inner = new HashMap<Object, Object>(m);
	}

	private Object createKeyObject(Object[] keys) {
		Object internalKey = null;
		// Example: null or {} gives null, {"a"} gives "a", and {"a", 1} gives a SwordHashKey over
		// both, so put and get with the same array reach the same entry.
		if (keys == null || keys.length == 0) {
			internalKey = null;
		} else if (keys.length == 1) {
			internalKey = keys[0];
		} else if (keys.length > 1) {
			internalKey = new SwordHashKey(keys);
		}
		return internalKey;
	}

	@SuppressWarnings("unchecked")
	public void loadDataFromMapList(String[] keyFieldNames, List<? extends Map<?, ?>> data) {
		try {
			if (this.rwlock != null) {
				// The write lock is held across clear and all puts, so readers never see a
				// half-loaded map; ReentrantReadWriteLock lets clear and put take it again on the
				// same thread.
				this.rwlock.writeLock().lock();
			}
			this.clear();
			for (Map<?, ?> row : data) {
				Object[] keyValue = new Object[keyFieldNames.length];
				for (int i = 0; i < keyFieldNames.length; i++) {
					keyValue[i] = row.get(keyFieldNames[i]);
				}
				this.put(keyValue, (T) row);
			}
		} finally {
			if (this.rwlock != null) {
				this.rwlock.writeLock().unlock();
			}
		}
	}

	public T put(Object[] keys, T value) {
		return this.put(this.createKeyObject(keys), value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T put(Object key, T value) {
		// Checked before any change, so a locked map throws and stays unchanged.
		this.testLock();
		// 开启fastSerialible
		if (key instanceof SwordHashKey && this.supportFastSerialible) {
			((SwordHashKey) key).enableFastSerialible();
		}
		// Key and value are converted to stored form before the lock is taken.
		Object tk = this.serializable(key, true);
		Object tv = this.serializable(value, false);
		Object old = null;
		if (this.rwlock == null) {
			 old = this.inner.put(tk, tv);
		} else {
			try {
				this.rwlock.writeLock().lock();
				old = this.inner.put(tk, tv);
			} finally {
				this.rwlock.writeLock().unlock();
			}
		}
		// The displaced stored value is converted back with the free flag set, since the map no
		// longer holds it; the result is null when the key was new.
		return (T) this.deserializable(old, true, true);
	}

	@Override
	public void putAll(Map<? extends Object, ? extends T> m) {
		// Goes through innerPutAll, which a subclass in this package can override, instead of
		// calling put for each entry.
		this.testLock();
		if (this.rwlock == null) {
			this.innerPutAll(m);
		} else {
			try {
				this.rwlock.writeLock().lock();
				this.innerPutAll(m);
			} finally {
				this.rwlock.writeLock().unlock();
			}
		}
	}

	void innerPutAll(Map<? extends Object, ? extends T> m) {
		// 直接放入内部Map，不经过serializable
		this.inner.putAll(m);
	}

	public T get(Object... keys) {
		return this.get(this.createKeyObject(keys));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(Object key) {
		Object tv = null;
		if (this.rwlock == null) {
			// The key is looked up as passed; a read lock is enough when one is installed.
			tv = this.inner.get(key);
		} else {
			try {
				this.rwlock.readLock().lock();
				tv = this.inner.get(key);
			} finally {
				this.rwlock.readLock().unlock();
			}
		}
		return (T) this.deserializable(tv, true, false);
	}

	public T remove(Object... keys) {
		return this.remove(this.createKeyObject(keys));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T remove(Object key) {
		this.testLock();
		Object tv = null;
		if (this.rwlock == null) {
			tv = this.inner.remove(key);
		} else {
			try {
				this.rwlock.writeLock().lock();
				tv = this.inner.remove(key);
			} finally {
				this.rwlock.writeLock().unlock();
			}
		}
		return (T) this.deserializable(tv, true, true);
	}

	@Override
	public void clear() {
		this.testLock();
		if (this.rwlock == null) {
			this.lock = false;
			this.inner.clear();
		} else {
			try {
				this.rwlock.writeLock().lock();
				this.lock = false;
				this.inner.clear();
			} finally {
				this.rwlock.writeLock().unlock();
			}
		}
	}

	public boolean containsKey(Object... keys) {
		return this.containsKey(this.createKeyObject(keys));
	}

	@Override
	public boolean containsKey(Object key) {
		if (this.rwlock == null) {
			return this.inner.containsKey(key);
		} else {
			try {
				this.rwlock.readLock().lock();
				return this.inner.containsKey(key);
			} finally {
				this.rwlock.readLock().unlock();
			}
		}
	}

	@Override
	public boolean containsValue(Object value) {
		// The value is first converted to stored form so it can match what put stored.
		Object tv = this.serializable(value, false);
		if (this.rwlock == null) {
			return this.inner.containsValue(tv);
		} else {
			try {
				this.rwlock.readLock().lock();
				return this.inner.containsValue(tv);
			} finally {
				this.rwlock.readLock().unlock();
			}
		}
	}

	@Override
	public Set<Object> keySet() {
		// Each call builds a new view over the inner key set; removing through its iterator
		// removes from inner.
		return new AbstractSet<Object>() {
			@Override
			public Iterator<Object> iterator() {
				return new Iterator<Object>() {
					private final Iterator<Object> itr = SwordMultiKeyMap.this.inner.keySet().iterator();
					private Object current;

					@Override
					public boolean hasNext() {
						return this.itr.hasNext();
					}

					@SuppressWarnings("unchecked")
					@Override
					public T next() {
						// current keeps the stored key so remove can hand it to the hook
						// afterwards.
						return (T) SwordMultiKeyMap.this.deserializable(this.current = this.itr.next(), true, false);
					}

					@Override
					public void remove() {
						SwordMultiKeyMap.this.testLock();
						try {
							this.itr.remove();
						} finally {
							// After the removal, the stored key is passed to deserializable with
							// parse clear and free set.
							SwordMultiKeyMap.this.deserializable(this.current, false, true);
						}
					}
				};
			}

			@Override
			public int size() {
				return SwordMultiKeyMap.this.size();
			}
		};
	}

	@Override
	public Collection<T> values() {
		return new AbstractCollection<T>() {
			@Override
			public Iterator<T> iterator() {
				return new Iterator<T>() {
					private final Iterator<Object> itr = SwordMultiKeyMap.this.inner.values().iterator();
					private Object current;

					@Override
					public boolean hasNext() {
						return this.itr.hasNext();
					}

					@SuppressWarnings("unchecked")
					@Override
					public T next() {
						return (T) SwordMultiKeyMap.this.deserializable(this.current = this.itr.next(), true, false);
					}

					@Override
					public void remove() {
						SwordMultiKeyMap.this.testLock();
						try {
							this.itr.remove();
						} finally {
							// As in keySet, the removed stored value is passed to deserializable
							// with parse clear and free set.
							SwordMultiKeyMap.this.deserializable(this.current, false, true);
						}
					}
				};
			}

			@Override
			public int size() {
				return SwordMultiKeyMap.this.size();
			}
		};
	}

	@Override
	public boolean isEmpty() {
		return this.inner.isEmpty();
	}

	@Override
	public int size() {
		return this.inner.size();
	}

	@Override
	public int hashCode() {
		return this.inner.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this.rwlock == null) {
			return this.inner.equals(obj);
		} else {
			try {
				this.rwlock.readLock().lock();
				return this.inner.equals(obj);
			} finally {
				this.rwlock.readLock().unlock();
			}
		}
	}

	@Override
	public String toString() {
		if (this.rwlock == null) {
			return this.inner.toString();
		} else {
			try {
				this.rwlock.readLock().lock();
				return this.inner.toString();
			} finally {
				this.rwlock.readLock().unlock();
			}
		}
	}

	@Override
	public Set<Map.Entry<Object, T>> entrySet() {
		if (this.entrySet != null) {
			return this.entrySet;
		}
		return this.entrySet = new EntrySet();
	}

	/**
	 * Identity hook that converts a key (isKey true) or a value to stored form; subclasses
	 * override it.
	 */
	protected Object serializable(Object obj, boolean isKey) {
		return obj;
	}

	/**
	 * Identity hook back to user form; callers set free from put, remove and view removal, and
	 * clear it for plain reads.
	 */
	protected Object deserializable(Object obj, boolean parse, boolean free) {
		return obj;
	}

	public final synchronized void lock() {
		this.lock = true;
	}

	public final synchronized void unLock() {
		this.lock = false;
	}

	public final boolean isLocked() {
		return this.lock;
	}

	private void testLock() {
		if (this.isLocked()) {
			throw new IllegalStateException("Map对象已被锁定，不允许修改");
		}
	}

	/**
	 * Installs the lock on this instance and returns the same instance, not a copy.
	 */
	public final synchronized SwordMultiKeyMap<T> synchronizedMap() {
		this.rwlock = new ReentrantReadWriteLock();
		return this;
	}
	
	/**
	 * 实现更快的序列化
	 */
	public void enableFastSerialible() {
		// Affects later put and serialization calls; keys already stored are not changed.
		this.supportFastSerialible = true;
	}
	
	/**
	 * Writes each pair as key then value through entrySet, so both pass the deserializable hook;
	 * the pair count goes in the header through writeSharedField, not here.
	 */
	private static byte[] toByteArray(SwordMultiKeyMap<?> map) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(map.size() * 8);
		DataOutputStream dos = new DataOutputStream(baos);
		for (Map.Entry<Object, ?> entry : map.entrySet()) {
			SerializableUtils.writeObject(entry.getKey(), dos, false);
			SerializableUtils.writeObject(entry.getValue(), dos, true);
		}
		try {
			return baos.toByteArray();
		} finally {
			dos = null;
			baos = null;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static byte[] serializable(SwordMultiKeyMap<Object> map) throws SwordBaseCheckedException {
		// Without fast mode the whole object goes through standard Java serialization.
		if (!map.supportFastSerialible) {
			return SerializableUtils.objectToByteArray(map);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				// Layout: head, a type tag (0x00 plain, 0x01 SwordDirectMemoryMap, 0x02
				// SwordLRUMap), the shared fields, the subtype's fields, then the pairs. For an
				// LRU map this is head, 0x02, size, three flags, maxSize, loadFactor, accessOrder
				// and then the pairs.
				SerializableUtils.writeHead(dos);
				if (map instanceof SwordDirectMemoryMap) {
					dos.write(0x01);
					writeSharedField(map, dos);
					dos.writeBoolean(((SwordDirectMemoryMap) map).cacheInHeapMemory());
				} else if (map instanceof SwordLRUMap) {
					SwordLRUMap<Object> lruMap = (SwordLRUMap<Object>) map;
					dos.write(0x02);
					writeSharedField(map, dos);
					dos.writeInt(lruMap.getMaxSize());
					dos.writeFloat(lruMap.getLoadFactor());
					dos.writeBoolean(lruMap.isAccessOrder());
				} else {
					dos.write(0x00);
					writeSharedField(map, dos);
				}
				dos.write(SwordMultiKeyMap.toByteArray(map));
				return baos.toByteArray();
			} catch (IOException ex) {
				// The IOException is reported as a checked error, with its message under "p0".
				Map<String,Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", ex.getMessage());
	            throw new SwordBaseCheckedException(2000010161, infoParams, ex);
			} finally {
				dos = null;
				baos = null;
			}
		}
	}
	
	private static void writeSharedField(SwordMultiKeyMap<Object> map, DataOutputStream dos) throws IOException {
		// The order size, fast flag, lock flag, sync flag must match the reads in deserializable.
		dos.writeInt(map.size());
		dos.writeBoolean(map.supportFastSerialible);
		dos.writeBoolean(map.isLocked());
		dos.writeBoolean(map.rwlock != null);
	}
	
	/**
	 * 从字节数组中加载数据
	 */
	private static void fromByteArray(DataInputStream dis, SwordMultiKeyMap<Object> map, int size) throws IOException {
		for (int i = 0; i < size; i++) {
			// Uses put, so an overriding serializable hook is applied to each loaded pair.
			map.put(SerializableUtils.readObject(dis), SerializableUtils.readObject(dis));
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static SwordMultiKeyMap<Object> deserializable(byte[] array) throws SwordBaseCheckedException {
		try {
			DataInputStream dis = SerializableUtils.checkHead(array);
			// A null stream means the head was not found, so the bytes are read as standard Java
			// serialization.
			if (dis == null) {
				return (SwordMultiKeyMap<Object>) SerializableUtils.byteArrayToObject(array);
			} else {
				SwordMultiKeyMap<Object> map = null;
				// Reads in the order the writer used: tag, size and three flags, then any subtype
				// fields inside the case branches.
				byte type = dis.readByte();
				int size = dis.readInt();
				boolean enableFastSerialible = dis.readBoolean();
				boolean locked = dis.readBoolean();
				boolean synchronizedMap = dis.readBoolean();
				switch (type) {
					case 0x00: {
						// The stored entry count is used as the initial capacity.
						map = new SwordMultiKeyMap<Object>(size);
						break;
					}
					case 0x01: {
						map = new SwordDirectMemoryMap<>(size);
						// 0x01 maps carry one more flag; false turns off heap caching.
						if (!dis.readBoolean()) {
							((SwordDirectMemoryMap) map).disableCacheInHeapMemory();
						}
						break;
					}
					case 0x02: {
						int maxSize = dis.readInt();
						float loadFactor = dis.readFloat();
						boolean accessOrder = dis.readBoolean();
						map = new SwordLRUMap<Object>(maxSize, size, loadFactor, accessOrder);
						break;
					}
				}
				//加载数据
				fromByteArray(dis, map, size);
				// Flags are restored only after the pairs are loaded, because a lock set earlier
				// would make each put throw; since fast mode also comes after, put does not turn
				// it on for loaded SwordHashKey keys.
				if (enableFastSerialible) {
					map.enableFastSerialible();
				}
				if (locked) {
					map.lock();
				}
				// synchronizedMap adds a new read/write lock to the same map; an LRU map is
				// rebuilt without a removal listener.
				if (synchronizedMap) {
					map = map.synchronizedMap();
				}
				return map;
			}
		} catch (IOException ex) {
			// Read errors are reported the same way under their own code.
			Map<String,Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", ex.getMessage());
            throw new SwordBaseCheckedException(2000010162, infoParams, ex);
		}
	}
}
