/*
 * Spring Cache adapter over one Ehcache instance that can give every stored element a fixed
 * lifetime. A non-zero expirationTime becomes both the idle time and the live time, in seconds, of
 * each element put. Zero keeps the Ehcache's own configuration. Reads, evictions and clears pass
 * straight to the Ehcache.
 */
package com.soldania.common.cache;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

/**
 * The Class CommonEhCacheCache redefines the lifetime of cache elements to a custom time.
 */
public class CommonEhCacheCache implements Cache {

    private static final String CLASS_NAME = CommonEhCacheCache.class.getName();
    private static final Log LOG_PUT = LogFactory.getLog(CLASS_NAME + ".put(key,value)");
    private static final Log LOG_GET = LogFactory.getLog(CLASS_NAME + ".get(key)");
    private static final Log LOG_CLEAR = LogFactory.getLog(CLASS_NAME + ".clear()");
    private static final Log LOG_EVICT = LogFactory.getLog(CLASS_NAME + ".evict()");

    /** The ehcache. */
    private final Ehcache cache;

    /** The expiration time. */
    private final int expirationTime;

    /**
     * Instantiates a new common eh cache cache redefines the lifetime of cache elements in ehcache to a custom time.
     *
     * @param ehcache
     *            the ehcache
     * @param expirationTime
     *            the expiration time
     */
    public CommonEhCacheCache(Ehcache ehcache, int expirationTime) {
        // expirationTime is fixed for each wrapper; CommonEhCacheCacheManager takes it from the
        // cache name and uses 0 when none is given.
        cache = ehcache;
        this.expirationTime = expirationTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        Log log = LOG_CLEAR;
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
        }
        cache.removeAll();
        if (log.isDebugEnabled()) {
            log.debug("Exiting..............");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void evict(Object key) {
        Log log = LOG_EVICT;
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
            log.debug("Key: " +  key);
        }
        cache.remove(key);
        if (log.isDebugEnabled()) {
            log.debug("Exiting..............");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValueWrapper get(Object key) {
        Log log = LOG_GET;
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
            log.debug("Key: " + key);
        }
        // A miss returns null, while an element holding null still yields a wrapper around null,
        // so callers can tell a cached null from a miss.
        Element element = cache.get(key);
        if (log.isDebugEnabled()) {
            log.debug("Cached Value: " + (element != null ? element.getObjectValue() : null));
            log.debug("Exiting..............");
        }
        return (element != null ? new SimpleValueWrapper(element.getObjectValue()) : null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(Object key, Object value) {
        Log log = LOG_PUT;
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
            log.debug("Key: " + key);
            log.debug("value: " + value);
            log.debug("Expiration Time: " + expirationTime);
        }
        Element element = null;
        // Zero keeps the Ehcache's configured expiry. Otherwise the element is non-eternal with
        // time-to-idle and time-to-live both set, so with 300 it expires 300 seconds after its
        // last access or 300 seconds after it was stored, whichever comes first.
        if (expirationTime == 0){
            element = new Element(key, value);
        }else {
            element = new Element(key, value, false, expirationTime, expirationTime);
        }
        cache.put(element);
        if (log.isDebugEnabled()) {
            log.debug("Exiting..............");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return cache.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Ehcache getNativeCache() {
        return cache;
    }

}
