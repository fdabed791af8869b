/*
 * Checks that CachePool with a capacity of 2 keeps one entry per key: putting b again replaces its
 * value, so size stays 2 and a is not evicted.
 */
package com.dallatro.androidtounity.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The LRU cache Unity keeps values in. */
public class CachePoolTest {

    @Test
    public void puttingAKeyAgainReplacesItsEntry() {
        CachePool<String, String> cache = new CachePool<>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("b", "3");
        assertEquals(2, cache.size());
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.get("b"));
    }
}
