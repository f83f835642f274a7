/*
 * Values are spread over named destinations. put returns a key whose last element has "@" and the
 * chosen destination's name appended; get and remove read that name back to reach the same
 * destination. The destination itself stores the value under the caller's original key. A named
 * put bypasses the hashing, and a destination name that contains the separator is rejected.
 */
package com.zaldavan.sword.core.kernel.utils.container;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Values are routed to a destination and found again through the key that put returns. */
class SwordConsistentHashTest {

    /**
     * The HashMap is keyed by List.of(key) because arrays compare by identity: a new array with
     * the same elements finds the value only through the list's content equality. List.of rejects
     * null elements, so keys here must not contain null.
     */
    static class MapDestination implements SwordConsistentHash.IHashDestination<String> {
        final String name;
        final Map<List<Object>, String> data = new HashMap<List<Object>, String>();

        MapDestination(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void put(Object[] key, String value) {
            data.put(List.of(key), value);
        }

        public String get(Object[] key) {
            return data.get(List.of(key));
        }

        public String remove(Object[] key) {
            return data.remove(List.of(key));
        }

        public int size() {
            return data.size();
        }
    }

    @Test
    void returnedKeyNamesTheDestinationAndFindsTheValue() throws Exception {
        SwordConsistentHash<String> hash = new SwordConsistentHash<String>();
        MapDestination a = new MapDestination("a");
        MapDestination b = new MapDestination("b");
        hash.addDestination(a);
        hash.addDestination(b);

        // For the key {"dir","k1"}, if "k1" hashes to a, the returned key is {"dir","k1@a"}.
        Object[] key = hash.put(new Object[] { "dir", "k1" }, "v1");
        // The destination is chosen from the key's last element, so the test asks for "k1" alone
        // to learn the destination that put picked.
        String destination = hash.findDestination((Object) "k1").getName();
        assertArrayEquals(new Object[] { "dir", "k1@" + destination }, key);
        // The destination holds the value under the unsuffixed key, so the suffix exists only in
        // the key that put returns.
        assertEquals("v1", (destination.equals("a") ? a : b).get(new Object[] { "dir", "k1" }));
        assertEquals("v1", hash.get(key));

        // Naming "b" sends the value to that destination whatever the hash of "k2" would pick,
        // giving "k2@b".
        Object[] named = hash.put("b", new Object[] { "dir", "k2" }, "v2");
        assertEquals("k2@b", named[1]);
        assertEquals("v2", b.get(new Object[] { "dir", "k2" }));

        // remove uses the returned key's suffix to reach b. Afterwards get through the same key
        // finds nothing.
        assertEquals("v2", hash.remove(named));
        assertNull(hash.get(named));
    }

    @Test
    void nonStringKeyIsFoundThroughTheReturnedKey() throws Exception {
        SwordConsistentHash<String> hash = new SwordConsistentHash<String>();
        hash.addDestination(new MapDestination("a"));
        // Even the Integer 7 is found again through the key that put returns.
        assertEquals("v7", hash.get(hash.put(new Object[] { "dir", 7 }, "v7")));
    }

    @Test
    void destinationNameMayNotHoldTheKeySeparator() {
        // A name containing "@" could not be split back out of a returned key, so addDestination
        // throws the error code the test pins.
        SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
                () -> new SwordConsistentHash<String>().addDestination(new MapDestination("a@b")));
        assertEquals(2000010159, ex.getCode());
    }
}
