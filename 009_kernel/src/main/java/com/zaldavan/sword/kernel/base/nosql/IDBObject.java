package com.zaldavan.sword.kernel.base.nosql;

import java.util.Map;
import java.util.Set;

/**
 * NoSQL记录对象接口
 */
public interface IDBObject {

	/**
	 * 取字段值
	 */
	Object get(String key);

	/**
	 * 转为Map
	 */
	Map<String, Object> toMap();

	/**
	 * 全部字段名
	 */
	Set<String> keySet();

	/**
	 * 设置字段值，返回原值
	 */
	Object put(String key, Object value);
}
