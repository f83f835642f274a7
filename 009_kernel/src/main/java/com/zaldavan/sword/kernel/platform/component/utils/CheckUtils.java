/*
 * Runtime checks that find where a method was called from and reject classes whose instances would
 * hold per-instance state.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 运行时检查工具
 */
public class CheckUtils {

	/**
	 * 调用者的调用者的位置信息
	 * 
	 * @return {类名, 方法名, 行号}，即调用本方法的方法被调用之处
	 */
	public static String[] whoCallMe() {
		// [0]本方法，[1]调用本方法的方法，[2]其调用者
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		// If A calls B and B calls whoCallMe, the result holds A's class and method and the line
		// where A called B; that line is negative when the trace does not record it.
		return new String[] { caller.getClassName(), caller.getMethodName(), String.valueOf(caller.getLineNumber()) };
	}

	/**
	 * 检查类（含父类）不声明非静态属性，即实例无状态，可被多线程共享
	 * 
	 * @throws IllegalArgumentException
	 *             类中有非静态属性
	 */
	public static void checkClassHasNonStaticFields(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Synthetic fields are ignored, such as the hidden outer-instance reference of an
				// inner class.
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					throw new IllegalArgumentException("类" + clazz.getName() + "中不允许有非静态属性:" + c.getName() + "."
							+ field.getName());
				}
			}
		}
	}
}
