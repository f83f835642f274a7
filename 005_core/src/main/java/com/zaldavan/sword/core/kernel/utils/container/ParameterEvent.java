/*
 * A mutable holder for one value, set and read through its accessors.
 */
package com.zaldavan.sword.core.kernel.utils.container;

/**
 * 数据队列（RingBuffer）中的事件，承载一个数据
 */
public class ParameterEvent<T> {

	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
