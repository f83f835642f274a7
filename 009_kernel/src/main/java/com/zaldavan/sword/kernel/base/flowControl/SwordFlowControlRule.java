/*
 * Immutable pairing of a method name with the priority that names its token pool; both fields are
 * final and set only by the constructor.
 */
package com.zaldavan.sword.kernel.base.flowControl;

/**
 * 流控规则：方法名称与其执行级别的对应，执行级别即令牌池的级别标识
 */
public class SwordFlowControlRule {
	/**
	 * 方法名称
	 */
	private final String methodName;
	/**
	 * 执行级别
	 */
	private final String priority;

	public SwordFlowControlRule(String methodName, String priority) {
		this.methodName = methodName;
		this.priority = priority;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getPriority() {
		return priority;
	}
}
