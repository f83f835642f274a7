/*
 * Management interface for putting, reading and removing string global variables by key.
 */
package com.zaldavan.sword.core.kernel.utils.container;

/**
 * 全局变量存储服务监控对象接口定义，非对外接口
 */
public interface ISwordGlobalVariablesMXBean {

	public String put(String key, String value);

	public String get(String key);

	public String remove(String key);

}
