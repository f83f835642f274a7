package com.zaldavan.sword.web.response;

import java.io.Serializable;
import java.util.Map;

/**
 * 定义服务调用的响应接口
 */
public interface ISwordResponse extends Serializable {
	/**
	 * 请求调用失败的标识
	 */
	public static final String STATUS_ERROR="500";
	/**
	 * 请求调用成功的标识
	 */
	public static final String STATUS_SUCCESS="200";
	
	/**
	 * 默认的响应信息
	 */
	public static final String DEFAULT_MSG = "";
	/**
	 * 获取HTML视图名
	 * 
	 * @return
	 */
	public abstract String getViewName();

	/**
	 * 获取视图层的所有属性
	 * 
	 * @return
	 */
	public abstract Map<String, Object> getAttributeMap();

	/**
	 * 设置HTML视图名
	 * 
	 * @param viewName
	 */
	public abstract void setViewName(String viewName);

	/**
	 * 新增HTML页面的属性信息
	 * 
	 * @param key
	 * @param value
	 */
	public abstract void addAttribute(String key, Object value);

	/**
	 * 设置HTML页面的模型数据，返回页面可用
	 * 
	 * @param model
	 */
	public abstract void setModel(Object model);

	/**
	 * 获取设置的模型数据
	 * 
	 * @return
	 */
	public abstract Object getModel();

}
