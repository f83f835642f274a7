/*
 * A cache-pool hash key built from one or more values. hashCode, equals and toString each walk the
 * same stored array, which is kept as passed and not copied. Two keys are equal when their arrays
 * have the same length and equal elements in the same order.
 */
package com.zaldavan.sword.kernel.base.multiLevelCache;

/**
 * 缓存池的HASH查询键。
 */
public class SwordHashKey implements ISwordCacheKey {
	
	/**序列化版本号**/
	private static final long serialVersionUID = 421959287701345983L;
	/**key值列表**/
	private Object[] keys;
	/**
	 * key值列表
	 * @param keys
	 */
	public SwordHashKey(Object ...keys) {
		// An empty key is refused, so every later method can read keys[0] and keys.length-1.
		if(keys==null||keys.length==0)throw new IllegalArgumentException("Hash键列表不能为空");
		this.keys = keys;
	}
	/**
	 * 取哈希值
	 */
	public int hashCode() {
		int h = 0;
		for(Object key:keys){
			// The XOR ignores order, so (a,b) and (b,a) hash alike but stay unequal; a null
			// element throws NullPointerException here.
			h ^= key.hashCode();
		}
	    // Shifts and adds spread the combined bits across the whole int.
	    h += ~(h << 9);
	    h ^=  (h >>> 14);
	    h +=  (h << 4);
	    h ^=  (h >>> 10);
		return h;
	}
	
	/**
	 * 取key值列表
	 * @return
	 */
	public Object[] keys(){
		return keys;
	}
	
	/**
	 * 判断是否相等
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj){
		boolean isEquals = false;
		if(!(obj instanceof SwordHashKey))return false;
		
		SwordHashKey dest = (SwordHashKey)obj;
		
		Object[] destKeys = dest.keys();
		
		if(keys.length!=destKeys.length)return false;
		for(int i=0;i<keys.length;i++){
			isEquals = keys[i].equals(destKeys[i]);
			if(!isEquals)return false;
		}
		
		return isEquals;
	}
	
	/**
	 * 取对象描述
	 * @return
	 */
	public String toString(){
		
		// A single value prints alone; ("A", 3) prints as A,3.
		if(keys.length==1)return keys[0].toString();
		
		StringBuilder builder  = new StringBuilder();
		
		for(int i=0;i<keys.length-1;i++){
			builder.append(keys[i]);
			builder.append(",");
		}
		
		builder.append(keys[keys.length-1]);
		
		return builder.toString();
	}
	
	
	
}
