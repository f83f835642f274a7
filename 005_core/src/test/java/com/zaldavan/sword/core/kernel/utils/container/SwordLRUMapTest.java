package com.zaldavan.sword.core.kernel.utils.container;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Past its maximum size the map drops the least recently used entry and tells the listener. */
class SwordLRUMapTest {

    @Test
    void evictsTheLeastRecentlyUsedEntry() {
        SwordLRUMap<String> map = new SwordLRUMap<String>(2);
        List<Object> evicted = new ArrayList<Object>();
        map.setRemoveEventListener(entry -> evicted.add(entry.getKey()));
        map.put("a", "1");
        map.put("b", "2");
        // Reading "a" makes it the most recently used entry, so "b" is the one evicted when "c"
        // pushes the map past its size of 2.
        map.get("a");
        map.put("c", "3");

        assertEquals(List.of("b"), evicted);
        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("3", map.get("c"));
    }
}
