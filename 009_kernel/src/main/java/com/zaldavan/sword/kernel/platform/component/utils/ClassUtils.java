/*
 * Class helpers: converting between local jar files and URLs, generating classes with Javassist,
 * looking up classes by name (primitive names included), inspecting array types and shapes, and an
 * optional serializability probe switched by SwordServerContext. generateDynamicClassByJavassist
 * calls findNeighbor to decide which package context the new class is defined in.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.jar.JarFile;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;

/**
 * 类相关的工具方法
 */
public class ClassUtils {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(ClassUtils.class);

	public static final String PRIMITIVE_DATA_TYPE_BOOLEAN = "boolean";
	public static final String PRIMITIVE_DATA_TYPE_CHAR = "char";
	public static final String PRIMITIVE_DATA_TYPE_BYTE = "byte";
	public static final String PRIMITIVE_DATA_TYPE_SHORT = "short";
	public static final String PRIMITIVE_DATA_TYPE_INT = "int";
	public static final String PRIMITIVE_DATA_TYPE_LONG = "long";
	public static final String PRIMITIVE_DATA_TYPE_FLOAT = "float";
	public static final String PRIMITIVE_DATA_TYPE_DOUBLE = "double";

	/**
	 * getClass checks these before Class.forName, because Class.forName cannot load names such as
	 * "int".
	 */
	private static final Class<?>[] PRIMITIVE_TYPES = { boolean.class, char.class, byte.class, short.class, int.class,
			long.class, float.class, double.class };

	/**
	 * 由本地Jar文件生成URL（file:形式）
	 */
	public static URL createURLFromLocalJarFile(File jar) throws SwordBaseCheckedException {
		try {
			// toURI gives an absolute file: URL with characters such as spaces percent-escaped, so
			// a space becomes %20.
			return jar.toURI().toURL();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("由文件" + jar + "生成URL时发生错误", ex);
		}
	}

	/**
	 * 打开URL指向的本地Jar文件
	 */
	public static JarFile getJarFile(URL jar) throws SwordBaseCheckedException {
		try {
			// Going through toURI decodes the escapes again. A URL that is not file: makes the
			// File constructor throw, and the catch wraps that error. The caller owns the returned
			// JarFile and must close it.
			return new JarFile(new File(jar.toURI()));
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("打开Jar文件" + jar + "时发生错误", ex);
		}
	}

	/**
	 * 用Javassist生成一个类并定义在指定的类加载器中
	 * 
	 * @param loader
	 *            类加载器（同时用于查找父类、接口及方法中引用的类）
	 * @param className
	 *            类名
	 * @param methodSources
	 *            方法源码，每个元素为一个完整的方法
	 * @param superClassName
	 *            父类名，可为null
	 * @param interfaces
	 *            接口名，可为null
	 */
	public static Class<?> generateDynamicClassByJavassist(ClassLoader loader, String className, String[] methodSources,
			String superClassName, String[] interfaces) throws SwordBaseCheckedException {
		// ClassPool(true) searches the system class path. The loader is appended so that the
		// superclass, the interfaces and the types used in method bodies can be resolved when that
		// loader can see them.
		ClassPool pool = new ClassPool(true);
		pool.appendClassPath(new LoaderClassPath(loader));
		CtClass ctClass = pool.makeClass(className);
		try {
			// The superclass and interfaces are set before any method is added, so the method
			// sources compile against them.
			if (superClassName != null) {
				ctClass.setSuperclass(pool.get(superClassName));
			}
			if (interfaces != null) {
				for (String name : interfaces) {
					ctClass.addInterface(pool.get(name));
				}
			}
			for (String source : methodSources) {
				ctClass.addMethod(CtNewMethod.make(source, ctClass));
			}
			// 有同包的邻居类时经其定义（Java 9+不需开放java.lang），否则直接定义到类加载器中
			Class<?> neighbor = findNeighbor(loader, className);
			return neighbor != null ? ctClass.toClass(neighbor) : ctClass.toClass(loader, null);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("生成动态类" + className + "时发生错误", ex);
		} finally {
			ctClass.detach();
		}
	}

	/**
	 * 邻居类：类名中第一个"$"之前的部分所指的类（如服务类之于其代理类），须由同一类加载器定义
	 */
	private static Class<?> findNeighbor(ClassLoader loader, String className) {
		// For a.b.Svc$Proxy the search starts after the last dot and finds '$' at index 7, giving
		// the neighbor a.b.Svc. A name without '$' yields -1 and a name starting with '$' yields
		// 0; both return null.
		int index = className.indexOf('$', className.lastIndexOf('.') + 1);
		if (index <= 0) {
			return null;
		}
		try {
			// The neighbor is loaded without initialization. It is used only if the same loader
			// defined it; otherwise the new class is defined directly in the loader.
			Class<?> neighbor = Class.forName(className.substring(0, index), false, loader);
			return neighbor.getClassLoader() == loader ? neighbor : null;
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}

	/**
	 * 对象的类名；数组取其最内层元素的类型名
	 */
	public static String getClassName(Object obj) {
		return getClassName(obj.getClass());
	}

	/**
	 * 类名；数组类取其最内层元素的类型名，如int[][]为"int"
	 */
	public static String getClassName(Class<?> clazz) {
		// Strips one array level per pass: String[][] becomes String[], then String, which gives
		// "java.lang.String".
		while (clazz.isArray()) {
			clazz = clazz.getComponentType();
		}
		return clazz.getName();
	}

	/**
	 * 数组各维的长度，内层维取第一个元素的长度（元素为null或空时为0）
	 */
	public static int[] getArrayDimension(Object array) {
		int count = 0;
		for (Class<?> c = array.getClass(); c.isArray(); c = c.getComponentType()) {
			count++;
		}
		int[] dimension = new int[count];
		Object current = array;
		for (int i = 0; i < count && current != null; i++) {
			dimension[i] = Array.getLength(current);
			// Descends only through element 0 and stops at the last dimension. int[3][4] gives [3,
			// 4], int[0][4] gives [0, 0], and an int[2][] whose first row is null gives [2, 0].
			current = (dimension[i] > 0 && i < count - 1) ? Array.get(current, 0) : null;
		}
		return dimension;
	}

	/**
	 * 按名称取类，支持基本类型名；使用当前线程的上下文类加载器
	 */
	public static Class<?> getClass(String className) throws SwordBaseCheckedException {
		for (Class<?> type : PRIMITIVE_TYPES) {
			if (type.getName().equals(className)) {
				return type;
			}
		}
		try {
			// The class is loaded and initialized through the calling thread's context loader, so
			// the result can differ between threads.
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException ex) {
			throw new SwordBaseCheckedException("找不到类" + className, ex);
		}
	}

	/**
	 * 启用序列化检查时（SwordServerContext.isCheckSerializable），检查对象能否被序列化
	 * 
	 * @param obj
	 *            被检查的对象
	 * @param message
	 *            检查开始时记录的日志信息
	 */
	public static void checkSerializable(Object obj, String message) throws SwordBaseCheckedException {
		if (!SwordServerContext.isCheckSerializable()) {
			return;
		}
		log.debug(message);
		try {
			// Writing to a null stream walks the whole object graph and discards the bytes. A
			// NotSerializableException is an IOException, so it is wrapped with its message.
			new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(obj);
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("对象不能被序列化:" + ex.getMessage(), ex);
		}
	}
}
