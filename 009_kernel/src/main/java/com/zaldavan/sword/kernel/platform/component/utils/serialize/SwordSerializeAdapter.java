/*
 * Implements every visitor callback by delegating to an optional wrapped visitor, so a subclass
 * can override some callbacks and pass the rest on. Without a visitor each callback returns its
 * input unchanged: In and leaf calls return the object, Out calls return the value argument, and
 * start and end return what they were given. A separate optional saver backs getValueObject.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collection;
import java.util.Map;

/**
 * 序列化处理适配器
 * <p>
 * 实现了接口{@link ISwordSerializeVisitor}而不进行任何处理，主要是实现转发的功能，用以扩展或适配{@link ISwordSerializeVisitor}
 * 通过扩展该类：可以强制规定的实现类的逻辑处理方法{@code processXXX}方法返回值
 * </p>
 */
public class SwordSerializeAdapter implements ISwordSerializeVisitor {
	/**
	 * May be null; every callback checks it and falls back to returning its input.
	 */
	protected ISwordSerializeVisitor visitor;
	/**
	 * Only read by getValueObject; none of this class's callbacks call save.
	 */
	protected ISwordSerializeSaver saver;
	
	/**
	 * Leaves saver null, so getValueObject returns null.
	 */
	public SwordSerializeAdapter(ISwordSerializeVisitor visitor){  
		this.visitor = visitor;  
    }  
  
	public SwordSerializeAdapter(ISwordSerializeVisitor visitor, ISwordSerializeSaver saver){  
		this.visitor = visitor;
		this.saver = saver;		
	}

	@Override
	public Object processStart(Object obj) throws SwordBaseCheckedException {
		if(visitor == null){//无处理模块，不进行操作
			return obj;
		}
		return visitor.processStart(obj);
	}

	@Override
	public Object processValueObjectIn(IValueObject obj)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processValueObjectIn(obj);
	}

	/**
	 * Out defaults return the In result passed as value, so without a visitor a container's result
	 * is the container itself.
	 */
	@Override
	public Object processValueObjectOut(IValueObject obj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processValueObjectOut(obj, value);
	}

	@Override
	public Object processPersistObjectIn(IPersistObject obj)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processPersistObjectIn(obj);
	}

	@Override
	public Object processPersistObjectOut(IPersistObject obj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processPersistObjectOut(obj, value);
	}

	@Override
	public Object processMapIn(Map<?, ?> obj) throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processMapIn(obj);
	}

	@Override
	public Object processMapOut(Map<?, ?> obj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processMapOut(obj, value);
	}

	@Override
	public Object processCollectionIn(Collection<?> obj)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processCollectionIn(obj);
	}

	@Override
	public Object processCollectionOut(Collection<?> obj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processCollectionOut(obj, value);
	}

	@Override
	public Object processArrayIn(Object obj) throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processArrayIn(obj);
	}

	@Override
	public Object processArrayOut(Object obj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processArrayOut(obj, value);
	}

	@Override
	public Object processFieldIn(Object parentObj, Object key, Object obj)
			throws SwordBaseCheckedException {
		if(visitor == null){
			//父对象为map时返回键，否则返回值
			if(parentObj instanceof Map<?,?>){
				return key;
			}
			return obj;
		}
		return visitor.processFieldIn(parentObj,key, obj);
	}

	@Override
	public Object processFieldOut(Object parentObj, Object key, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processFieldOut(parentObj,key, value);
	}

	@Override
	public Object processDataElement(Object parentObj,BaseDataElement<?> obj)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processDataElement(parentObj,obj);
	}

	@Override
	public Object processObject(Object parentObj,Object obj) throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processObject(parentObj,obj);
	}
	
	public Object processPrimitive(Object parentObj,Object obj) throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processObject(parentObj,obj);
	}

	@Override
	public Object processException(Object parentObj,Throwable obj) throws SwordBaseCheckedException {
		if(visitor == null){
			return obj;
		}
		return visitor.processException(parentObj,obj);
	}

	@Override
	public Object processNull(Object parentObj, Object value)
			throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processNull(parentObj,value);
	}

	@Override
	public Object processEnd(Object value) throws SwordBaseCheckedException {
		if(visitor == null){
			return value;
		}
		return visitor.processEnd(value);
	}

	@Override
	public Object getValueObject(){
		// Returns null when no saver was given, as after the one-argument constructor.
		if(saver == null){
			return null;
		}
		return saver.getValueObject();
	}
}
