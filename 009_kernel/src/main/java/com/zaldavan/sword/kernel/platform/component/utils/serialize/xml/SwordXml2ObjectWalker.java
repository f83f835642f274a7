/*
 * Rebuilds a Java object graph from an XML tree in which each element's name says what kind of
 * value it holds. The string and reader entry points parse with dom4j's SAXReader, and the Element
 * entry point starts from a node already parsed. parseElement then sends each node to one handler
 * for its kind. Container handlers call parseElement again on their children, so the recursion
 * follows the XML nesting. Classes named in a "type" attribute are loaded through
 * ClassUtils.getClass and checked by requireSubclass before they are created. No state is shared
 * between calls.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.xml;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.BigNumberDE;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.dataElement.ClobDE;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.dataElement.DateYmdDE;
import com.zaldavan.sword.kernel.base.dataElement.DoubleDE;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.dataElement.IntDE;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.kernel.utils.SwordDataElementUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Holds no fields, and every method is static, so the constructor is never needed for parsing.
 */
public class SwordXml2ObjectWalker {

	public SwordXml2ObjectWalker(){
	}

	/**
	 * Nothing is parsed here; the given element is dispatched as the root, so its name must be one
	 * that parseElement accepts.
	 */
	public static Object processStart(Element element) throws SwordBaseCheckedException {
		Object rootObj = null;
		rootObj = parseElement(element);
		return rootObj;
	}

	public static Object processStart(String xml) throws SwordBaseCheckedException {
		return processStart(new StringReader(xml));

	}

	/**
	 * The three parser features are set before read. If the parser rejects any of them, the
	 * SAXException aborts the call instead of letting parsing go ahead without them.
	 */
	public static Object processStart(Reader in) throws SwordBaseCheckedException {
		Object rootObj = null;
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			// keep external entities and DTDs from being resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException ex) {
			throw new SwordBaseCheckedException("读取XML文件时发生错误", ex);
		}
		try {
			// Malformed or unreadable input raises DocumentException, which is wrapped into the
			// checked exception.
			doc = reader.read(in);
		} catch (DocumentException ex) {
			throw new SwordBaseCheckedException("读取XML文件时发生错误", ex);
		}
		rootObj = parseElement(doc.getRootElement());
		return rootObj;
	}

	/**
	 * Names are matched exactly and are case-sensitive, and any other name throws. A "null"
	 * element, or a "primitive" element with an unknown type, yields a Java null result.
	 */
	private static Object parseElement(Element element) throws SwordBaseCheckedException {
		Object obj = null;
		String name = element.getName();
		if ("vo".equals(name)) {
			obj = processVO(element);
		} else if ("po".equals(name)) {
			obj = processPO(element);
		} else if ("map".equals(name)) {
			obj = processMap(element);
		} else if ("collection".equals(name)) {
			obj = processCollection(element);
		} else if ("array".equals(name)) {
			obj = processArray(element);
		} else if ("field".equals(name)) {
			obj = processField(element);
		} else if ("de".equals(name)) {
			obj = processDataElement(element);
		} else if ("object".equals(name)) {
			obj = processObject(element);
		} else if ("primitive".equals(name)) {
			obj = processPrimitive(element);
		} else if ("exception".equals(name)) {
			obj = processException(element);
		} else if ("null".equals(name)) {
			obj = processNull(element);
		} else {
			throw new SwordBaseCheckedException("不支持的结点:" + name);
		}
		return obj;
	}

	/**
	 * The "type" class must implement IValueObject and is built with its no-arg constructor. Every
	 * child is treated as a field with a "name" attribute, whatever the child's own element name
	 * is. A SwordBaseCheckedException from requireSubclass is rethrown as it is so its message
	 * survives. Other reflective failures are wrapped.
	 */
	private static IValueObject processVO(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		IValueObject vo = null;
		try {
			vo = (IValueObject) requireSubclass(ClassUtils.getClass(type), IValueObject.class).newInstance();
		} catch (SwordBaseCheckedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("创建对象实例时发生错误", ex);
		}
		List<?> subElements = element.elements();
		for (Iterator<?> it = subElements.iterator(); it.hasNext();) {
			Element subElement = (Element) it.next();
			String fieldName = subElement.attributeValue("name");
			Object fieldValue = processField(subElement);
			vo.setFieldValue(fieldName, fieldValue);
		}
		return vo;
	}

	/**
	 * Unlike processVO, the value of each field is always read as a data element, not as any kind
	 * of node.
	 */
	private static IPersistObject processPO(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		IPersistObject po = null;
		try {
			po = (IPersistObject) requireSubclass(ClassUtils.getClass(type), IPersistObject.class).newInstance();
		} catch (SwordBaseCheckedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("创建对象实例时发生错误", ex);
		}
		List<?> subElements = element.elements();
		for (Iterator<?> it = subElements.iterator(); it.hasNext();) {
			Element subElement = (Element) it.next();
			String fieldName = subElement.attributeValue("name");
			// A field with no child element makes get(0) throw IndexOutOfBoundsException, and that
			// exception is not wrapped.
			Object fieldValue = processDataElement((Element) subElement.elements().get(0));
			po.setFieldValue(fieldName, fieldValue);
		}
		return po;
	}

	private static Collection<Object> processCollection(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		Collection<Object> c = null;
		try {
			c = (Collection<Object>) requireSubclass(ClassUtils.getClass(type), Collection.class).newInstance();
		} catch (SwordBaseCheckedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("创建对象实例时发生错误", ex);
		}
		List<?> subElements = element.elements();
		for (Iterator<?> it = subElements.iterator(); it.hasNext();) {
			Element subElement = (Element) it.next();
			// Children are added in document order. Whether duplicates survive depends on the
			// collection class that was named.
			c.add(parseElement(subElement));
		}
		return c;
	}

	/**
	 * Only the first dimension is allocated. The remaining dimensions just add levels of array
	 * nesting to the component type, and the inner arrays come from nested child elements.
	 */
	private static Object processArray(Element element) throws SwordBaseCheckedException {
		Class<?> type = ClassUtils.getClass(element.attributeValue("type"));
		// A non-numeric entry makes Integer.parseInt throw NumberFormatException, which is not
		// wrapped.
		String[] dimensions = element.attributeValue("dimensions").split(",");
		int dims[] = new int[dimensions.length];
		Object array = null;
		for (int i = 0; i < dims.length; i++) {
			dims[i] = Integer.parseInt(dimensions[i]);
		}
		List<?> subElements = element.elements();
		// A negative length, or more slots than there are children, is rejected. Children past
		// dims[0] are silently ignored.
		if (dims[0] < 0 || dims[0] > subElements.size()) {
			throw new SwordBaseCheckedException("数组长度与元素个数不符:" + dims[0]);
		}
		Class<?> componentType = type;
		// For example, type int with dimensions "3,2" wraps int once, giving int[].
		// Array.newInstance then creates a length-3 array whose type is int[][] and whose slots
		// start null.
		for (int i = 1; i < dims.length; i++) {
			componentType = Array.newInstance(componentType, 0).getClass();
		}
		array = Array.newInstance(componentType, dims[0]);
		for (int i = 0; i < dims[0]; i++) {
			Object value = parseElement((Element) subElements.get(i));
			// For a primitive component type, Array.set unboxes the parsed value. A null value or
			// a mismatched box makes it throw IllegalArgumentException.
			Array.set(array, i, value);
		}

		return array;
	}

	@SuppressWarnings("rawtypes")
	private static Map processMap(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		Map<Object,Object> map = null;
		try {
			map = (Map<Object,Object>) requireSubclass(ClassUtils.getClass(type), Map.class).newInstance();
		} catch (SwordBaseCheckedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("创建对象实例时发生错误", ex);
		}
		// Each child is an entry whose first child element is the key and whose second is the
		// value, both parsed recursively. A later entry with an equal key overwrites the earlier
		// one.
		List<?> subElements = element.elements();
		for (Iterator<?> it = subElements.iterator(); it.hasNext();) {
			Element subElement = (Element) it.next();
			Object key = parseElement((Element) subElement.elements().get(0));
			Object value = parseElement((Element) subElement.elements().get(1));
			map.put(key, value);
		}
		return map;
	}

	private static Object processField(Element element) throws SwordBaseCheckedException {
		// Only the first child element is read; any siblings are ignored.
		Object fieldValue = parseElement((Element) element.elements().get(0));
		return fieldValue;
	}

	/**
	 * A template is looked up by "de-name", and a fresh data element of the same kind is built
	 * from the element's text.
	 */
	private static BaseDataElement processDataElement(Element element) throws SwordBaseCheckedException {
		String deName = element.attributeValue("de-name");
		BaseDataElement de = SwordDataElementUtils.getDeTypeTemplate(deName);
		String value = element.getText();
		// The null check comes before any conversion, so an unknown name fails with its own
		// message and not with a NullPointerException from instanceof dispatch.
		if (de == null) {
			throw new SwordBaseCheckedException("数据元解析异常", new RuntimeException("没有找到名称为" + deName + "的数据元"));
		}
		if (de instanceof CharDE) {
			de = ((CharDE) de).newInstance(value);
		} else if (de instanceof ClobDE) {
			de = ((ClobDE) de).newInstance(value);
		} else if (de instanceof IntDE) {
			de = ((IntDE) de).newInstance(Integer.parseInt(value));
		} else if (de instanceof LongDE) {
			de = ((LongDE) de).newInstance(Long.parseLong(value));
		} else if (de instanceof DoubleDE) {
			de = ((DoubleDE) de).newInstance(Double.parseDouble(value));
		} else if (de instanceof DateDE) {
			de = ((DateDE) de).newInstance(SwordDateUtils.parseDate(value, 0));
		} else if (de instanceof DateYmdDE) {
			de = ((DateYmdDE) de).newInstance(SwordDateUtils.parseDate(value, 3));
		} else if (de instanceof BigNumberDE) {
			de = ((BigNumberDE) de).newInstance(new BigDecimal(value));
		} else {
			throw new SwordBaseCheckedException("无法识别的数据元类型");
		}
		return de;
	}

	/**
	 * "type" must be a fully qualified class name. A missing attribute makes type.equals throw
	 * NullPointerException.
	 */
	private static Object processObject(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		String text = element.getText();
		Object object = null;
		if (type.equals(String.class.getName())) {
			// Strings keep their text untrimmed, including whitespace. Character takes the first
			// raw character, so empty text throws StringIndexOutOfBoundsException.
			object = text;
		} else if (type.equals(Character.class.getName())) {
			object = text.charAt(0);
		} else if (type.equals(Integer.class.getName())) {
			object = new Integer(text.trim());
		} else if (type.equals(Short.class.getName())) {
			object = new Short(text.trim());
		} else if (type.equals(Long.class.getName())) {
			object = new Long(text.trim());
		} else if (type.equals(Float.class.getName())) {
			object = new Float(text.trim());
		} else if (type.equals(Double.class.getName())) {
			object = new Double(text.trim());
		} else if (type.equals(BigInteger.class.getName())) {
			object = new BigInteger(text.trim());
		} else if (type.equals(BigDecimal.class.getName())) {
			object = new BigDecimal(text.trim());
		} else if (type.equals(Calendar.class.getName())) {
			// Only the instant is replaced; the other settings of the Calendar that was returned
			// stay as they were. Text "0" gives 1970-01-01T00:00:00Z.
			Calendar c = SwordDateUtils.getSystemCurrentTime();
			c.setTimeInMillis(Long.parseLong(text.trim()));
			object = c;
		} else if (type.equals(Date.class.getName())) {
			Date d = new Date();
			d.setTime(Long.parseLong(text.trim()));
			object = d;
		} else if (type.equals(java.sql.Date.class.getName())) {
			object = new java.sql.Date(Long.parseLong(text.trim()));
		} else if (type.equals(Object.class.getName())) {
			// The text is ignored; each occurrence yields a distinct new Object.
			object = new Object();
		} else {
			throw new SwordBaseCheckedException("无法识别的数据类型");
		}
		return object;
	}

	/**
	 * The type is compared against the ClassUtils constants, and an unmatched type returns null
	 * without any error. The value is returned in its boxed form.
	 */
	private static Object processPrimitive(Element element) {
		String type = element.attributeValue("type");
		String text = (element.getText()).trim();
		Object value = null;
		if (ClassUtils.PRIMITIVE_DATA_TYPE_BOOLEAN.equals(type)) {
			// Boolean.valueOf gives true only for "true" in any letter case. Any other text, even
			// "1" or "yes", gives false.
			value = Boolean.valueOf(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_CHAR.equals(type)) {
			value = text.charAt(0);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_BYTE.equals(type)) {
			value = new Byte(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_SHORT.equals(type)) {
			value = new Short(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_INT.equals(type)) {
			value = new Integer(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_LONG.equals(type)) {
			value = new Long(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_FLOAT.equals(type)) {
			value = new Float(text);
		} else if (ClassUtils.PRIMITIVE_DATA_TYPE_DOUBLE.equals(type)) {
			value = new Double(text);
		}
		return value;
	}

	private static Throwable processException(Element element) throws SwordBaseCheckedException {
		String type = element.attributeValue("type");
		String text = element.getText();
		Throwable e = null;
		try {
			// The class must have a public constructor that takes one String. The element text
			// becomes the message, and a missing constructor surfaces as a wrapped
			// NoSuchMethodException. The stack trace is filled at this construction, not carried
			// over from the XML.
			e = (Throwable) requireSubclass(ClassUtils.getClass(type), Throwable.class).getConstructor(new Class[] { String.class })
					.newInstance(new Object[] { text });
		} catch (SwordBaseCheckedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("创建对象实例时发生错误", ex);
		}
		return e;
	}

	/**
	 * Returns null so that a "null" element can fill a field, collection slot, map key or array
	 * slot with null.
	 */
	private static Object processNull(@SuppressWarnings("unused") Element element) {
		return null;
	}

	/**
	 * Rejects a class that failed to load or that is not the expected supertype or one of its
	 * subtypes. For example, java.util.ArrayList checked against Map throws with the message
	 * "不支持的类型:java.util.ArrayList". The class is returned unchanged so the check can be chained
	 * into newInstance.
	 */
	private static Class<?> requireSubclass(Class<?> clazz, Class<?> expected) throws SwordBaseCheckedException {
		if (clazz == null || !expected.isAssignableFrom(clazz)) {
			throw new SwordBaseCheckedException("不支持的类型:" + (clazz == null ? null : clazz.getName()));
		}
		return clazz;
	}
}
