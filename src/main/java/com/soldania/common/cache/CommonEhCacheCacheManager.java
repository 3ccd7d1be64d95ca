/*
 * EhCacheCacheManager that accepts names of the form base#seconds and returns the base Ehcache
 * wrapped with that element lifetime. A name the parent already knows is returned as the parent's
 * own cache. Otherwise the text before the first '#' names the Ehcache, and the second
 * '#'-separated part is parsed as the lifetime.
 */
package com.soldania.common.cache;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCacheManager;

/**
 * The Class CommonEhCacheCacheManager.
 */
public class CommonEhCacheCacheManager extends EhCacheCacheManager {

    private static final String CLASS_NAME = CommonEhCacheCacheManager.class.getName();
    private static final Log LOG_GET_CACHE = LogFactory.getLog(CLASS_NAME  + ".getCache(name)");

    private static final String DELIMITER = "#";

    /**
     * {@inheritDoc}
     */
    @Override
    public Cache getCache(String cacheName) {
        Log log = LOG_GET_CACHE;
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
            log.debug("Cache Name: " +  cacheName);
        }
        String name = cacheName;
        // Exact names win first, so a plain name, or one configured with a '#' in it, comes back
        // unwrapped with no custom lifetime.
        Cache cache = super.getCache(name);
        if (cache != null) {
            return cache;
        }

        // The part after the delimiter is the expiration time
        String[] cacheNameArray = null;
        // "users#300" looks up "users" and reads 300. "users#300#LOCAL" also reads 300.
        // "users#abc" gives 0 through NumberUtils, which keeps the Ehcache's own expiry.
        if (cacheName.indexOf(DELIMITER) > 0) {
            name = StringUtils.substringBefore(cacheName, DELIMITER);
            cacheNameArray = cacheName.split(DELIMITER);
        }
        cache = super.getCache(name);
        // An unknown base name gives null, just as an unknown plain name does.
        if (cache == null) {
            return null;
        }

        int expirationTime = 0;
        if (cacheName.indexOf(DELIMITER) > 0) {
            if (cacheNameArray != null && cacheNameArray.length > 1) {
                expirationTime = NumberUtils.toInt(cacheNameArray[1], 0);
            }
        }
        if (log.isDebugEnabled()) {
           log.debug("Expiration Time:  " +  expirationTime);
           log.debug("Exiting..............");
        }
        // The raw Ehcache comes from the underlying Ehcache manager, and each call creates a new
        // wrapper for the decorated name.
        return new CommonEhCacheCache(this.getCacheManager().getCache(name), expirationTime);
    }

}
