/*
 * Creates a parameter object for a service by loading a class by name and calling its no-argument
 * constructor.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务参数对象创建类<br>
 *
 */
public class SwordServiceParameterCreator {
	
	private final String	serviceName;
	private int				index;
	private final String	clazz;
	
	public SwordServiceParameterCreator(String serviceName,int index,String clazz) { 
		this.serviceName=serviceName;
		this.index=index;
		this.clazz=clazz;
	}
		
	public Object newInstanceof() throws SwordBaseCheckedException {
		try{
			Class<?> tempClass = Class.forName(clazz);
			Object obj = tempClass.newInstance();
			return obj;
		}catch(Exception ex) {
			Map<String,Object>infoParams = new HashMap<>();
			infoParams.put("p0", this.serviceName);
			infoParams.put("p1", this.index);
			infoParams.put("p2", this.clazz);
			throw new SwordBaseCheckedException(2000010091,infoParams, ex);
		}
	}
}
