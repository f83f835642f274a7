/*
 * JAXB adapter that carries a ConcurrentHashMap through XML as a single JSON string, creating a
 * new Jackson ObjectMapper on every call.
 */
package com.zaldavan.sword.mediation.receiver.webservice;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.codehaus.jackson.map.ObjectMapper;

public class SwordConcurrentHashMapJsonAdapter extends XmlAdapter<String, ConcurrentHashMap<Object, Object>> {
	
	@Override
	public String marshal(ConcurrentHashMap<Object, Object> obj) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(obj);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ConcurrentHashMap<Object, Object> unmarshal(String dtoConvertor) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// No element types are given, so keys come back as strings and nested objects come back as
		// plain maps and lists rather than their original classes.
		return mapper.readValue(dtoConvertor, ConcurrentHashMap.class);
	}
}
