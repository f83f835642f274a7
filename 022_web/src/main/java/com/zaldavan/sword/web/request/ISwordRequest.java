package com.zaldavan.sword.web.request;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable, so a request and everything it holds can be passed on or stored beyond the servlet
 * request.
 */
public interface ISwordRequest extends Serializable {
	
	/**
	 * 获取请求类型： get/post
	 * @return
	 */
	public String getMethodType();
	
	/**
	 * 获取请求服务器端口
	 */
	public int getHttpServerPort();
	
	/**
	 * 获取请求服务器应用上下文
	 */
	public String getHttpServerContextPath();

	/**
	 * 获取请求URI传参数
	 * @return
	 */
	public String getURIParameter();
	
	/**
	 * 获取所有请求数据
	 */
	public Map<String, String[]> getDataMap();

	/**
	 * 获取服务名称
	 * @return
	 */
	public String getServiceName();
	
	/**
	 * 获取单个请求属性的取值
	 * @param attributeName
	 * @return
	 */
	public String getData(String attributeName);
	
	/**
	 * 将请求属性转换为单一JSONObject对象   
	 * @return
	 */
	public JSONObject getJsonData();
	
	/**
	 * 添加请求数据
	 * @param attrName
	 * @param attrValue
	 */
	public void addData(String attrName, String attrValue);
		
}
