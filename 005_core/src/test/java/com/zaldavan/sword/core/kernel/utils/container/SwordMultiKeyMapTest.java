/*
 * Values are stored under tuples of keys. Two arrays with equal elements find the same value, and
 * a single object works as a plain key. loadDataFromMapList keys each row by the values of the
 * listed fields, in the order given. A locked map throws IllegalStateException on put and remove
 * but still answers get until unLock.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Values are stored under a tuple of keys; a single key works as a plain map key. */
class SwordMultiKeyMapTest {

    @Test
    void equalKeyTuplesFindTheSameValue() {
        SwordMultiKeyMap<String> map = new SwordMultiKeyMap<String>();
        // The lookup below passes a new array, so this shows that tuples are compared by their
        // elements rather than by array identity.
        map.put(new Object[] { "org", 7 }, "x");
        map.put("single", "y");

        assertEquals("x", map.get(new Object[] { "org", 7 }));
        // Changing one element of the tuple, 7 to 8, finds nothing.
        assertNull(map.get(new Object[] { "org", 8 }));
        assertEquals("y", map.get("single"));
        assertEquals("x", map.remove(new Object[] { "org", 7 }));
        assertNull(map.get(new Object[] { "org", 7 }));
    }

    @Test
    void rowsLoadKeyedByTheirFields() {
        SwordMultiKeyMap<Map<String, Object>> map = new SwordMultiKeyMap<Map<String, Object>>();
        Map<String, Object> row = Map.of("dept", "d1", "code", "c1", "name", "Ann");
        // The row is keyed by its dept value and then its code value, giving the tuple
        // {"d1","c1"}; field order decides the tuple order.
        map.loadDataFromMapList(new String[] { "dept", "code" }, List.of(row));

        assertEquals(row, map.get(new Object[] { "d1", "c1" }));
    }

    @Test
    void lockedMapRefusesChanges() {
        SwordMultiKeyMap<String> map = new SwordMultiKeyMap<String>();
        map.put("k", "v");
        // Reads keep working while locked; only changes throw.
        map.lock();
        assertThrows(IllegalStateException.class, () -> map.put("k2", "v2"));
        assertThrows(IllegalStateException.class, () -> map.remove("k"));
        assertEquals("v", map.get("k"));
        map.unLock();
        map.put("k2", "v2");
        assertEquals("v2", map.get("k2"));
    }
}
