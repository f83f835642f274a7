package com.zaldavan.sword.core.kernel.base.multiLevelCache;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * 类 名 称：ISwordCacheQuery
 * 内容摘要：Cache池查询接口定义
 */
public interface ISwordCacheQuery {
	
	/**
	 * 方法名：query
	 * 功能说明：用于根据key查询一条记录,缓存中不到时查询数据的方式.
	 * @param cachePoolName 缓存池名称
	 * @param key 定义key
	 * @param needTTL 缓存中的存活时间
	 * @return 查询对应的value值对象
	 * @throws SwordBaseCheckedException 抛出异常信息
	 */
	Object query(final String cachePoolName, final Object key,
			final int needTTL) throws SwordBaseCheckedException;

	/**
	 * 方法名：query
	 * 功能说明：批量查找
	 * @param cachePoolName 缓存池名称
	 * @param keys 对应的key对应对象列表
	 * @param needTTL 缓存中的存活时间
	 * @return 结果
	 * @throws SwordBaseCheckedException 抛出异常信息
	 */
	Map<?, ?> query(final String cachePoolName, final List<Object> keys,
			final int needTTL) throws SwordBaseCheckedException;
}
