package com.zaldavan.sword.kernel.base.nosql;

/**
 * NoSQL查询游标接口
 */
public interface IDBCursor {

	/**
	 * 是否还有记录
	 */
	boolean hasNext();

	/**
	 * 移到下一条记录并返回
	 */
	IDBObject next();

	/**
	 * 当前记录，未调用next()时为null
	 */
	IDBObject current();
}
