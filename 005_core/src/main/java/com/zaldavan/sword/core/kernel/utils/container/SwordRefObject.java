package com.zaldavan.sword.core.kernel.utils.container;

/**
 * 引用对象
 * 
 *
 * @param <T>
 */
public class SwordRefObject<T>{

	private T obj;
	
	public SwordRefObject(){
		
	}
	
	public SwordRefObject(final T t){
		this();
		this.obj = t;
	}
	
	public void set(final T t){
		this.obj = t;
	}
	
	public T get(){
		return obj;
	}
	
	@Override
	public int hashCode() {
		return obj == null ? 0 : obj.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// A wrapper holding null equals only a null argument, not another empty wrapper.
		if(this.obj == null){
			return obj == null;
		}
		// A SwordDirectMemoryObjectNoCache or SwordRefObject argument is unwrapped and its
		// content compared; any other argument is compared as is.
		if(obj instanceof SwordDirectMemoryObjectNoCache)
			obj = ((SwordDirectMemoryObjectNoCache)obj).get();
		else if(obj instanceof SwordRefObject)
			obj = ((SwordRefObject<?>)obj).get();
		if(obj == null)	return false;
		return this.obj.equals(obj);
	}
}
