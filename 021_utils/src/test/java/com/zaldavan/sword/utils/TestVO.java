/*
 * Minimal value object for the utility tests: two fields, name and age, read and written by field
 * name so the conversion utilities can copy them field by field, and built fresh through
 * newInstance. Age can hold either a plain value or the IntDE data element AgeDE.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.dataElement.IntDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 测试用值对象：属性name、age（age可放数据元）
 */
public class TestVO implements IValueObject {
	private static final long serialVersionUID = 1L;

	String name;
	/**
	 * Declared Object so it can hold an Integer or an AgeDE; the conversion tests assert on either
	 * form.
	 */
	Object age;

	TestVO() {
	}

	TestVO(String name, Object age) {
		this.name = name;
		this.age = age;
	}

	public String[] fieldNames() {
		return new String[] { "name", "age" };
	}

	public Object getFieldValue(String field) {
		// Any name other than "name" returns age, so reads never fail, unlike setFieldValue.
		return "name".equals(field) ? name : age;
	}

	public IValueObject setFieldValue(String field, Object value) throws SwordBaseCheckedException {
		if ("name".equals(field)) {
			// A non-String value throws ClassCastException here rather than
			// SwordBaseCheckedException.
			name = (String) value;
		} else if ("age".equals(field)) {
			age = value;
		} else {
			// Unknown fields fail with a checked exception, which the unknown-key test relies on.
			throw new SwordBaseCheckedException("没有属性" + field);
		}
		return this;
	}

	/**
	 * Entries are applied in the map's iteration order, so an unknown key throws after earlier
	 * keys were already set.
	 */
	public IValueObject loadMap(Map<String, Object> map) throws SwordBaseCheckedException {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			setFieldValue(entry.getKey(), entry.getValue());
		}
		return this;
	}

	public Map<String, Object> toMap() {
		// LinkedHashMap keeps name before age, so toMap results compare and print in a stable
		// order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("name", name);
		map.put("age", age);
		return map;
	}

	public IValueObject newInstance() {
		// Gives an empty object for conversions to fill, so copies never share the source
		// instance.
		return new TestVO();
	}

	/**
	 * 测试用整型数据元
	 */
	static class AgeDE extends IntDE {
		private static final long serialVersionUID = 1L;

		AgeDE(Integer value) throws SwordBaseCheckedException {
			super(value);
		}

		public BaseDataElement<Integer> newInstance(Integer value) throws SwordBaseCheckedException {
			return new AgeDE(value);
		}

		public BaseDataElement<Integer> clone() {
			return this;
		}

		/**
		 * Left empty, so every Integer is accepted.
		 */
		protected void checkValueRange() {
		}

		public String getDeName() {
			return "AGE";
		}

		public String getMemo() {
			return "年龄";
		}
	}
}
