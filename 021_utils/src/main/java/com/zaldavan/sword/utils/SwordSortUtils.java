/*
 * Sorts lists of value objects or of maps by one or more SortDescription rules, checked in the
 * order given. Collections.sort is stable, so elements equal on every rule keep their input order.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.IValueObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 排序相关的工具类
 */
public class SwordSortUtils {
    /** 排序方式枚举类 */
    public enum OrderType {
        ASC, DESC
    }

    /**
     * 排序描述类
     */
    public static class SortDescription {
        // 字段名
        public final Object fieldName;
        // 排序方式
        public final OrderType orderType;

        /**
         * fieldName is typed Object so it can serve as a key of any map key type.
         */
        public SortDescription(Object fieldName, OrderType orderType) {
            this.fieldName = fieldName;
            this.orderType = orderType;
        }
    }

    /**
     * 对VO/PO类型的List进行排序
     * @param data 待排序List
     * @param descriptions 排序规则
     * @return 排序后的List
     */
    public static<T extends IValueObject> List<T> sortVOPOList(List<T> data,
            SortDescription... descriptions) {
        Collections.sort(data, new SwordVOPOComparator(descriptions));

        return data;
    }

    /**
     * 对map类型的List进行排序
     * @param data 待排序List
     * @param descriptions 排序规则
     * @return 排序后的List
     */
    public static<K, T> List<Map<K, T>> sortMapList(List<Map<K, T>> data,
            SortDescription... descriptions) {
        // The list passed in is sorted in place and returned, so it must be modifiable; with no
        // descriptions every pair compares 0 and the order stays.
        Collections.sort(data, new SwordMapComparator<K, T>(descriptions));

        return data;
    }
}
