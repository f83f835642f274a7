/*
 * Compares two values of the same type for sorting in a given direction. It picks a natural
 * comparison by the runtime type of the first value, places nulls, then flips the sign for
 * descending order. SwordMapComparator calls it once per sort field.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 排序比较器
 */
class SortComparator<T> {
    public int compare(T o1, T o2, SwordSortUtils.OrderType type) {
        boolean isAsc = type.equals(SwordSortUtils.OrderType.ASC);
        int value = 0;
        if (o1 != null && o2 != null) {
            // The branch is chosen by o1's runtime type alone, and o2 is cast to that same type,
            // so mixing types such as Integer and Long throws ClassCastException.
            if (o1 instanceof BaseDataElement) {
                value = ((BaseDataElement)o1).comparator((BaseDataElement)o2);
            } else if (o1 instanceof Double) {
                value = ((Double) o1).compareTo((Double) o2);
            } else if (o1 instanceof Integer) {
                value = ((Integer) o1).compareTo((Integer) o2);
            } else if (o1 instanceof Long) {
                value = ((Long) o1).compareTo((Long) o2);
            } else if (o1 instanceof String) {
                value = ((String) o1).compareTo((String) o2);
            } else if (o1 instanceof Float) {
                value = ((Float) o1).compareTo((Float) o2);
            } else if (o1 instanceof Byte) {
                value = ((Byte) o1).compareTo((Byte) o2);
            } else if (o1 instanceof Short) {
                value = ((Short) o1).compareTo((Short) o2);
            } else if (o1 instanceof Character) {
                value = ((Character) o1).compareTo((Character) o2);
            } else if (o1 instanceof BigDecimal) {
                value = ((BigDecimal) o1).compareTo((BigDecimal) o2);
            } else if (o1 instanceof BigInteger) {
                value = ((BigInteger) o1).compareTo((BigInteger) o2);
            } else if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {
                // 尝试直接使用泛型方法
                value = ((Comparable) o1).compareTo(o2);
            } else {
                // Reached when a non-null value is neither a BaseDataElement, one of the listed
                // types, nor Comparable on both sides.
                throw new IllegalArgumentException("UT-12001:不支持对" + o1.getClass().getName() + "类型对象的排序");
            }
        } else if ((o1 == null) && (o2 == null)) {
            value = 0;
        } else if ((o1 == null) && (o2 != null)) {
            // A null counts as smaller than any value, so nulls come first in ascending order and
            // last in descending order.
            value = -1;
        } else if ((o1 != null) && (o2 == null)) {
            value = 1;
        }

        if (value != 0) {
            if (isAsc) {
                return value;
            } else {
                // Descending flips the sign: compare(3, 5, DESC) gets -1 from Integer.compareTo
                // and returns 1, so 5 sorts before 3.
                return value * -1;
            }
        } else {
            return 0;
        }

    }
}
