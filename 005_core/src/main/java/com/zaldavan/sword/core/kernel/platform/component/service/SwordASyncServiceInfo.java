/*
 * Records which service proxy codes are registered as asynchronous, in a static concurrent map
 * shared by all threads.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来存储异步服务的信息
 */
public final class SwordASyncServiceInfo {
	/**存储异步服务对象
	 */
	private static final Map<String, Boolean> asyncService = new ConcurrentHashMap<String, Boolean>(100);
	
	/**
	 * 判断某服务是否为异步服务
	 * @param serviceProxyCode
	 * @return
	 */
	public static boolean isASyncService(String serviceProxyCode){
		return asyncService.containsKey(serviceProxyCode);
	}
	
	/**
	 * 将注册的异步服务添加到记录表中
	 * @param serviceProxyCode
	 */
	public static void putASyncService(String serviceProxyCode){
		// Only key presence counts; the value is always true.
		asyncService.put(serviceProxyCode, true);
	}
}
