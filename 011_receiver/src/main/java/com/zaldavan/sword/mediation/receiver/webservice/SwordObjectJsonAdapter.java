/*
 * JAXB adapter that carries an Object array through XML as one JSON array string, creating a new
 * Jackson ObjectMapper on every call.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * 对象数组与json字符串之间的转换类
 * 
 */
public class SwordObjectJsonAdapter extends XmlAdapter<String, Object[]> {
	
	@Override
	public String marshal(Object[] obj) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(obj);
	}
	
	@Override
	public Object[] unmarshal(String dtoConvertor) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Elements come back as Jackson's default types, such as strings, numbers, booleans, maps
		// and lists, not their original classes.
		return mapper.readValue(dtoConvertor, Object[].class);
	}
	
}
