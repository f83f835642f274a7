/*
 * Mutable result of a service call: a view name, a model object and a map of view attributes, plus
 * a status code, message and error stack. Status starts as the success code and the message as the
 * default empty text, so callers set them only to report something else. The attribute map is
 * created in the constructor and returned directly, so callers can add to it through
 * getAttributeMap as well as addAttribute.
 */
package com.zaldavan.sword.web.response;

import java.util.HashMap;
import java.util.Map;

public class AbsSwordResponse implements ISwordResponse{
	private static final long serialVersionUID = -89114771052253135L;
	private String viewName;
	private Map<String,Object> attributeMap;
	private Object model;
	//响应状态标识
	private String status = ISwordResponse.STATUS_SUCCESS;
	//响应信息
	private String msg = ISwordResponse.DEFAULT_MSG;
	//错误堆栈
	private String[] errorStack;
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns the stored array itself; null until set.
	 */
	public String[] getErrorStack() {
		return errorStack;
	}

	public void setErrorStack(String[] errorStack) {
		this.errorStack = errorStack;
	}

	public AbsSwordResponse(){
		super();
		attributeMap = new HashMap<String,Object>();
	}
	
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#getViewName()
	 */
	@Override
	public String getViewName() {
		return viewName;
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#getModel()
	 */
	@Override
	public Object getModel() {
		return model;
	}

	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#getAttributeMap()
	 */
	@Override
	public Map<String, Object> getAttributeMap() {
		return attributeMap;
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#setViewName(java.lang.String)
	 */
	@Override
	public void setViewName(String viewName){
		this.viewName = viewName;
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#addAttribute(java.lang.String, java.lang.Object)
	 */
	@Override
	public void addAttribute(String key, Object value){
		// A later value for the same key replaces the earlier one.
		attributeMap.put(key, value);
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.sword.web.response.ISwordResponse#setModel(java.lang.Object)
	 */
	@Override
	public void setModel(Object model){
		this.model = model;
	}
	
}
