/*
 * Writes a map holding a taxML attribute map and a payload tree back out as taxML text. transform
 * starts a new saver, writes the XML declaration and the taxML start tag from the attributes,
 * walks the payload recursively and closes the root; the saver's value is returned and stays
 * reachable through getSaver. Maps become one element per key, collections repeat the
 * list-identity name for each item, and numbers, booleans, strings and data elements become text
 * elements. Other objects are written one level deep through their getters. String values are
 * XML-escaped; element names are written as given.
 */
package com.zaldavan.sword.extensions.transformer.xml;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.transformer.AbsTransformer;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.saver.SwordSerializeStringSaver;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class SwordObjectToXMLTransformer extends AbsTransformer {

	/**
	 * Saver holding the output of the most recent call; each transform starts a fresh one.
	 */
	private SwordSerializeStringSaver saver = new SwordSerializeStringSaver();
	/**
	 * Element name repeated for each collection item; the constructor keeps lrow when given null.
	 */
	private String listIdentity ="lrow";

	public SwordObjectToXMLTransformer(String listIdentity){
		if(null!=listIdentity){
			this.listIdentity = listIdentity;
		}
	}

	/**
	 * @return the listIdentity
	 */
	public String getListIdentity() {
		return listIdentity;
	}

	/**
	 * @param listIdentity the listIdentity to set
	 */
	public void setListIdentity(String listIdentity) {
		this.listIdentity = listIdentity;
	}

	public SwordSerializeStringSaver getSaver() {
		return saver;
	}

	@SuppressWarnings("unchecked")
	public Object transform(Map<String, Object> src, String encoding) throws SwordBaseCheckedException{
		Map<String, Object> taxML = (Map<String, Object>) src.get("taxML");
		// A new saver per call keeps earlier output out of this result; getSaver then returns this
		// call's saver.
		saver = new SwordSerializeStringSaver();
		//起始节点
		processStart(taxML);

		//处理payload，根节点名为null时不输出外层标签
		processPayload(null,src.get("payload"));

		//输出结尾
		processEnd();

		//返回结果
		return saver.getValueObject();
	}

	/**
	 *处理文档开始节点
	 * @param taxML
	 */
	private void processStart(Map<String, Object> taxML) {
		saver.save(new Object[] { "<?xml version=\"" });
		saver.save(new Object[] { "1.0\" encoding=\"" });
		saver.save(new Object[] { "UTF-8\"?>" });
		saver.save(new Object[] { "<taxML xsi:type=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("type")) });
		saver.save(new Object[] { "\" bbh=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("bbh")) });
		saver.save(new Object[] { "\" xmlbh=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("xmlbh")) });
		saver.save(new Object[] { "\" xmlmc=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("xmlmc")) });
		saver.save(new Object[] { "\" xsi:schemaLocation=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("schemaLocation")) });
		saver.save(new Object[] { "\" xmlns=\"" });
		saver.save(new Object[] { escapeXml(taxML.get("xmlns")) });
		// The xsi namespace is declared here because the type and schemaLocation attributes above
		// use that prefix.
		saver.save(new Object[] { "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" });
		saver.save(new Object[] { ">" });
		
	}
	
	private void processEnd(){
		saver.save(new Object[] { "</taxML>" });
	}

	/**
	 * 处理maps
	 * @param name
	 * @param payload
	 */
	@SuppressWarnings("unchecked")
	private void processPayload(String name, Object payload) {
			//将XML中的根元素加上
		if(payload instanceof Map){
			// A null name, as for the payload root, writes no tags, so payload {a:"1"} comes out
			// as <a>1</a> directly inside taxML.
			processElementIn(name);
			Map<String, Object> data = (Map<String, Object>)payload;
			// Children are written in the map's iteration order, which for a HashMap is
			// unspecified.
			for (String key : data.keySet()) {
				String keyValue = key;
				Object entryValue = data.get(key);
				processPayload(keyValue, entryValue);
			}
			processElementOut(name);
			// 是否为基本类型
		}else if(payload.getClass().isPrimitive() || payload instanceof Number || payload instanceof Boolean){
			processNormal(name, payload);
			//是否为数据元素
		}else if(payload instanceof BaseDataElement){
			processNormal(name, payload);
		}else if(payload instanceof String){
			processNormal(name, payload);
		}else if(payload instanceof Array){//是否为数组
		}else if(payload instanceof Collection){
			// Each item is written under the list-identity name: rows=["a","b"] gives
			// <rows><lrow>a</lrow><lrow>b</lrow></rows>.
			String identity = getListIdentity();
			processElementIn(name);
			Collection<Object> data = (Collection<Object>) payload;
			Iterator<Object> iterator = data.iterator();
			while (iterator.hasNext()) {
				Object entryValue =  iterator.next();
				processPayload(identity, entryValue);
			}
			processElementOut(name);
		}else{
			//对象
			processObject(name,payload);
		}
    }

	/**
	 *输出元素开始标签
	 * @param key
	 */
	private void processElementIn(String key){
		//如果当前节点不存在不处理
		if(null!=key){
			saver.save(new Object[] { "<", key, ">"});
		}
	}
	
	/**
	 *输出元素结束标签
	 * @param key
	 */
	private void processElementOut(String key){
		//如果当前节点不存在不处理
		if(null!=key){
			saver.save(new Object[] { "</", key, ">"});
		}
	}
	
	/**
	 * 处理对象不可以嵌套
	 * @param key
	 * @param object
	 */
	private void processObject(String key,Object object){
		// Only fields declared by the object's own class are read, each through a public getter
		// named get plus the capitalized field name, e.g. amount through getAmount; a field
		// lacking one is logged and skipped. Values are written as elements at the current
		// position.
		Class<?> cla = object.getClass();
		Field[] f = cla.getDeclaredFields();
		for (Field field : f) {
			//获得字段名
			String name = field.getName();
			Method m;
			//使用Java 反射机制获得字段属性
			try {
				m = cla.getMethod("get"
						+ name.substring(0, 1).toUpperCase()
						+ name.substring(1));
				m.setAccessible(true);
				try {
					Object resultObject = m.invoke(object);
					
					// Only String, data-element and primitive values are written; nested objects
					// and null getter results are skipped.
					if(resultObject != null && (resultObject.getClass().isPrimitive()||resultObject instanceof Number||resultObject instanceof Boolean||resultObject instanceof String||resultObject instanceof BaseDataElement)){
						// A value equal to the "——" string is logged instead of written.
						if(!"——".equals(resultObject)){
							saver.save(new Object[] { "<", name, ">"});
							saver.save(new Object[] { escapeXml(resultObject) });
							saver.save(new Object[] {"</", name, ">"});
						} else {
							log.error("对象转换为xml时对象不能嵌套对象");
						}
					}
				} catch (IllegalArgumentException e) {
					log.error("处理对象错误",e);
				} catch (IllegalAccessException e) {
					log.error("处理对象错误",e);
				} catch (InvocationTargetException e) {
					log.error("处理对象错误",e);
				}
			} catch (SecurityException e) {
				log.error("处理对象错误",e);
			} catch (NoSuchMethodException e) {
				log.error("处理对象错误",e);
			}
			
		}
	}
	
	/**
	 * 处理基本元素
	 * @param key
	 * @param value
	 */
	private void processNormal(String key,Object value){
		// A value equal to "--" writes no element at all.
		if(!"--".equals(value)){
			saver.save(new Object[] { "<", key, ">"});
			saver.save(new Object[] { escapeXml(value) });
			saver.save(new Object[] {"</", key, ">"});
		}
	}

	/**
	 * 对字符串中的XML特殊字符进行转义
	 * @param value
	 * @return
	 */
	private static Object escapeXml(Object value) {
		// Numbers, booleans and data elements are returned as they are, without escaping.
		if (!(value instanceof String)) {
			return value;
		}
		String s = (String) value;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// The string is escaped in one pass with no check for existing entities, so "&lt;"
			// becomes "&amp;lt;".
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
