/*
 * Creates objects by class name through reflection, either with the no-argument constructor or by
 * calling a named public static factory method; the result is cast to the caller's type unchecked.
 */
package com.zaldavan.sword.common.login.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 *
 * 类工厂
 *
 */
public class ClassFactory {
	public static <T> T NewByClassName(String cName) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		Class<T> ClsT=(Class<T>) Class.forName(cName);
		T ret=ClsT.newInstance();
		return ret;
	}
	
	public static <T> T NewById(String id) {
		T ret=null;
		return ret;
	}
	
	public static <T> T NewByStaticMethodFactory(String className,String methodName,Object... args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		
		Class<T> ClsT=(Class<T>) Class.forName(className);
		Method []ms=ClsT.getMethods();
		// getMethods lists public methods, inherited ones included, in no fixed order; the first
		// static one whose name matches is invoked with args unchecked against its parameters, so
		// overloads are ambiguous.
		for(Method method:ms) {
			//先按方法名查询，
			if(method.getName().equals(methodName)&&Modifier.isStatic(method.getModifiers())) {
				return (T) method.invoke(null,args);
			}
		}
		throw  new NoSuchMethodException();
	}

}
