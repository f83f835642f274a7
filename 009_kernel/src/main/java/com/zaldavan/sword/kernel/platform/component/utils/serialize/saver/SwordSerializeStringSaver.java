/*
 * Saver that appends every argument to one growing StringBuilder through append(Object), so a null
 * argument appears as the text "null". getValueObject returns a snapshot of everything saved so
 * far and can be called repeatedly.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.saver;

import com.zaldavan.sword.kernel.platform.component.utils.serialize.ISwordSerializeVisitor;

/**
 * 实现ISwordSerializeSaver接口，一种Saver的实现，将序列化内容拼接成一个String
 *
 */
public class SwordSerializeStringSaver implements ISwordSerializeVisitor.ISwordSerializeSaver {
	private StringBuilder builder = null;

	public SwordSerializeStringSaver() {
		builder = new StringBuilder();
	}

	/**
	 * 将内容拼接到StringBuilder中
	 */
	@Override
	public void save(Object... obj) {
		for (int i = 0; i < obj.length; i++) {
			builder.append(obj[i]);
		}
	}

	/**
	 * 获取序列化后的String数据
	 */
	@Override
	public String getValueObject() {
		return builder.toString();
	}

}
