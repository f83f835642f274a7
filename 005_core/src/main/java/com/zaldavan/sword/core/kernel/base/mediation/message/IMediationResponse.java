package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口名称：IMediationResponse
 * 内容摘要： 中介服务响应类接口
 */
public interface IMediationResponse extends IMediationMessage {

	
	/**
	 * 方法名：getResponseValue
	 * 功能说明：取得服务响应返回值
	 * @return
	 */
	public Object getResponseValue(); 
	
	/**
	 * 方法名：getCallLevel
	 * 功能说明：取得调用层级
	 * @return
	 */
	public int getCallLevel();
	
	/**
	 * 方法名：getSystemContext
	 * 功能说明：取得系统上下文信息
	 * @return
	 */
	public ConcurrentHashMap<Object, Object> getSystemContext();
	
	/**
	 * 方法名：getTmpData
	 * 功能说明：取得访问过程不外泄的临时数据
	 * @return
	 */
	public ConcurrentHashMap<Object, Object> getTmpData();
	
	/**
	 * 方法名：getApplicationContext
	 * 功能说明：取得应用上下文信息
	 * @return
	 */
	public ConcurrentHashMap<Object, Object> getApplicationContext();
}
