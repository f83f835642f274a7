/*
 * Wraps an HttpServletRequest so services see its parameters two ways: as the raw name-to-values
 * map for direct lookup, and as a SwordRequestData tree that nests bracketed names for JSON. The
 * servlet constructor copies each parameter outside the skip set into both stores. It then takes
 * the service name and URI parameter from the path info via SwordUriAnalysis, and records the
 * method, port and context path. addData writes to both stores, and getJsonData rebuilds the JSON
 * from the tree.
 */
package com.zaldavan.sword.web.request;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.web.SwordUriAnalysis;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AbsSwordRequest implements ISwordRequest {
	/**
	 * Parameter names skipped while copying; they reach neither store.
	 */
	private static final Set<String> FILTER_PARAM = new HashSet<String>();

	static {
		FILTER_PARAM.add("PD_T");
	}
	
	private static final long serialVersionUID = 60262644149238242L;
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(AbsSwordRequest.class);
	private String serviceName = null;
	private String uriParameter = null;
	private String methodType = null;
	private int httpServerPort = 0;
	private String webAppContextPath = null;
	private Map<String, String[]> dataMap = new HashMap<String, String[]>();
	private SwordRequestData data = new SwordRequestData();
	
	/**
	 * Leaves the URI and server fields null and the port 0; data arrives only through addData.
	 */
	public AbsSwordRequest(){
		super();
	}
	
	public AbsSwordRequest(HttpServletRequest request){
		super();
		
		//数据
		logger.debug("开始处理httpRequest......");
		Map<String, String[]> paramMap = request.getParameterMap();
		Enumeration<String> names = request.getParameterNames();
		logger.debug("接收到请求数据个数："+ paramMap.size());
		String paramName;
		String[] paramArray;
		String param;
		while(names.hasMoreElements()){
			paramName = names.nextElement();
			if(FILTER_PARAM.contains(paramName)) continue;
			paramArray = paramMap.get(paramName);
			dataMap.put(paramName, paramArray);
			// Values are added one at a time, so a name like ids[] sent twice becomes indexes 0
			// and 1 in the tree.
			for(int i=0, length = paramArray.length; i<length; i++){
				param = paramArray[i];
				data.addData(paramName, param);
				logger.debug("读取httpRequest的属性信息: {} : {}", paramName, param);
			}
		}
		
		//uri/parameter
		String uriPathInfo = request.getPathInfo();
		SwordUriAnalysis uti = new SwordUriAnalysis(uriPathInfo);
		this.serviceName = uti.getServiceName();
		this.uriParameter = uti.getParameter();
		this.methodType = request.getMethod();
		this.httpServerPort = request.getServerPort();
		this.webAppContextPath = request.getContextPath();
		
		if (logger.isDebugEnabled()) {
			logger.debug("SwordRequest中的ServiceName,uriParameter,methodType分别为"+serviceName+"|"+uriParameter+"|"+methodType);
		}
	}

	
	/**
	 * For a name ending in [] the tree appends a new index while dataMap keeps only this one
	 * value, so the two views can differ.
	 */
	public void addData(String attrName, String attrValue){
		String[] value = {attrValue};
		this.dataMap.put(attrName, value);
		this.data.addData(attrName, attrValue);
	}
	
	/**
	 * 获取请求类型： get/post
	 * @return
	 */
	public String getMethodType(){
		return methodType;
	}
	
	/**
	 * 获取请求URI传参数
	 * @return
	 */
	public String getURIParameter(){
		return uriParameter;
	}
	
	/**
	 * 获取所有请求数据
	 */
	public Map<String, String[]> getDataMap(){
		return dataMap;
	}
	
	/**
	 * 获取服务名称
	 * @return
	 */
	public String getServiceName(){
		return serviceName;
	}
	
	/**
	 * 获取单个请求属性的取值
	 * @param attributeName
	 * @return
	 */
	public String getData(String attributeName){
		// Returns just the first value; null when the name is absent or has no values.
		String[] all = dataMap.get(attributeName);
		if(all != null && all.length > 0){
			return all[0];
		}
		return null;
	}
	 
	/**
	 * 将请求属性转换为单一JSONObject对象   
	 * @return
	 */
	public JSONObject getJsonData(){
		// Reconverted on every call; an object returned by an earlier call is not updated.
		data.convertToJSON();
		return data.json;
	}

	/**
	 * 获取请求服务器端口
	 */
	public int getHttpServerPort(){
		return httpServerPort;
	}
	
	/**
	 * 获取请求服务器应用上下文
	 */
	public String getHttpServerContextPath(){
		return webAppContextPath;
	}
	
}
