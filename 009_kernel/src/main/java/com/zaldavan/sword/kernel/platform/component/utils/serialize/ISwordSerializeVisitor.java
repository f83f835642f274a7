/*
 * Defines the callbacks a walker makes while traversing an object graph: one start call, paired In
 * and Out calls around each composite (persistence object, value object, map, collection, array)
 * and around each field or element, single calls for data elements, plain objects, exceptions and
 * nulls, and one end call. Each callback returns an Object that the walker carries forward, so an
 * implementation can replace or accumulate results. The string constants label the element kinds,
 * and the nested saver type describes a sink that takes values and hands back the final result.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collection;
import java.util.Map;

/**
 * 序列化遍历调用Visitor接口<br/>
 * 【访问者模式】: 解开数据访问方式和数据自身的关系<br/>
 * 【调用要点】: 复合类型会有遍历时的 "前"(In)和"后"(Out) 处理方法，其他类型只有"处理"方法
 * 开始(start)-->中间(in/out)-->结束(end) <br/>
 * 【定义类型】: 处理结果的保存由以下子接口定义：
 * <ul>
 * <li>{@link ISwordSerializeSaver#save}</li>
 * <li>{@link ISwordSerializeSaver#getValueObject}</li>
 * </ul>
 * <p>
 * 【处理逻辑解释】：
 * <p>
 * 所有处理的基本对象（包含基本类型）都是Object类，元素处理方法会传入本次处理数据的“父”对象，
 * 实现者可据此判断应该按照集合还是按照对象类型去处理
 * </p>
 */
public interface ISwordSerializeVisitor {
	// ELEMENT_TYPE_PO：数据元素类型【PO对象】;
	public static final String ELEMENT_TYPE_PO = "po";
	// ELEMENT_TYPE_VO：数据元素类型【VO对象】;
	public static final String ELEMENT_TYPE_VO = "vo";

	// ELEMENT_TYPE_MAP：数据元素类型【MAP对象】;
	public static final String ELEMENT_TYPE_MAP = "map";
	// ELEMENT_TYPE_MAP_ENTRY：数据元素类型【MAP_Entry对象】;
	public static final String ELEMENT_TYPE_MAP_ENTRY = "entry";
	// ELEMENT_TYPE_MAP_ENTRY_KEY：数据元素类型【MAPEntry的key】;
	public static final String ELEMENT_TYPE_MAP_ENTRY_KEY = "entryKey";
	// ELEMENT_TYPE_MAP_ENTRY_VALUE：数据元素类型【MAPEntry的value】;
	public static final String ELEMENT_TYPE_MAP_ENTRY_VALUE = "entryValue";

	// ELEMENT_TYPE_COLLECTION：数据元素类型【Collection对象】;
	public static final String ELEMENT_TYPE_COLLECTION = "collection";

	// ELEMENT_TYPE_ARRAY：数据元素类型【数组】;
	public static final String ELEMENT_TYPE_ARRAY = "array";

	// ELEMENT_TYPE_FIELD：数据元素类型【字段对象】;
	public static final String ELEMENT_TYPE_FIELD = "field";

	// ELEMENT_TYPE_DATA_ELEMENT：数据元素类型【DE】;
	public static final String ELEMENT_TYPE_DATA_ELEMENT = "de";

	// ELEMENT_TYPE_OBJECT：数据元素类型【Java对象】;
	public static final String ELEMENT_TYPE_OBJECT = "object";

	// ELEMENT_TYPE_PRIMITIVE：数据元素类型【Java基本数据类型】;
	public static final String ELEMENT_TYPE_PRIMITIVE = "primitive";

	// ELEMENT_TYPE_EXCEPTION：数据元素类型【异常对象】;
	public static final String ELEMENT_TYPE_EXCEPTION = "exception";

	// ELEMENT_TYPE_NULL：数据元素类型【空对象】;
	public static final String ELEMENT_TYPE_NULL = "null";

	/**
	 * 序列化开始时调用该方法
	 * @param obj 序列化的数据对象
	 */
	Object processStart(Object obj) throws SwordBaseCheckedException;

	/**
	 * 序列化一个值对象(ValueObject)
	 */
	Object processValueObjectIn(IValueObject obj)
			throws SwordBaseCheckedException;

	/**
	 * In SwordDataWalker, value is what the matching In call returned, and this return becomes the
	 * result for the whole value object.
	 */
	Object processValueObjectOut(IValueObject obj, Object value)
			throws SwordBaseCheckedException;

	/**
	 * Called before the persistence object's fields are visited; SwordDataWalker passes its result
	 * to processPersistObjectOut as value.
	 */
	Object processPersistObjectIn(IPersistObject obj)
			throws SwordBaseCheckedException;

	/**
	 * Its return replaces the In result as the persistence object's result.
	 */
	Object processPersistObjectOut(IPersistObject obj, Object value)
			throws SwordBaseCheckedException;

	/**
	 * 序列化一个Map对象
	 */
	Object processMapIn(Map<?, ?> obj) throws SwordBaseCheckedException;

	/**
	 * value is the processMapIn result; the return is the map's result.
	 */
	Object processMapOut(Map<?, ?> obj, Object value)
			throws SwordBaseCheckedException;

	/**
	 * 序列化一个集合
	 */
	Object processCollectionIn(Collection<?> obj)
			throws SwordBaseCheckedException;

	/**
	 * value is the processCollectionIn result; the return is the collection's result.
	 */
	Object processCollectionOut(Collection<?> obj, Object value)
			throws SwordBaseCheckedException;

	/**
	 * 序列化一个数组
	 */
	Object processArrayIn(Object obj) throws SwordBaseCheckedException;

	/**
	 * value is the processArrayIn result; the return is the array's result.
	 */
	Object processArrayOut(Object obj, Object value) throws SwordBaseCheckedException;

	/**
	 * 处理一个字段或元素：值对象为字段名和字段值，map为键和值，集合和数组的键为null
	 */
	
	Object processFieldIn(Object parentObj,Object key,Object value) throws SwordBaseCheckedException;

	/**
	 * Called once the child has been traversed; SwordDataWalker ignores this return, while for map
	 * entries it uses the processFieldIn return as the key.
	 */
	Object processFieldOut(Object parentObj,Object key,Object value) throws SwordBaseCheckedException;

	/**
	 * 序列化一个DE, 遇到DE是不需要进行遍历的，检测到该类就结束
	 */
	Object processDataElement(Object parentObj,BaseDataElement<?> obj)
			throws SwordBaseCheckedException;

	/**
	 * 序列化一个非特殊对象，指的是不属于上面定义的特殊对象
	 */
	Object processObject(Object parentObj,Object obj) throws SwordBaseCheckedException;

	/**
	 * 序列化一个异常
	 */
	Object processException(Object parentObj,Throwable obj) throws SwordBaseCheckedException;

	/**
	 * 序列化一个空值 null
	 */
	Object processNull(Object parentObj,Object obj) throws SwordBaseCheckedException;

	/**
	 * 序列化结束是调用该方法
	 */
	Object processEnd(Object value) throws SwordBaseCheckedException;

	/**
	 * 获取处理结果
	 */
	Object getValueObject();

	/**
	 * 数据模型处理逻辑输出处理方法模型
	 */
	public interface ISwordSerializeSaver {
		/**
		 * 序列化一个对象时调用该方法
		 */
		void save(Object... values) throws SwordBaseCheckedException;

		/**
		 * 获取结果, 序列化结束后调用该方法
		 */
		Object getValueObject();
	}
}
