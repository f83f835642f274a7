/*
 * Bounds a SwordMultiKeyMap to a maximum number of entries by replacing its inner map with a
 * LinkedHashMap that drops its eldest entry once an insert pushes the size past maxSize. With
 * access order, the default when no flag is given, each get moves an entry to the end, so the
 * least recently used entry is dropped; otherwise the oldest inserted one is. An optional listener
 * sees each dropped entry before it is removed.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * @description LRUMap
 *
 */
public class SwordLRUMap<T> extends SwordMultiKeyMap<T> {
	
	private static final long serialVersionUID = -7862511439643941193L;

	public static final int DEFAULT_MAX_SIZE = 100;
	
	public static final int DEFAULT_INITIAL_CAPACITY = 16;

	public static final float LOAD_FACTOR = 0.75f;

	/**
	 * Transient, so Java serialization does not keep it and a restored map needs it set again.
	 */
	private transient RemoveEntryListener<T> listener;

	private final int maxSize;

    private final boolean accessOrder;

    private final float loadFactor;

	public SwordLRUMap() {
		this(DEFAULT_MAX_SIZE);
	}

	public SwordLRUMap(boolean accessOrder) {
		this(DEFAULT_MAX_SIZE, accessOrder);
	}

	public SwordLRUMap(int maxSize) {
		this(maxSize, DEFAULT_INITIAL_CAPACITY, LOAD_FACTOR);
	}

	public SwordLRUMap(int maxSize, boolean accessOrder) {
		this(maxSize, DEFAULT_INITIAL_CAPACITY, LOAD_FACTOR, accessOrder);
	}

	public SwordLRUMap(int maxSize, int initialCapacity, boolean accessOrder) {
		this(maxSize, initialCapacity, LOAD_FACTOR, accessOrder);
	}

	public SwordLRUMap(int maxSize, float loadFactor) {
		this(maxSize, DEFAULT_INITIAL_CAPACITY, loadFactor);
	}

	public SwordLRUMap(int maxSize, float loadFactor, boolean accessOrder) {
		this(maxSize, DEFAULT_INITIAL_CAPACITY, loadFactor, accessOrder);
	}

	public SwordLRUMap(int maxSize, int initialCapacity, float loadFactor) {
		this(maxSize, initialCapacity, loadFactor, true);
	}

	public SwordLRUMap(int maxSize, int initialCapacity, float loadFactor, boolean accessOrder) {
		this.maxSize = maxSize;
		this.accessOrder = accessOrder;
		this.loadFactor = loadFactor;
		LinkedHashMap<Object, Object> map = null;
		// The superclass constructor has already set a HashMap as inner; this map replaces it.
		map = new LinkedHashMap<Object, Object>(initialCapacity, loadFactor, accessOrder) {

			private static final long serialVersionUID = 1727596263722141379L;

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> entry) {
				// LinkedHashMap calls this after each insert; with maxSize 100, the 101st distinct
				// key makes the size 101 and the eldest entry is removed. The listener gets the
				// inner map's raw entry.
				boolean remove = this.size() > SwordLRUMap.this.maxSize;
				if(remove && SwordLRUMap.this.listener != null) {
					SwordLRUMap.this.listener.event((Map.Entry) entry);
				}
				return remove;
			}
		};
		// Every call on the inner map is synchronized because in access order even get reorders
		// the linked list.
		this.inner = Collections.synchronizedMap(map);
	}

	public void setRemoveEventListener(RemoveEntryListener<T> listener) {
		this.listener = listener;
	}

	public int getMaxSize() {
		return this.maxSize;
	}

	public boolean isAccessOrder() {
		return this.accessOrder;
	}

	public float getLoadFactor() {
		return this.loadFactor;
	}

	public interface RemoveEntryListener<T> {

		public void event(Map.Entry<Object, T> entry);
	}
}
