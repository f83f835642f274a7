/*
 * Per-session buffer holding each collected service call as an XML string until the collector
 * writes them all to one file. The base class keeps the latest record per service by overwriting
 * that service's slot in the list. The collector's anonymous subclasses change this to keep-first
 * or keep-all.
 */
package com.zaldavan.sword.unitTest.collector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Title: 测试数据收集器</p>
 * <p>Description: 此类将数据先全部暂存内存，在业务处理结束后统一输出到磁盘上</p>
 */
public class SwordUnitTestData {
	/**
	 * 测试数据dataCollection Key
	 */
	public static final String ServiceTestData = "ServiceTestData";
	
	/**
	 * 服务在保存过程中是否需要覆盖原始记录
	 * @key-service-name 服务名称
	 * @value-record-position 记录所在serviceTestData中的位置，如果此属性为-1则表示禁止覆盖原始记录
	 */
	final Map<String, Integer> services = new HashMap<String, Integer>();
	
	/**
	 * 已收集的服务测试数据（XML）
	 */
	final List<String> serviceTestData = new ArrayList<String>();
	
	/**
	 * 服务调用堆栈
	 */
	final Stack<Map<String, Object>> callServiceStack = new Stack<Map<String, Object>>();

	/**
	 * 第一个执行的服务名称
	 */
	static final ThreadLocal<String> rootService = new ThreadLocal<String>();
	
	/**
	 * The base policy accepts every service; subclasses may refuse.
	 */
	public boolean canCollect(String serviceName) {return true;}
	/**
	 * 存放指定service的测试数据
	 * @param serviceName
	 * @param data
	 */
	public void putServiceTestData(String serviceName, String data) {
		//如果已经允许替换原始记录则覆盖位置
		//否则存放到serviceTestData中
		int idx = -1;
		 // Worked case: the first put for "A" stores A→0 and appends, giving a list of size 1. A
		 // second put for "A" finds index 0 and replaces that entry instead of appending. A stored
		 // value of -1 makes every put append.
		 if (services.containsKey(serviceName)) {
			 idx = services.get(serviceName);
		 }
		 if (idx == -1) {
			 services.put(serviceName, this.serviceTestData.size());
			 this.serviceTestData.add(data);
		 } else {
			 this.serviceTestData.set(idx, data);
		 }
	}
	
	/**
	 * Returns the live list, not a copy; release iterates it to build the file.
	 */
	public final List<String> getServiceTestData() {return this.serviceTestData;}
}
