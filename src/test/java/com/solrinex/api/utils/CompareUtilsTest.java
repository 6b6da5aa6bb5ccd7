/*
 * Checks CompareUtils.areMapsContentEquals: two maps match when their key sets match and their
 * values match as a collection, whichever key holds each value, and null matches only null.
 */
package com.solrinex.api.utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CompareUtilsTest {

    private static Map<String, Integer> map(String key1, int value1, String key2, int value2) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    @Test
    public void mapsAreEqualWithTheSameKeysAndTheSameValuesInAnyPlace() {
        // a→1,b→2 and a→2,b→1 count as equal because both hold the values 1 and 2, even under
        // swapped keys.
        assertTrue(CompareUtils.areMapsContentEquals(map("a", 1, "b", 2), map("a", 2, "b", 1)));
        assertFalse(CompareUtils.areMapsContentEquals(map("a", 1, "b", 2), map("a", 1, "c", 2)));
        // Same keys, but the value 3 has no partner among 1 and 2, so the maps differ.
        assertFalse(CompareUtils.areMapsContentEquals(map("a", 1, "b", 2), map("a", 1, "b", 3)));
    }

    @Test
    public void onlyTwoNullMapsAreEqual() {
        assertTrue(CompareUtils.areMapsContentEquals(null, null));
        assertFalse(CompareUtils.areMapsContentEquals(null, map("a", 1, "b", 2)));
        assertFalse(CompareUtils.areMapsContentEquals(map("a", 1, "b", 2), null));
    }
}
