package com.zaldavan.sword.kernel.platform.component.utils.serialize;

/**
 * 其他类型的对象：以类名和字符串形式的值表示
 */
public class OtherObject {
	/** 类名 */
	public String clazz;

	/** 值的字符串形式 */
	public String value;
}
