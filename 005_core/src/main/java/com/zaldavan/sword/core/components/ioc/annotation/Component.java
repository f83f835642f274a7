package com.zaldavan.sword.core.components.ioc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * 用于告诉IOC管理器，该类是一个待管理的类，需要根据name给出一个唯一的Bean名字，以及根据type给出的该类的关键特征标识 IOC注册机制必须满足以下要求：
 * 1、名字相同的，只能注册版本最高的，且如果最高版本有多个，只注册最先发现的，满足功能扩展替换需求
 * 2、不限制type相同的进行注册，满足一个类型，多个实现替换
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
@Documented
public @interface Component {

	/**
	 * Bean的名字，全局唯一，如果不给则按照类名进行注册
	 */
	String value() default "";

	/**
	 * 外部模块访问该类型对象的唯一标识
	 */
	Class<?> type() default Class.class;

	/**
	 * Bean的版本，相同名字的都符合加载条件，则加载版本最高的
	 */
	String version() default "0";
}
