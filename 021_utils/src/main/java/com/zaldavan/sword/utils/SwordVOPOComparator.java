/*
 * Orders value objects by a sequence of sort descriptions. Each field is compared through
 * SortComparator using that description's order type, and the first nonzero result decides, so
 * later fields only break ties. Objects equal on every field compare as 0.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.IValueObject;

import java.util.Comparator;

class SwordVOPOComparator implements Comparator<IValueObject> {
	
	private SwordSortUtils.SortDescription[] descriptions;
	private SortComparator<Object> comparator = new SortComparator<Object>();
	
	public SwordVOPOComparator(SwordSortUtils.SortDescription... descriptions) {
		this.descriptions = descriptions;
	}

	public int compare(IValueObject o1, IValueObject o2) {
		for (SwordSortUtils.SortDescription description : descriptions) {
			Object fv1 = o1.getFieldValue((String) description.fieldName);
			Object fv2 = o2.getFieldValue((String) description.fieldName);
			int value = comparator.compare(fv1, fv2, description.orderType);
			if (value != 0) {
				return value;
			}
		}
		return 0;
	}
}
