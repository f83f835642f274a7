/*
 * A HashMap whose entries can be keyed by several values at once: multi-part keys are wrapped in a
 * SwordHashKey, while a single value is used as the key directly. Rows from map or value-object
 * lists can be indexed by chosen fields. While the lock flag is set, put, putAll, remove and clear
 * throw IllegalStateException; unLock lifts this.
 */
package com.zaldavan.sword.kernel.utils.container;

import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwordMultiKeyMap<T> extends HashMap<Object,T> {
	private static final long serialVersionUID = 7500652548374123656L;

	/**
	 * 锁定后不允许修改（put、putAll、remove、clear）
	 */
	private volatile boolean locked = false;

	public SwordMultiKeyMap(){
		super();
	}
	
	public SwordMultiKeyMap(int initialCapacity,float loadFactor){
		super(initialCapacity,loadFactor);
	}
	
	public SwordMultiKeyMap(int initialCapacity){
		super(initialCapacity);
	}
	
	public SwordMultiKeyMap(Map<? extends Object,? extends T> m) {
		super(m);
	}

	/**
	 * Calling clear first makes a locked map fail before any row is read. Each row is keyed by its
	 * keyFieldNames values in that order, so {"a","b"} stores the row under SwordHashKey([a, b]).
	 */
	public void loadDataFromMapList(String[] keyFieldNames, List<? extends Map<?,?>> data){
		clear();
		for(Map<?,?> row:data){
			Object[] keyValue=new Object[keyFieldNames.length];
			for(int i=0;i<keyFieldNames.length;i++){
				keyValue[i]=row.get(keyFieldNames[i]);
			}
			put(keyValue,(T)row);
		}
	}
	public void loadDataFromVOListOrPOList(String[] keyFieldNames, List<? extends IValueObject> data){
		clear();
		for(IValueObject row:data){
			Object[] keyValue=new Object[keyFieldNames.length];
			for(int i=0;i<keyFieldNames.length;i++){
				keyValue[i]=row.getFieldValue(keyFieldNames[i]);
			}
			put(keyValue,(T)row);
		}
	}
	
	/**
	 * Needs at least one key, because an empty array fails at keys[0]. Returns the stored row, not
	 * the previous value.
	 */
	public T put(Object[] keys,T row) {
		// several keys are combined into one SwordHashKey, a single key is used directly
		Object internalKey=null;
		if(keys.length>1){
			internalKey=new SwordHashKey(keys);
		}else{
			internalKey=keys[0];
		}
		put(internalKey,row);
		return row;
	}
	
	/**
	 * Lookups must pass the parts in the same order used when loading. A null or empty keys array
	 * looks up the null key.
	 */
	public T get(Object ... keys){
		Object internalKey=null;
		if(keys==null||keys.length==0)
			internalKey=null;
		else{
			if(keys.length>1){
				internalKey=new SwordHashKey(keys);
			}else{
				internalKey=keys[0];
			}
		}
		return get(internalKey);
	}

	public T get(Object key){
		return super.get(key);
	}
	
	/**
	 * The lock check happens in remove(Object), which this method calls.
	 */
	public T remove(Object ... keys){
		Object internalKey=null;
		if(keys==null||keys.length==0)
			internalKey=null;
		else{
			if(keys.length>1){
				internalKey=new SwordHashKey(keys);
			}else{
				internalKey=keys[0];
			}
		}
		return remove(internalKey);
	}
	
	public T remove(Object key){
		testLock();
		return super.remove(key);
	}

	@Override
	public T put(Object key,T value){
		testLock();
		return super.put(key,value);
	}

	@Override
	public void putAll(Map<? extends Object,? extends T> m){
		testLock();
		super.putAll(m);
	}

	@Override
	public void clear(){
		testLock();
		super.clear();
	}

	public void lock(){
		locked=true;
	}

	public void unLock(){
		locked=false;
	}

	public boolean isLocked(){
		return locked;
	}

	private void testLock(){
		if(locked)
			throw new IllegalStateException("Map对象已被锁定，不允许修改");
	}
}
