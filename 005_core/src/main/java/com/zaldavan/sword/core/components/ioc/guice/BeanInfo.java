/*
 * Immutable record of one registered bean: its name, bound type, implementing class and version
 * string.
 */
package com.zaldavan.sword.core.components.ioc.guice;

/**
 * Bean的信息Bean，用于存储Bean的基本信息
 */
class BeanInfo {
	final String name;

	final Class interfc;

	final Class clazz;

	final String version;

	public BeanInfo(String name, Class<?> interfc, Class<?> clazz, String version) {
		this.name = name;
		this.interfc = interfc;
		this.clazz = clazz;
		this.version = version;
	}
}
