/*
 * Serialization adapter that writes XML markup as a traversal enters and leaves each node. Each
 * override writes its tag through the shared saver and then delegates to the superclass for the
 * return value. Value objects, persist objects, maps, collections and arrays get paired In/Out
 * tags that carry the class name. Fields and map entries get wrapper tags. Data elements, objects,
 * primitives, exceptions and nulls are written whole in one call. Tags therefore come out in the
 * traversal's call order, and text content passes through escapeXml.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.xml;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.ISwordBaseException;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.ISwordSerializeVisitor;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.SwordSerializeAdapter;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class SwordObject2XmlAdapter extends SwordSerializeAdapter {

	public static final String ELEMENT_ATTRIBUTE_NAME = "name";
	public static final String ELEMENT_ATTRIBUTE_DE_NAME = "de-name";
	public static final String ELEMENT_ATTRIBUTE_TYPE = "type";
	public static final String ELEMENT_ATTRIBUTE_DIMENSIONS = "dimensions";

	/**
	 * When null, no XML declaration is written; the name only appears in the declaration text and
	 * does not change how the saver encodes bytes.
	 */
	private final String charsetName;

	/**
	 * 将一个Object对象（可能是一个对象实例或者是一个基本类型数据）序列化成XML
	 */
	public SwordObject2XmlAdapter(ISwordSerializeVisitor visitor, ISwordSerializeVisitor.ISwordSerializeSaver saver) {
		super(visitor, saver);
		charsetName = null;
	}

	/**
	 * 将一个Object对象（可能是一个对象实例或者是一个基本类型数据）序列化成XML，并在开头写出XML声明及编码
	 */
	public SwordObject2XmlAdapter(ISwordSerializeVisitor visitor, ISwordSerializeVisitor.ISwordSerializeSaver saver,
			String charsetName) {
		super(visitor, saver);
		this.charsetName = charsetName;
	}

	@Override
	public Object processStart(Object obj) throws SwordBaseCheckedException {
		if (charsetName != null) {
			// The declaration is written only at start, so processStart must be the first call on
			// this adapter for it to lead the output.
			saver.save("<?xml version=\"1.0\" encoding=\"", charsetName, "\"?>");
		}
		return super.processStart(obj);
	}

	@Override
	public Object processValueObjectIn(IValueObject vo) throws SwordBaseCheckedException {
		// <vo type="value-object-name">
		saver.save("<", "vo", " ", "type", "=\"", ClassUtils.getClassName(vo), "\">");

		return super.processValueObjectIn(vo);
	}

	@Override
	public Object processValueObjectOut(IValueObject vo, Object value) throws SwordBaseCheckedException {
		// </vo>
		saver.save("</", "vo", ">");

		return super.processValueObjectOut(vo, value);
	}

	@Override
	public Object processPersistObjectIn(IPersistObject po) throws SwordBaseCheckedException {
		// <po type="persist-object-name">
		saver.save("<", "po", " ", "type", "=\"", ClassUtils.getClassName(po), "\">");

		return super.processPersistObjectIn(po);
	}

	@Override
	public Object processPersistObjectOut(IPersistObject po, Object value) throws SwordBaseCheckedException {
		// </po>
		saver.save("</", "po", ">");

		return super.processPersistObjectOut(po, value);
	}

	@Override
	public Object processMapIn(Map<?, ?> map) throws SwordBaseCheckedException {
		// <map type="map-name">
		saver.save("<", "map", " ", "type", "=\"", ClassUtils.getClassName(map), "\">");

		return super.processMapIn(map);
	}

	@Override
	public Object processMapOut(Map<?, ?> map, Object value) throws SwordBaseCheckedException {
		// </map>
		saver.save("</", "map", ">");

		return super.processMapOut(map, value);
	}

	@Override
	public Object processCollectionIn(Collection<?> c) throws SwordBaseCheckedException {
		// <collection type="collection-name">
		saver.save("<", "collection", " ", "type", "=\"", ClassUtils.getClassName(c), "\">");

		return super.processCollectionIn(c);
	}

	@Override
	public Object processCollectionOut(Collection<?> c, Object value) throws SwordBaseCheckedException {
		// </collection>
		saver.save("</", "collection", ">");

		return super.processCollectionOut(c, value);
	}

	@Override
	public Object processArrayIn(Object array) throws SwordBaseCheckedException {
		int[] dimension = ClassUtils.getArrayDimension(array);
		String type = ClassUtils.getClassName(array);

		// <array type="array-name" dimensions="0,0,0">
		saver.save("<", "array", " ", "type", "=\"", type, "\" ", "dimensions", "=\"", dimension[0]);
		// The opening tag is spread over several save calls and is closed only by the final save;
		// for dimensions {2,3} this writes dimensions="2, then ,3, then ">.
		for (int i = 1; i < dimension.length; i++) {
			saver.save(",", dimension[i]);
		}
		saver.save("\">");

		return super.processArrayIn(array);
	}

	@Override
	public Object processArrayOut(Object array, Object value) throws SwordBaseCheckedException {
		// </array>
		saver.save("</", "array", ">");

		return super.processArrayOut(array, value);
	}

	@Override
	public Object processFieldIn(Object parentObj, Object name, Object obj) throws SwordBaseCheckedException {
		// Only value and persist object parents get a named field wrapper holding the escaped
		// name. A map parent gets a bare entry wrapper that does not record the key. Any other
		// parent, such as a collection or an array, gets no wrapper, so its items sit directly
		// inside the container tag.
		if (parentObj instanceof IValueObject || parentObj instanceof IPersistObject) {
			// <field name="field-name">
			saver.save("<", "field", " ", "name", "=\"", escapeXml(name), "\">");
		} else if (parentObj instanceof Map) {
			// <entry>
			saver.save("<", "entry", ">");
		}
		return super.processFieldIn(parentObj, name, obj);
	}

	@Override
	public Object processFieldOut(Object parentObj, Object name, Object obj) throws SwordBaseCheckedException {
		// The branch test must mirror processFieldIn, so that every wrapper opened there is closed
		// here.
		if (parentObj instanceof IValueObject || parentObj instanceof IPersistObject) {
			// </field>
			saver.save("</", "field", ">");
		} else if (parentObj instanceof Map) {
			// </entry>
			saver.save("</", "entry", ">");
		}
		return super.processFieldOut(parentObj, name, obj);
	}

	/**
	 * Writes the complete de element in one step with no In/Out pair, so nothing is ever nested
	 * inside it.
	 */
	@Override
	public Object processDataElement(Object parentObj, BaseDataElement<?> de) throws SwordBaseCheckedException {
		// <de de-name="name">
		saver.save("<", "de", " ", "de-name", "=\"", escapeXml(de.getDeName()), "\">");
		// 存储数据元的值
		saver.save(escapeXml(de.value));
		// </de>
		saver.save("</", "de", ">");
		return super.processDataElement(parentObj, de);
	}

	@Override
	public Object processObject(Object parentObj, Object obj) throws SwordBaseCheckedException {
		// A null object writes no tag here and goes straight to the base class.
		if (obj == null) {
			return super.processObject(parentObj, obj);
		}

		String type = ClassUtils.getClassName(obj);

		// <object type="object-name">
		saver.save("<", "object", " ", "type", "=\"", type, "\">");

		// Calendar and Date values are written as epoch milliseconds, so a Date one second after
		// the epoch becomes 1000. The type attribute still names the original class captured
		// above, and the converted Long is what the base class receives.
		if (obj instanceof Calendar) {
			obj = ((Calendar) obj).getTimeInMillis();
		} else if (obj instanceof Date) {
			obj = ((Date) obj).getTime();
		}

		saver.save(escapeXml(obj));
		// </object>
		saver.save("</", "object", ">");

		return super.processObject(parentObj, obj);
	}

	@Override
	public Object processPrimitive(Object parentObj, Object obj) throws SwordBaseCheckedException {
		// The type is read from obj.getClass(), so obj must be non-null here; unlike
		// processObject, this method has no null check.
		String type = ClassUtils.getClassName(obj.getClass());
		saver.save("<", "primitive", " ", "type", "=\"", type, "\">");
		saver.save(escapeXml(obj));
		saver.save("</", "primitive", ">");
		return super.processPrimitive(parentObj, obj);
	}

	@Override
	public Object processException(Object parentObj, Throwable e) throws SwordBaseCheckedException {
		String type = ClassUtils.getClassName(e.getClass());
		saver.save("<", "exception", " ", "type", "=\"", type, "\">");
		// Sword exceptions are written by their code, and other throwables by getMessage, which
		// may be null and is then passed to the saver as a null argument.
		if (e instanceof ISwordBaseException) {
			saver.save(escapeXml(((ISwordBaseException) e).getCode()));
		} else {
			saver.save(escapeXml(e.getMessage()));
		}
		saver.save("</", "exception", ">");
		return super.processException(parentObj, e);
	}

	@Override
	public Object processNull(Object parentObj, Object obj) throws SwordBaseCheckedException {
		// <null />
		saver.save("<", "null", " />");
		return super.processNull(parentObj, obj);
	}

	@Override
	public Object processEnd(Object obj) throws SwordBaseCheckedException {
		// Adds no output of its own; apart from the declaration written in processStart, nothing
		// wraps the top-level element.
		return super.processEnd(obj);
	}

	private static String escapeXml(Object value) {
		// A null result reaches the saver as one null argument, which SwordSerializeStringSaver
		// appends as "null" and SwordSerializeStringOutputStreamSaver skips.
		if (value == null) {
			return null;
		}
		String s = value.toString();
		// All five predefined XML entities are escaped, so the result fits element text and the
		// double-quoted name and de-name attributes; for example, a<b & "c" becomes a&lt;b &amp;
		// &quot;c&quot;.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
