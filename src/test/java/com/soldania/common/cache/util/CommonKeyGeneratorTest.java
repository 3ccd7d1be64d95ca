/*
 * Calls the proxied TestCatalog from test-context.xml and checks the keys under which each result
 * is stored and how often the method body runs. A key is the implementing class name, the method
 * name and the argument, joined by dots. '.SECURE' is appended for @SecureCachedValue, and 'ALTR'
 * marks the alternate key. CatalogImpl.calls is reset before each test.
 */
package com.soldania.common.cache.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.soldania.common.cache.CommonCacheManager;
import com.soldania.common.cache.TestCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:test-context.xml")
public class CommonKeyGeneratorTest {

    /**
     * For example, KEY + "secure.1" is the key of secure(1).
     */
    private static final String KEY = TestCatalog.CatalogImpl.class.getName() + ".";

    @Autowired
    private TestCatalog catalog;

    @Autowired
    private CommonCacheManager cacheManager;

    private Cache localCustomers;

    @Before
    public void setUp() {
        cacheManager.getCache("customers").clear();
        cacheManager.getCache("orders").clear();
        localCustomers = cacheManager.getLocalCacheManager().getCache("customers");
        TestCatalog.CatalogImpl.calls = 0;
    }

    @Test
    public void secureValueIsCachedUnderSecureKeyThroughDefaultAnalyzer() {
        assertEquals("secure 1", catalog.secure(1));
        assertEquals("secure 1", catalog.secure(1));
        // One body run for two calls means the second call was served from the cache.
        assertEquals(1, TestCatalog.CatalogImpl.calls);
        assertEquals("secure 1", localCustomers.get(KEY + "secure.1.SECURE").get());
    }

    @Test
    public void analyzerAnsweringFalseKeepsValueOutOfCache() {
        catalog.rejected(2);
        catalog.rejected(2);
        // rejectingAnalyzer answers false, so both calls run the body and nothing is stored.
        assertEquals(2, TestCatalog.CatalogImpl.calls);
        assertNull(localCustomers.get(KEY + "rejected.2"));
    }

    @Test
    public void alternateAndReturnKeysAreStoredWithValue() {
        catalog.alternate(3);
        // The alternate-return-key flag is not left set on the thread after the call.
        assertFalse(AlternateKeyGeneratorThreadLocal.isAlternateReturnKey());
        assertEquals("alternate3", catalog.alternate(3));
        assertEquals(1, TestCatalog.CatalogImpl.calls);
        Cache local = cacheManager.getLocalCacheManager().getCache("orders");
        Cache remote = cacheManager.getRemoteCacheManager().getCache("orders");
        // The value is stored under three keys in both caches: the plain key, the alternate key
        // and the nameReturnKeyGenerator key.
        for (String key : new String[] { KEY + "alternate.3", KEY + "alternate.3ALTR", "name:alternate3" }) {
            assertEquals(key, "alternate3", local.get(key).get());
            assertEquals(key, "alternate3", remote.get(key).get());
        }
    }

    @Test
    public void unknownGeneratorBeanFallsBackToPlainKey() {
        catalog.unknownGenerator(4);
        catalog.unknownGenerator(4);
        // With an unknown generator bean, the value is still cached under the plain key.
        assertEquals(1, TestCatalog.CatalogImpl.calls);
        assertEquals("plain 4", localCustomers.get(KEY + "unknownGenerator.4").get());
    }
}
