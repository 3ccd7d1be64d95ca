/*
 * Unit-tests CommonCache over two in-memory caches, without Spring. A key string is split on
 * commas into several keys, and anything from '@' on is ignored. Spaces in stored keys become
 * underscores. The location string, in any letter case, picks which caches are written.
 */
package com.soldania.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.concurrent.ConcurrentMapCache;

public class CommonCacheTest {

    private final Cache local = new ConcurrentMapCache("local");

    private final Cache remote = new ConcurrentMapCache("remote");

    private void assertStored(Cache cache, String key, Object value) {
        Cache.ValueWrapper wrapper = cache.get(key);
        assertEquals(cache.getName() + " " + key, value, wrapper == null ? null : wrapper.get());
    }

    @Test
    public void putStoresUnderEveryKeyInItsLocation() {
        new CommonCache(local, remote, "local").put("l1,l 2", "L");
        new CommonCache(local, remote, "REMOTE").put("r", "R");
        new CommonCache(local, remote, "LocalAndRemote").put("b", "B");
        // A null location stores only locally.
        new CommonCache(local, remote, null).put("d", "D");
        assertStored(local, "l1", "L");
        assertStored(local, "l_2", "L");
        assertStored(remote, "l1", null);
        assertStored(local, "r", null);
        assertStored(remote, "r", "R");
        assertStored(local, "b", "B");
        assertStored(remote, "b", "B");
        assertStored(local, "d", "D");
        assertStored(remote, "d", null);
    }

    @Test
    public void getReadsLocalThenRemote() {
        CommonCache cache = new CommonCache(local, remote, "REMOTE");
        cache.put("New York,NY", "city");
        // get tries each listed key in turn: 'missing' misses, and 'New York' finds the remote
        // copy.
        assertEquals("city", cache.get("missing,New York@anyAnalyzer").get());
        local.put("NY", "local city");
        // For the same key, a local entry is returned before the remote one.
        assertEquals("local city", cache.get("NY").get());
        assertNull(cache.get("nowhere"));
    }

    @Test
    public void evictRemovesListedKeysAndClearEmptiesBoth() {
        CommonCache cache = new CommonCache(local, remote, "LOCALANDREMOTE");
        cache.put("a,b,c,d e", "v");
        // The empty entry between the commas is skipped, and 'c' is not listed, so only 'c'
        // survives.
        cache.evict("a,,b,d e@analyzer");
        assertNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertNull(cache.get("d e"));
        assertStored(remote, "c", "v");
        cache.clear();
        assertNull(local.get("c"));
        assertNull(remote.get("c"));
    }
}
