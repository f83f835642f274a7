/*
 * Walks an object graph depth-first and reports each node to a wrapped visitor, checking runtime
 * type in a fixed order: null, persistence object, value object, map, collection, array, data
 * element, primitive class, throwable, then anything else. processStart calls the visitor's start,
 * traverses from a null parent, then calls end, feeding each stage's return into the next.
 * Containers get In and Out calls around their children, and each child is wrapped in field In and
 * Out calls. The process methods here only forward to the visitor.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据遍历处理
 */
public class SwordDataWalker extends SwordSerializeAdapter {
	public SwordDataWalker(ISwordSerializeVisitor visitor) {
		// A null visitor becomes an adapter with no visitor, which returns each input unchanged,
		// so the walk then yields the input itself.
		super(visitor == null ? new SwordSerializeAdapter(null) : visitor);
	}

	/**
	 * 数据遍历处理入口：从顶层开始进行逻辑处理
	 */
	public Object processStart(Object data)
			throws SwordBaseCheckedException {
		data = visitor.processStart(data);

		// The top-level node has no parent, so leaf callbacks for it receive null as parentObj.
		data = traversal(null, data);

		data = processEnd(data);

		return data;
	}
	/**
	 * 本遍历方法根据sword元框架的数据存储设计，按类型需要，进行遍历处理
	 */
	@SuppressWarnings("unchecked")
	private Object traversal(Object parentObj, Object data)
			throws SwordBaseCheckedException {
		Object value = data;

		// Value-object fields and data elements skip nulls, but null map keys and values,
		// collection items and array elements reach processNull.
		if (data == null) {
			value = processNull(parentObj, null);
		} else if (data instanceof IPersistObject) {
			IPersistObject obj = (IPersistObject) data;
			value = processPersistObjectIn(obj);
			// Names and fields are paired by index, so fields() must be at least as long as
			// fieldNames().
			for (int i = 0; i < obj.fieldNames().length; i++) {
				String name = obj.fieldNames()[i];
				BaseDataElement<?> de = obj.fields()[i];
				if (de == null || de.value == null) {// 不处理空DE
					continue;
				}
				// The field In result must be a BaseDataElement or the cast fails; the element is
				// passed to processDataElement without further traversal and that result is
				// discarded.
				de = (BaseDataElement<?>) processFieldIn(obj, name, de);

				processDataElement(obj, de);

				processFieldOut(obj, name, de);
			}
			// The Out result replaces the In result as this node's value.
			value = processPersistObjectOut(obj, value);

		} else if (data instanceof IValueObject) {
			// VO数据循环进入
			IValueObject obj = (IValueObject) data;
			value = processValueObjectIn(obj);
			for (String name : obj.fieldNames()) {
				Object v = obj.getFieldValue(name);
				if (v == null) {// 不处理空值
					continue;
				}
				v = processFieldIn(obj, name, v);

				// Child results reach processFieldOut but are never written back into the value
				// object.
				v = traversal(obj, v);

				processFieldOut(obj, name, v);
			}
			value = processValueObjectOut(obj, value);

		} else if (data instanceof Map) {
			Map<?, ?> obj = (Map<?, ?>) data;
			value = processMapIn(obj);
			for (Map.Entry<?, ?> entry : obj.entrySet()) {
				Object k = entry.getKey();
				Object v = entry.getValue();

				// For map entries the field In result is taken as the key, matching the adapter
				// default that returns the key when the parent is a Map.
				k = processFieldIn(obj, k, v);

				// Key and value are each traversed, so either may itself be a container.
				k = traversal(obj, k);
				v = traversal(obj, v);

				processFieldOut(obj, k, v);
			}
			value = processMapOut(obj, value);

		} else if (data instanceof Collection) {
			Collection<?> obj = (Collection<?>) data;
			Iterator<?> it = obj.iterator();
			value = processCollectionIn(obj);
			while (it.hasNext()) {
				Object v = it.next();

				v = processFieldIn(obj, null, v);

				v = traversal(obj, v);

				processFieldOut(obj, null, v);
			}
			value = processCollectionOut(obj, value);

		} else if (data.getClass().isArray()) {
			// 遍历数组，通过反射访问以支持基本类型数组
			int length = Array.getLength(data);
			value = processArrayIn(data);
			for(int i =0; i< length;i++){
				// Array.get boxes primitive elements, so an int[] {1, 2} yields Integer values 1
				// and 2, which are then traversed like any other object.
				Object v = Array.get(data, i);
				v = processFieldIn(data, null, v);
				
				v = traversal(data, v);

				processFieldOut(data, null, v);
			}
			value = processArrayOut(data, value);

		} else if (data instanceof BaseDataElement) {
			// 数据元素
			value = processDataElement(parentObj, (BaseDataElement<?>) data);

		} else if (data.getClass().isPrimitive()) {
			value = processPrimitive(parentObj, data);
		} else if (data instanceof Throwable) {
			value = processException(parentObj, (Throwable) data);

		} else {
			// Any value not matched above, such as a String or a boxed number, goes to
			// processObject.
			value = processObject(parentObj, data);
		}
		return value;
	}

	/**
	 * These overrides forward with no null check, since the constructor ensures visitor is not
	 * null.
	 */
	@Override
	public Object processPersistObjectIn(IPersistObject obj)
			throws SwordBaseCheckedException {
		return visitor.processPersistObjectIn(obj);
	}

	@Override
	public Object processPersistObjectOut(IPersistObject obj, Object value)
			throws SwordBaseCheckedException {
		return visitor.processPersistObjectOut(obj, value);
	}

	@Override
	public Object processValueObjectIn(IValueObject obj)
			throws SwordBaseCheckedException {
		return visitor.processValueObjectIn(obj);
	}

	@Override
	public Object processValueObjectOut(IValueObject obj, Object value)
			throws SwordBaseCheckedException {
		return visitor.processValueObjectOut(obj, value);
	}

	@Override
	public Object processMapIn(Map<?, ?> obj) throws SwordBaseCheckedException {
		return visitor.processMapIn(obj);
	}

	@Override
	public Object processMapOut(Map<?, ?> obj, Object value)
			throws SwordBaseCheckedException {
		return visitor.processMapOut(obj, value);
	}

	@Override
	public Object processCollectionIn(Collection<?> obj)
			throws SwordBaseCheckedException {
		return visitor.processCollectionIn(obj);
	}

	@Override
	public Object processCollectionOut(Collection<?> obj, Object value)
			throws SwordBaseCheckedException {
		return visitor.processCollectionOut(obj, value);
	}

	@Override
	public Object processArrayIn(Object obj) throws SwordBaseCheckedException {
		return visitor.processArrayIn(obj);
	}

	@Override
	public Object processArrayOut(Object obj, Object value)
			throws SwordBaseCheckedException {
		return visitor.processArrayOut(obj, value);
	}

	@Override
	public Object processFieldIn(Object parentObj,Object key,Object value) throws SwordBaseCheckedException {
		return visitor.processFieldIn(parentObj,key,value);
	}

	@Override
	public Object processFieldOut(Object parentObj,Object key,Object value)
			throws SwordBaseCheckedException {
		return visitor.processFieldOut(parentObj,key,value);
	}

	@Override
	public Object processDataElement(Object parentObj,BaseDataElement<?> obj)
			throws SwordBaseCheckedException {
		return visitor.processDataElement(parentObj,obj);
	}

	@Override
	public Object processObject(Object parentObj,Object obj) throws SwordBaseCheckedException {
		return visitor.processObject(parentObj,obj);
	}
	
	@Override
	public Object processPrimitive(Object parentObj,Object obj) throws SwordBaseCheckedException {
		// The visitor interface has no primitive callback, so primitives are reported through
		// processObject.
		return visitor.processObject(parentObj,obj);
	}

	@Override
	public Object processException(Object parentObj,Throwable obj) throws SwordBaseCheckedException {
		return visitor.processException(parentObj,obj);
	}

	@Override
	public Object processNull(Object parentObj,Object value) throws SwordBaseCheckedException {
		return visitor.processNull(parentObj,value);
	}

	@Override
	public Object processEnd(Object value) throws SwordBaseCheckedException {
		return visitor.processEnd(value);
	}

}
