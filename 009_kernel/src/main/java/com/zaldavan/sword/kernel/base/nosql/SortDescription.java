/*
 * Immutable sort key: a field name and its direction, exposed as public final fields.
 */
package com.zaldavan.sword.kernel.base.nosql;

/**
 * NoSQL查询的排序描述
 */
public class SortDescription {

	/** 排序字段名 */
	public final String fieldName;

	/** 是否升序 */
	public final boolean isAsc;

	public SortDescription(String fieldName, boolean isAsc) {
		this.fieldName = fieldName;
		this.isAsc = isAsc;
	}
}
