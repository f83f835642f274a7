/*
 * Static pass-throughs to SwordComponentRef.deManager: one looks up a registered DataElement
 * template by name, the other lists every registered name. Both throw NullPointerException while
 * deManager is unset.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.util.Set;

/**
 * DataElement辅助工具类
 */
public class SwordDataElementUtils {

	/**
	 * 通过注册名获取DataElement类实例
	 *
	 */
	public static BaseDataElement<?> getDeTypeTemplate(String deName) {
		return SwordComponentRef.deManager.getDeTypeTemplate(deName);
	}

	/**
	 * 获取所有DataElement名称
	 *
	 */
	public static Set<String> getAllDeType() {
		return SwordComponentRef.deManager.getAllDeType();
	}
}
