/*
 * Orders maps by a list of keys, each with its own direction. The first key whose values differ
 * decides the result through SortComparator, and maps equal on every key compare as 0.
 */
package com.zaldavan.sword.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * map类型数据比较器
 */
class SwordMapComparator<K, T> implements Comparator<Map<K, T>> {
    // 排序规则
    private SwordSortUtils.SortDescription[] descriptions;
    // 比较器
    private SortComparator<T> comparator = new SortComparator<T>();

    public SwordMapComparator(SwordSortUtils.SortDescription... descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public int compare(Map<K, T> o1, Map<K, T> o2) {
        for (SwordSortUtils.SortDescription description : descriptions) {
            // A missing key reads as null, which SortComparator places first in ascending order.
            T fv1 = o1.get(description.fieldName);
            T fv2 = o2.get(description.fieldName);

            int value = comparator.compare(fv1, fv2, description.orderType);

            if (value != 0) {
                return value;
            }
        }

        return 0;
    }
}
