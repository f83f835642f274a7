package com.zaldavan.sword.kernel.base.nosql;

/**
 * DBObject对象工厂接口
 */
public interface ISwordNoSQLDBObjectFactory {

	/**
	 * 创建一个新的DBObject
	 */
	IDBObject createDBObject();
}
