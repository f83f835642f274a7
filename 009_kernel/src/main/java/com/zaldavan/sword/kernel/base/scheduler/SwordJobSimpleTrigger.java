/*
 * Trigger preset to the simple-interval type, with minutes as the default interval unit and a
 * repeat count of 0.
 */
package com.zaldavan.sword.kernel.base.scheduler;

/**
 * @description 简单间隔触发
 */
public class SwordJobSimpleTrigger extends AbsSwordJobTrigger {

	private static final long serialVersionUID = -1266184212951731482L;

	public SwordJobSimpleTrigger() {
		this.type = TYPE_SIMPLE;
		this.intervalType = TYPE_SIMPLE_MINUTE;
		this.repeatCount = 0;
	}
}
