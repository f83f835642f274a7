/*
 * Holds one parsed AOP binding: the advice names it refers to, plus optional filters on package,
 * class annotation, supertype, method annotation and method name. Each filter given as null or
 * empty is stored as null, and class-valued filters are resolved to Class objects when the binding
 * is built.
 */
package com.zaldavan.sword.core.components.ioc.guice;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;

import java.lang.annotation.Annotation;

/**
 * AOP绑定信息
 */
class AOPInfo {
	/**
	 * 引用的Advice信息
	 */
	final String[] adviceNames;

	/**
	 * 所在包信息
	 */
	final String inPackage;

	/**
	 * 类注解
	 */
	final Class<? extends Annotation> classAnnotationWitch;

	/**
	 * 父类或接口
	 */
	final Class<?> subClassOf;

	/**
	 * 方法注解
	 */
	final Class<? extends Annotation> methodAnnotationWitch;

	/**
	 * 方法名
	 */
	final String methodPointName;

	/**
	 * 构造函数
	 */
	@SuppressWarnings("unchecked")
	public AOPInfo(String adviceNames, String inPackage, String classAnnotationWitch, String subClassOf, String methodAnnotationWitch,
			String methodPointName) throws SwordBaseCheckedException {

		// Splits on commas without trimming, so a null argument fails here and spaces around names
		// are kept.
		this.adviceNames = adviceNames.split(",");

		this.inPackage = (inPackage == null || "".equals(inPackage)) ? null : inPackage;
		try {
			// Class lookups happen eagerly, so an unknown class name makes the constructor fail.
			this.classAnnotationWitch = (classAnnotationWitch == null || "".equals(classAnnotationWitch)) ? null : (Class<? extends Annotation>) Class
					.forName(classAnnotationWitch);
			this.subClassOf = (subClassOf == null || "".equals(subClassOf)) ? null : Class.forName(subClassOf);
			this.methodAnnotationWitch = (methodAnnotationWitch == null || "".equals(methodAnnotationWitch)) ? null
					: (Class<? extends Annotation>) Class
							.forName(methodAnnotationWitch);
		} catch (ClassNotFoundException e) {
			throw SwordExceptionParser.processException(e);
		}
		this.methodPointName = (methodPointName == null || "".equals(methodPointName)) ? null : methodPointName;
	}
}
