package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 定义缓存查询功能
 */
public interface ISwordCacheQuery {
	
	/**
	 * @param poolName 缓存池名称
	 * @param keys 查询的HASH键，null时返回全部数据
	 * @param timeout 操作超时时间
	 * @return 指定键的缓存数据
	 * @throws SwordBaseCheckedException
	 */
	public Object query(String poolName, SwordHashKey keys, int timeout) throws SwordBaseCheckedException;

	/**
	 * @param poolName 缓存池名称
	 * @param keys 查询的HASH键列表
	 * @param timeout 操作超时时间
	 * @return 以各键的keys()数组为键的缓存数据
	 * @throws SwordBaseCheckedException
	 */
	public Map<?, ?> query(String poolName, List<SwordHashKey> keys, int timeout) throws SwordBaseCheckedException;
	
}
