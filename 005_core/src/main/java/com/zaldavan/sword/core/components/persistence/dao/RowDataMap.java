/*
 * A HashMap whose String keys can be looked up, tested and removed regardless of case, while each
 * stored key keeps the casing it was put with. keyMapping maps every lowercased key to its stored
 * form, and put keeps only one casing per key. For example, after put("UserName", 1),
 * get("USERNAME") returns 1. A later put("username", 2) drops the "UserName" entry, so the size
 * stays 1.
 */
package com.zaldavan.sword.core.components.persistence.dao;

import java.util.HashMap;
import java.util.Map;

public class RowDataMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = -2840854464618351094L;
    /**
     * Lowercased key to the exact String last put; only put and remove change it, and toLowerCase
     * here uses the default locale.
     */
    private Map<String, String> keyMapping = new HashMap<>();

    @Override
    public boolean containsKey(Object key) {
        if (key != null && key instanceof String) {
            String temp = (String) key;
            String lower = temp.toLowerCase();
            if (keyMapping.containsKey(lower)) {
                String oldKey = keyMapping.get(lower);
                return super.containsKey(oldKey);
            }
        }
        // Non-String keys, and Strings never put through this class, fall back to plain HashMap
        // behaviour.
        return super.containsKey(key);
    }

    @Override
    public V get(Object key) {
        if (key != null && key instanceof String) {
            String temp = (String) key;
            String lower = temp.toLowerCase();
            if (keyMapping.containsKey(lower)) {
                String oldKey = keyMapping.get(lower);
                return super.get(oldKey);
            }

        }
        return super.get(key);
    }


    @Override
    public V remove(Object key) {
        if (key != null && key instanceof String) {
            String temp = (String) key;
            String lower = temp.toLowerCase();
            if (keyMapping.containsKey(lower)) {
                String oldKey = keyMapping.get(lower);
                keyMapping.remove(lower);
                return super.remove(oldKey);
            }
        }
        return super.remove(key);
    }

    @Override
    public V put(K key, V value) {
        if (key != null && key instanceof String) {
            String temp = (String) key;
            String lower = temp.toLowerCase();
            if (keyMapping.containsKey(lower)) {
                String oldKey = keyMapping.get(lower);
                super.remove(oldKey);
            }
            keyMapping.put(lower, temp);
        }
        return super.put(key, value);
    }
}
