/*
 * Holds one named cache pool: its rows, kept in a heap SwordMultiKeyMap or a SwordDirectMemoryMap
 * depending on its manager, plus its version, timeout, index columns, query expressions and an
 * optional string form of the data. put, puts and updateAllData write rows, and each refreshes the
 * hit time, marks the pool loaded and maintains rowCount. Most writers and setters call testLock,
 * so they fail while the map is locked through lock(). Reads also call hit(), which makes
 * isTimeOut measure idle time since the last access. The constructor needs the owning manager to
 * be registered already with the master manager.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.kernel.base.multiLevelCache.SwordHashKey;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.container.SwordDirectMemoryMap;
import com.zaldavan.sword.kernel.utils.container.SwordDirectMemoryObject;
import com.zaldavan.sword.kernel.utils.container.SwordMultiKeyMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class SwordCachePool implements ISwordCachePool{

	private static final long serialVersionUID = -2805982633821489233L;
	
	/**
	 * 最近一次访问时间，用于判断缓存池是否超时
	 */
	protected final long[] hitTime = ObjectUtils.cacheLineLongArray(0, new long[]{System.currentTimeMillis()});
	
	/**
	 * 缓存池名称
	 */
	protected final String poolName;
	
	/**
	 * 内部名称
	 */
	protected final String internalName;
	
	/**
	 * 对应的缓存管理器名称
	 */
	protected final String cacheManager;
	
	/**
	 * 缓存池版本
	 */
	protected volatile String version = ""+System.nanoTime();
	
	/**
	 * 缓存池初始化容量
	 */
	protected int initialCapacity;
	
	/**
	 * 获取缓存池数据的查询表达式
	 */
	protected String queryExpr;
	
	/**
	 * Built lazily from groupIndexColumns and then reused.
	 */
	protected String queryExprByGroupIndex;
	
	/**
	 * 获取单个缓存池数据的查询表达式
	 */
	protected String queryDataFromDBExpr;
	
	protected String queryDataFromDBExprByGroupIndex;
	
	/**
	 * 查询单列数据时所使用的默认列
	 */
	protected String defaultColumn;
	
	/**
	 * 构成查询索引的列，用于查询单条缓存池数据
	 */
	protected String[] indexColumns;
	
	/**
	 * When set, get(null) flattens or filters the stored values instead of returning them as they
	 * are.
	 */
	protected String[] groupIndexColumns;
	
	/**
	 * 缓存池生存时间，缓存池中所有Key相同
	 */
	protected int timeout;
	
	/**
	 * 缓存池实际存储的数据
	 */
	private final SwordMultiKeyMap<Object> cache;
	
	/**
	 * 此缓存池是否使用堆外内存<br>
	 * 当前缓存池是否使用堆外内存，由其所挂载的缓存管理是否启用堆外存储策略而决定；
	 * 当缓存管理器启用了堆外存储策略后，挂在其下面的所有缓存池都将启用堆外内存存储策略<br>
	 */
	private final boolean inDirectMemory;
	
	/**
	 * 此缓存池中是否存储有公共部分数据
	 */
	protected final boolean sharedCached;
	
	/**
	 * 当前缓存池的数据是否是从数据库中直接查询的，即未被加载到系统中的
	 */
	protected volatile boolean queryFromDB = false;
	
	/**
	 * 标识当前缓存池是否已加载完毕
	 */
	protected volatile boolean isLoaded = false;
	
	protected boolean canRefresh = false;
	
	/**
	 * 标识当前缓存池中的数据，是否需要以字符串形式存储在缓存中
	 */
	protected boolean generateJSON = false;
	
	/**
	 * Holds a String on heap, or a SwordDirectMemoryObject when inDirectMemory is set.
	 * getStringData unwraps either form.
	 */
	protected volatile Object stringData = null;
	
	/**
	 * put adds 1, puts adds the map size and remove subtracts 1. updateAllData and clearCache
	 * reset it.
	 */
	protected final AtomicLong rowCount = new AtomicLong(0L);
	
	protected String errorMsg;
	
	public SwordCachePool(String cacheManager, String poolName, int initialCapacity, int timeout, boolean canRefresh){
		this.poolName = poolName;
		// Appends a random non-negative suffix in most cases, such as "pool-123456".
		this.internalName = poolName + "-" + Math.abs(new Random().nextLong());
		this.cacheManager = cacheManager;
		
		this.initialCapacity = initialCapacity;
		// A negative timeout becomes Integer.MAX_VALUE. Zero stays zero, which isTimeOut treats as
		// never expiring.
		this.timeout = timeout < 0 ? Integer.MAX_VALUE : timeout;
		this.canRefresh = canRefresh;
		
		/**
		 * 如果当前缓存池挂载在一个启用了堆外存储策略的缓存管理中，则当前缓存池也会使用堆外内存，否则使用堆内内存
		 */
		this.inDirectMemory = SwordComponentRef.cacheMasterManager.getCacheManager(this.cacheManager).isInDirectMemory();
		this.sharedCached = SwordComponentRef.cacheMasterManager.getCacheManager(this.cacheManager).isSharedCacheManager();
		// Only the parameter is replaced. The field keeps the value passed in, so 0 stays 0 in
		// getInitialCapacity while the map is sized for 10.
		if(initialCapacity <= 0) initialCapacity = 10;
		
		/**
		 * 根据是否启用了堆外内存策略，使用不同的容器来存储缓存数据
		 */
		if (this.inDirectMemory)
			this.cache = new SwordDirectMemoryMap(initialCapacity, 0.2f);
		else
			this.cache = new SwordMultiKeyMap<Object>(initialCapacity, 0.2f);
	}
	
	public SwordCachePool(String cacheManager, String poolName, String version, int initialCapacity, int timeout, boolean canRefresh) {
		this(cacheManager, poolName, initialCapacity, timeout, canRefresh);
		this.version = version;
	}
	
	@Override
	public String getPoolName() {
		return poolName;
	}

	@Override
	public String getCacheManager() {
		return cacheManager;
	}

	@Override
	public void setVersion(String version) {
		testLock();
		this.version = version;
	}

	@Override
	public String getVersion() {
		return version;
	}
	
	@Override
	public void put(Object key, Object obj, String version) throws SwordBaseCheckedException {
		put(key, obj, version, this.timeout);
	}

	/**
	 * This call's timeout replaces the pool-wide timeout. version and isLoaded are set before the
	 * row is inserted.
	 */
	public void put(Object key, Object obj, String version, int timeout) throws SwordBaseCheckedException {
		testLock();
		
		hit();
		
		this.version = version;
		this.isLoaded = true;
		this.timeout = timeout;
		
		rowCount.addAndGet(1L);
		
		((SwordMultiKeyMap) this.cache).put(key, obj);
	}
	
	public void puts(Map<Object, Object> data, String version, int exp) throws SwordBaseCheckedException {
		testLock();
		
		hit();
		
		this.cache.putAll(data);
		
		this.version = version;
		this.isLoaded = true;
		
		rowCount.addAndGet(data.size());
	}

	@Override
	public void updateAllData(Object datas, String stringData, String version) throws SwordBaseCheckedException {
		testLock();
		
		hit();
		
		this.cache.clear();
		this.cache.putAll((SwordMultiKeyMap<Object>)datas);
		
		// When inDirectMemory is set, the string is copied into a direct-memory object.
		if (this.inDirectMemory && stringData != null)
			this.stringData = new SwordDirectMemoryObject(stringData);
		else
			this.stringData = stringData;
		this.version = version;
		this.isLoaded = true;
		
		this.rowCount.set(this.cache.size());
	}

	@Override
	public Object get(SwordHashKey key, int timeout) throws SwordBaseCheckedException {
		hit();
		
		if(queryFromDB){
			return SwordCacheUtils.getFromDB(poolName, key == null ? null : key.keys());
		}else{
			if(key == null){
				Collection<Object> values = getAll();
				
				if(groupIndexColumns == null || groupIndexColumns.length <= 0)
					return values;
				
				List<Object> list = new ArrayList<Object>(values.size()>>1);
				for (Object value : values) {
					// Without index columns, each value is treated as a List and its elements are
					// added. With index columns, List values are skipped and single rows are kept.
					if(indexColumns == null || indexColumns.length == 0){
						list.addAll((List<?>)value);
					}else{
						if(value instanceof List)
							continue;
						else
							list.add(value);
					}
				}
				
				return list;
			}else{
				return getOne(key, timeout);
			}
		}
	}
	
	@Override
	public Map<?, ?> get(List<SwordHashKey> keys, int timeout) throws SwordBaseCheckedException{
		// The map is keyed by each key's keys() array. Java arrays hash by identity, so a lookup
		// needs the same array instance.
		Map<Object[],Object> values = new HashMap<Object[], Object>(keys.size());
		for (SwordHashKey key : keys) {
			values.put(key.keys(), get(key, timeout));
		}
		return values;
	}
	
	/**
	 * A protected hook for single-key reads, implemented here as a direct map lookup.
	 */
	protected Object getOne(SwordHashKey keys, int timeout) throws SwordBaseCheckedException{
		return this.cache.get(keys);
	}
	
	protected Collection<Object> getAll() throws SwordBaseCheckedException{
		Collection<Object> values = this.cache.values();
		return values;
	}
	
	public Object remove(Object key, boolean reply, int timeout) throws SwordBaseCheckedException {
		testLock();
		hit();
		
		// A null key returns before rowCount or the map is touched. reply decides whether the
		// removed value is returned.
		if(key == null) return null;
		
		rowCount.addAndGet(-1L);
		Object value = ((SwordMultiKeyMap) this.cache).remove(key);
		
		if(reply)
			return value;
		else
			return null;
	}

	@Override
	public int getInitialCapacity() {
		return this.initialCapacity;
	}

	@Override
	public Object getCache() {
		return this.cache;
	}
	
	@Override
	public void clearCache(boolean unLock) throws SwordBaseCheckedException{
		// Does not call testLock, so it can clear a locked pool. With unLock true, the lock is
		// released first.
		if(unLock){
			unLock();
		}
		
		hit();
		
		if(this.cache != null)
			this.cache.clear();
		isLoaded = false;
		stringData = null;
		
		rowCount.set(0L);
	}

	@Override
	public void setDefaultColumn(String defaultColumn) {
		testLock();
		this.defaultColumn = defaultColumn;
	}
	
	public String getDefaultColumn() {
		return this.defaultColumn;
	}

	@Override
	public void setIndexColumns(String[] indexColumns) {
		testLock();
		this.indexColumns = indexColumns;
	}

	@Override
	public String[] getIndexColumns() {
		return this.indexColumns;
	}

	@Override
	public String[] getGroupIndexColumns() {
		return groupIndexColumns;
	}

	@Override
	public void setGroupIndexColumns(String[] groupIndexColumns) {
		this.groupIndexColumns = groupIndexColumns;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	@Override
	public void setLoaded(boolean isLoaded) {
		testLock();
		this.isLoaded = isLoaded;
	}

	@Override
	public final boolean isLoaded() {
		return this.isLoaded;
	}

	@Override
	public boolean canRefresh() {
		return canRefresh;
	}

	@Override
	public String getStringData() {
		if(stringData == null) return null;
		
		if (this.inDirectMemory)
			return (String)((SwordDirectMemoryObject)this.stringData).get();
		else
			return (String)this.stringData;
	}

	@Override
	public void setStringData(String stringData) {
		testLock();
		if (this.inDirectMemory)
			this.stringData = new SwordDirectMemoryObject(stringData);
		else
			this.stringData = stringData;
	}

	@Override
	public void setQueryExpr(String queryExpr) {
		testLock();
		this.queryExpr = queryExpr;
	}

	@Override
	public String getQueryExpr() {
		return this.queryExpr;
	}

	@Override
	public void setGenerateJSON(boolean generateJSON) {
		testLock();
		this.generateJSON =  generateJSON;
	}

	@Override
	public boolean isGenerateJSON() {
		return this.generateJSON;
	}
	
	@Override
	public boolean isQueryFromDB() {
		return queryFromDB;
	}

	@Override
	public void setQueryFromDB(boolean queryFromDB) {
		testLock();
		this.queryFromDB = queryFromDB;
	}

	/**
	 * Built once and cached. queryExpr "Q" with index columns [a,b] gives "select row_.* from (Q)
	 * row_ where a=? and b=?". indexColumns must be non-null here.
	 */
	public String getQueryDataFromDBExpr() {
		if(this.queryDataFromDBExpr != null)
			return this.queryDataFromDBExpr;
		
		StringBuilder expr = new StringBuilder("select row_.* from (");
							expr.append(queryExpr).append(") row_ where ");
		for (String indexColumn : this.indexColumns) {
			expr.append(indexColumn).append("=? and ");
		}
		// Drops the trailing " and " (5 characters) left by the loop.
		expr.setLength(expr.length() - 5);
		
		return (this.queryDataFromDBExpr = expr.toString());
	}
	
	public String getQueryDataFromDBExprByGroupIndex(){
		// Returns null when no group index columns are set.
		if(this.groupIndexColumns == null || this.groupIndexColumns.length == 0)
			return null;

		if(this.queryDataFromDBExprByGroupIndex != null)
			return this.queryDataFromDBExprByGroupIndex;
		
		StringBuilder expr = new StringBuilder("select row_.* from (");
							expr.append(queryExpr).append(") row_ where ");
		for (String indexColumn : this.groupIndexColumns) {
			expr.append(indexColumn).append("=? and ");
		}
		expr.setLength(expr.length() - 5);
		
		return (this.queryDataFromDBExprByGroupIndex = expr.toString());
	}
	
	@Override
	public long getRowCount() {
		return rowCount.get();
	}

	@Override
	public final void lock() {
		if(this.cache != null)
			this.cache.lock();
	}
	 
	@Override
	public final void unLock() {
		if(this.cache != null)
			this.cache.unLock();
	}
	
	public final boolean isLocked(){
		if(this.cache == null) return false;
		return this.cache.isLocked();
	}
	
	/**
	 * Throws IllegalStateException while the map is locked, and does nothing when there is no map.
	 */
	private void testLock(){
		if(this.cache == null) return;
		
		if(this.cache.isLocked())
			throw new IllegalStateException("缓存池已被锁定，不允许修改");
	}

	protected final void hit(){
		hitTime[0] = System.currentTimeMillis();
	}

	@Override
	public void destroy() throws SwordBaseCheckedException {
		clearCache(true);
	}

	@Override
	public final boolean isTimeOut() {
		// timeout is in seconds, so 30 means more than 30000 ms idle since the last hit(). Zero
		// disables expiry.
		if (timeout > 0 && System.currentTimeMillis() - hitTime[0] > timeout * 1000L){
			return true;
		}
		return false;
	}
	
	public void setErrorMsg(String errorMsg){
		this.errorMsg = errorMsg;
	}
}
