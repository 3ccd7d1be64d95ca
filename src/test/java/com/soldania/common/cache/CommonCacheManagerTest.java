/*
 * Checks how CommonCacheManager, as configured in test-context.xml, routes a cache name to its
 * local and remote managers. A location after '#' in the name decides where puts land; without
 * one, the entry in cache_mode.properties decides. A numeric part of the name sets Ehcache expiry.
 * Each test reads the underlying 'orders' caches directly to see where a value went.
 */
package com.soldania.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class CommonCacheManagerTest {

    @Autowired
    private CommonCacheManager cacheManager;

    private Cache local;

    private Cache remote;

    @Before
    public void setUp() {
        // Clearing 'orders' before each test keeps keys from earlier tests out of the assertions.
        cacheManager.getCache("orders").clear();
        local = cacheManager.getLocalCacheManager().getCache("orders");
        remote = cacheManager.getRemoteCacheManager().getCache("orders");
    }

    @Test
    public void locationComesFromNameOrFromCacheModeFile() {
        // The #REMOTE suffix wins over the file entry, so the value reaches only the remote cache.
        Cache cache = cacheManager.getCache("orders#REMOTE");
        assertTrue(cache instanceof CommonCache);
        cache.put("named", "v");
        assertNull(local.get("named"));
        assertEquals("v", remote.get("named").get());

        // cache_mode.properties gives orders=LOCALANDREMOTE
        cacheManager.getCache("orders").put("fromFile", "w");
        assertEquals("w", local.get("fromFile").get());
        assertEquals("w", remote.get("fromFile").get());

        // a one-letter cache name keeps its location
        CommonCacheManager plain = new CommonCacheManager();
        plain.setLocalCacheManager(new ConcurrentMapCacheManager());
        plain.setRemoteCacheManager(new ConcurrentMapCacheManager());
        plain.getCache("q#REMOTE").put("k", "v");
        assertNull(plain.getLocalCacheManager().getCache("q#REMOTE").get("k"));
        // The remote manager holds the value under the bare name 'q', so the '#REMOTE' part was
        // stripped before the lookup.
        assertEquals("v", plain.getRemoteCacheManager().getCache("q").get("k").get());
    }

    @Test
    public void expiryInNameIsSetOnEhcacheElement() {
        Cache expiring = cacheManager.getLocalCacheManager().getCache("orders#300");
        assertTrue(expiring instanceof CommonEhCacheCache);
        Cache cache = cacheManager.getCache("orders#300#LOCAL");
        cache.put("k", "v");
        Element element = ((Ehcache) cache.getNativeCache()).get("k");
        // The 300 in the name becomes both time-to-live and time-to-idle on the Ehcache element,
        // in seconds.
        assertEquals(300, element.getTimeToLive());
        assertEquals(300, element.getTimeToIdle());
        assertNull(remote.get("k"));
    }
}
