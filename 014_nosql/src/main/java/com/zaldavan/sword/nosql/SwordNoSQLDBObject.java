/*
 * Fields live in a LinkedHashMap, so keySet and toMap list them in first-put order, and putting an
 * existing key again keeps its place. toMap returns a copy, while keySet is a live view whose
 * removals delete fields.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.nosql.IDBObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 默认DBObject实现类，字段按放入顺序保存在Map中
 * 
 *
 */
public class SwordNoSQLDBObject implements IDBObject {

    /**
     * 字段值
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public Map<String, Object> toMap() {
        return new LinkedHashMap<String, Object>(values);
    }

    @Override
    public Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public Object put(String key, Object value) {
        return values.put(key, value);
    }
}
