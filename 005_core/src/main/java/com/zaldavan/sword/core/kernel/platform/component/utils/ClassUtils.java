/*
 * Small class helpers: an optional serializability check, the location a class was loaded from,
 * and modifier tests on classes and fields.
 */
package com.zaldavan.sword.core.kernel.platform.component.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 类相关的工具方法
 */
public class ClassUtils {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(ClassUtils.class);

	/**
	 * 启用序列化检查时（SwordServerContext.isCheckSerializable），检查对象能否被序列化
	 * 
	 * @param obj
	 *            被检查的对象
	 * @param message
	 *            检查开始时记录的日志信息，可为null
	 */
	public static void checkSerializable(Object obj, String message) throws SwordBaseCheckedException {
		// When the check is turned off, the method returns before any logging or serialization, so
		// it costs almost nothing.
		if (!SwordServerContext.isCheckSerializable()) {
			return;
		}
		if (message != null) {
			log.debug(message);
		}
		try {
			// The object is fully serialized into a stream that discards its bytes, so only the
			// failure matters. null writes without error.
			new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(obj);
		} catch (IOException ex) {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			// For NotSerializableException the message is the name of the class that could not be
			// serialized, and it becomes parameter p0 of the error.
			infoParams.put("p0", ex.getMessage());
			throw new SwordBaseCheckedException(2000010037, infoParams, ex);
		}
	}

	/**
	 * 类文件所在位置，如"jar:file:/x.jar!/a/B.class"；找不到时为null
	 */
	public static String findClass(Class<?> clazz) {
		// For a.b.C this looks up "/a/b/C.class", and for a nested class "a.b.C$D" it looks up
		// "/a/b/C$D.class", both through the class's own resource lookup.
		URL url = clazz.getResource('/' + clazz.getName().replace('.', '/') + ".class");
		return url == null ? null : url.toString();
	}

	/**
	 * 是否抽象类（含接口）
	 */
	public static boolean isAbstract(Class<?> clazz) {
		return Modifier.isAbstract(clazz.getModifiers());
	}

	public static boolean isPublic(int modifiers) {
		return Modifier.isPublic(modifiers);
	}

	public static boolean isStatic(Field field) {
		return Modifier.isStatic(field.getModifiers());
	}

	public static boolean isFinal(Field field) {
		return Modifier.isFinal(field.getModifiers());
	}

	/**
	 * 是否枚举常量
	 */
	public static boolean isEnum(Field field) {
		return field.isEnumConstant();
	}
}
