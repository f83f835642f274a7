/*
 * Base for one level of a chained cache. Each level stores values in its own pools and may name a
 * next level, which is resolved lazily through the master manager. Writes, removals and pool
 * clears apply to this level first and then go down the chain. Reads try this level and fall back
 * to the next, copying a found value back here with limitTime as its expiry. Subclasses supply
 * local storage and pool creation, and must assign cachePoolManager.
 */
package com.zaldavan.sword.core.components.cache.manager;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public abstract class AbsSwordCacheManager implements ISwordCacheManager {
	
	protected String name;//cache第n级的 名字
	
	protected String nextCacheManagerName = null;//主要是用于数据保持的同步的。正常情况下应该是null。
	
	protected ISwordCacheManager nextCacheManager = null;//主要是用于数据保持的同步的。
	
	/**
	 * Passed as the timeout of every pool that registerPool creates, and returned by getTimeOut.
	 */
	protected Integer maxTime = 50;
	
	protected Integer limitTime = 10;// 小于 maxTime，回写本级缓存时使用
	
	protected String memo;//描述信息
	
	/**
	 * Not assigned in this class. A subclass must set it before registerPool, unRegisterPool,
	 * clearPool or the cleaner's sweep use it, or those throw NullPointerException.
	 */
	public Map<String, ISwordCachePool> cachePoolManager;// key是名字，不是id
	
	@Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		this.name = cacheInfo.get("name");// 每个cache level的名字，用于指向下一个cache或者放进某个Pool
		this.nextCacheManagerName = cacheInfo.get("nextCache");
		// A next level that is not registered yet resolves to null here and is found later by
		// getNextCacheManager.
		if(nextCacheManagerName!=null&&!"".equals(nextCacheManagerName.trim())){
			AbsSwordCacheManager nextCache = (AbsSwordCacheManager)SwordComponentRef.cacheMasterManager.getCacheManager(nextCacheManagerName);
			this.nextCacheManager = nextCache;
		}
	}

	@Override
	public void stop() throws SwordBaseCheckedException {

	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public ISwordCacheManager getNextCacheManager() {
		// 启动时下一级可能尚未注册，此处按名字延迟查找
		if (nextCacheManager == null && nextCacheManagerName != null
				&& !"".equals(nextCacheManagerName.trim())) {
			AbsSwordCacheManager nextCache = (AbsSwordCacheManager) SwordComponentRef.cacheMasterManager
					.getCacheManager(nextCacheManagerName);
			nextCacheManager = nextCache;
		}

		return this.nextCacheManager;
	}

	@Override
	public boolean putToKV(String poolName, Object keys, Object value, Integer time,
			boolean isNeedSerialized) {
		Object temp = value;
		// Java serialization is tried first. If it yields null, as for a non-serializable or null
		// value, a fastjson string is stored instead.
		if(isNeedSerialized) {// 需要序列化工作
			temp = objectToBytes(value);
			if(temp == null) {
				temp = JSONObject.toJSONString(value);
			} 
		}
		
		// The return value reflects only this level; the next level's outcome is ignored.
		boolean isSuccess = this.setLocalReposity(poolName, keys, temp,time);

		// Calling the getter first performs the lazy lookup that fills nextCacheManager, which the
		// next line then uses directly.
		if (this.getNextCacheManager() != null) {
			this.nextCacheManager.putToKV(poolName, keys, temp,time, false);// false,已序列化的值不再重复序列化
		}

		return isSuccess;
	} 
	
	/**
	 * 存储 K-V 到本级缓存
	 */
	protected abstract boolean setLocalReposity(String poolName, Object keys, Object value,Integer time);

	@Override
	public <T> T getFromKV(String poolName, Object keys, Class<T> clazz,
			boolean isSerialized) {
		
		Object result = this.getFromLocalReposity(poolName, keys);

		if (result == null) {// 本级没有，从相邻进行尝试
			if (this.getNextCacheManager() != null) {
				 // Asks with isSerialized false so the next level returns the stored form
				 // unchanged, and deserialization happens only once, here.
				 result = this.nextCacheManager.getFromKV(poolName, keys,clazz, false);

			} 
			
			if(result!=null){
				// 触发 本级的cache 中更新
				 this.setLocalReposity(poolName, keys,result,this.limitTime);
			} 
		}
		
		T temp = null;
		
		// A String is parsed as JSON into clazz, and a byte[] is Java-deserialized. For example, a
		// non-serializable object written with serialization comes back from its JSON text. Any
		// other value is cast unchecked, so a type mismatch surfaces at the caller.
		if(isSerialized && result instanceof String) {
			temp = JSONObject.parseObject((String)result,clazz);
		} else if(isSerialized && result instanceof byte[]){
			temp = (T)bytesToObject((byte[])result);
		} else {
			temp = (T)result;
		}
		
		
		return temp;
	}
	
	protected int getTimeOut(){
		return maxTime;
	}
	
	/**
	 * @return 创建对应的Pool，当然Pool可能和CacheRegion是同样的概念
	 */
	protected abstract ISwordCachePool createCachePoolObject(String poolName,int parameter,int timeOut)
			throws SwordBaseCheckedException;

	protected ISwordCachePool registerPool(String poolName, int parameter)
			throws SwordBaseCheckedException {
		ISwordCachePool cachePool = this.createCachePoolObject(poolName,
				parameter,this.maxTime);
		// Stored under the pool's own name rather than the argument. It replaces any pool of that
		// name without destroying it.
		cachePoolManager.put(cachePool.getPoolName(), cachePool);
		return cachePool;
	}

	protected boolean unRegisterPool(String poolName)
			throws SwordBaseCheckedException {

		ISwordCachePool cachePool =    cachePoolManager.remove(poolName);
		
		if(cachePool != null){
			cachePool.destroy();
		} 

		// Returns true even when no pool was registered under the name.
		return true;
	}

	@Override
	public Map<String, ISwordCachePool> getAllCachePool() {
		return cachePoolManager;
	}

	/**
	 * 读取本级缓存中的数据
	 */
	protected abstract Object getFromLocalReposity(String poolName, Object keys);

	@Override
	public boolean remove(String poolName, Object key) {
		boolean isSuccess = this.removeFromLocalReposity(poolName, key);

		if (this.getNextCacheManager() != null) {
			// Short-circuits: if removal at this level fails, the next level is not asked.
			isSuccess = isSuccess && this.nextCacheManager.remove(poolName, key);
		}

		return isSuccess;
	}
	
	/**
	 * 本级内存移除。主要给remove使用
	 */
	protected abstract boolean removeFromLocalReposity(String poolName, Object key);

	@Override
	public boolean clearPool(String poolName) {
		boolean isSuccess = true;
		// The pool is removed from the map as well as cleared. The next level is cleared only if
		// this step succeeded, and also when no pool existed here.
		ISwordCachePool cachePool = cachePoolManager.remove(poolName);
		
		if(cachePool != null){
			isSuccess = isSuccess && cachePool.clearCache();
		}

		if (this.getNextCacheManager()  != null) {
			isSuccess = isSuccess && this.nextCacheManager.clearPool(poolName);
		}

		return isSuccess;
	}
	
	/**
	 * 序列化，失败时返回null
	 */
	private static byte[] objectToBytes(Object obj) {
		// Returns null for a null input or when writing fails, which sends putToKV to its JSON
		// fallback.
		byte[] bytes = null;
		if(obj != null){
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ObjectOutputStream oo = new ObjectOutputStream(bo);
				oo.writeObject(obj);
				bytes = bo.toByteArray();
				bo.close();
				oo.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bytes;
	}
	
	
	/**
	 * 反序列化，失败时返回null
	 */
	private static Object bytesToObject(byte[] bytes) {
		// Returns null on failure, so getFromKV then yields null.
		Object obj = null;
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
			ObjectInputStream oi = new ObjectInputStream(bi);
			obj = oi.readObject();
			bi.close();
			oi.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
}
