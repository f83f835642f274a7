package com.zaldavan.sword.kernel.base.multiLevelCache;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 定义缓存查询功能
 */
public interface ISwordCacheQuery {
	
	/**
	 * @param queryExpr 缓存池支持的带参数查询表达式
	 * @param param 查询参数
	 * @return 设置本次返回数据的存放处，该对象仅作为一个透传参数在此方法的调用方与缓存池获取数据代码间有效。
	 * @throws SwordBaseCheckedException
	 */
	public Object query( String queryExpr,
			Object[] param) throws SwordBaseCheckedException;

	/**
	 * @param queryExpr 缓存池名称
	 * @param key 查询的HASH键
	 * @return 指定键的缓存数据
	 * @throws SwordBaseCheckedException
	 */
	public Object query(String queryExpr, SwordHashKey key) throws SwordBaseCheckedException;
	
}
