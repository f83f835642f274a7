package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口名称：IMediationRequest
 * 内容摘要： 中介服务请求类接口
 */
public interface IMediationRequest extends IMediationMessage {

	/**
	 * 方法名：getServiceName
	 * 功能说明：取得服务名称
	 * @return
	 */
	public String getServiceName();
	
	/**
	 * 方法名：getServiceParam
	 * 功能说明：取得服务参数
	 * @return 服务参数数组
	 */
	public Object[] getServiceParam();
	
	/**
	 * 方法名：getUserID
	 * 功能说明：取得用户ID
	 * @return 用户ID
	 */
	public String getUserID();
	
	/**
	 * 方法名：getOrgID
	 * 功能说明：返回机构编号
	 * @return 机构编号
	 */
	public String getOrgID();
	
	/**
	 * 方法名：getCallLevel
	 * 功能说明：取得调用层级
	 * @return
	 */
	public int getCallLevel();
	
	/**
	 * 方法名：getSystemContext
	 * 功能说明：取得系统上下文信息
	 * @return 系统上下文信息
	 */
	public ConcurrentHashMap<Object, Object> getSystemContext();
	
	/**
	 * 方法名：getApplicationContext
	 * 功能说明：取得应用上下文信息
	 * @return 应用上下文信息
	 */
	public ConcurrentHashMap<Object, Object> getApplicationContext();
	
	/**
	 * 方法名：getTmpData
	 * 功能说明：取得访问过程不外泄的临时数据
	 * @return 临时数据
	 */
	public ConcurrentHashMap<Object, Object> getTmpData();

	/**
	 * 方法名：getServers
	 * 功能说明：取得服务器地址数组
	 * @return
	 */
	public String[] getServers(); 
}
