/*
 * JAXB adapter that carries any single value through XML as a JSON string. SwordWSResponse uses it
 * for responseValue.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * 通过XmlJavaTypeAdapter使用, 把对象以json字符串的形式进行转换
 */
public class SwordResponseAdapter extends XmlAdapter<String, Object> {
	
	@Override
	public String marshal(Object obj) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(obj);
	}
	
	@Override
	public Object unmarshal(String dtoConvertor) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Reading into Object yields Jackson's generic types, so a bean sent as the response value
		// arrives as a map.
		return mapper.readValue(dtoConvertor, Object.class);
	}
}
