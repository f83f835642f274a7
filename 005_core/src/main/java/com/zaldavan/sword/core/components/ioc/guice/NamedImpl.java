/*
 * Implements javax.inject.Named as an ordinary object, so a name can be compared with real @Named
 * annotations. equals accepts any Named, including annotation instances, and compares only value.
 * hashCode uses the annotation formula, so both kinds give equal hashes for the same name. A null
 * name is rejected in the constructor.
 */
package com.zaldavan.sword.core.components.ioc.guice;

import java.io.Serializable;
import java.lang.annotation.Annotation;

import javax.inject.Named;

/**
 * javax.inject.Named注解的实现，用于按名称匹配带有@Named注解的方法；
 * equals与hashCode遵循java.lang.annotation.Annotation的约定
 */
class NamedImpl implements Named, Serializable {

	private static final long serialVersionUID = 0;

	private final String value;

	NamedImpl(String value) {
		if (value == null)
			throw new NullPointerException("name");
		this.value = value;
	}

	@Override
	public String value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return Named.class;
	}

	@Override
	public int hashCode() {
		// Annotation约定：成员名的hashCode乘以127再与成员值的hashCode异或
		return (127 * "value".hashCode()) ^ value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Named))
			return false;
		return value.equals(((Named) o).value());
	}

	@Override
	public String toString() {
		return "@" + Named.class.getName() + "(value=" + value + ")";
	}
}
