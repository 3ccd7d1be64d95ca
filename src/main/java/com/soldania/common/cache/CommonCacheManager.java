/*
 * Spring cache manager that pairs a local and a remote CacheManager and hands out a CommonCache
 * for each requested name. The text after the name's last '#' picks the store location, and when
 * that text is blank, CommonCacheUtil supplies a mode for the base name. The rest of the name goes
 * to both managers unchanged, so any earlier '#' parts reach them.
 */
package com.soldania.common.cache;

import com.soldania.common.cache.util.CommonCacheUtil;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.AbstractCacheManager;

public class CommonCacheManager extends AbstractCacheManager{
    
    private static final String CLASS_NAME = CommonCacheManager.class.getName();
    private static final Log LOG_GET_CACHE = LogFactory.getLog(CLASS_NAME + ".getCache(name)");

    private static final String DELIMITER = "#";

    /**
     * Both managers are optional and set through the setters; loadCaches sees only managers that
     * are set before AbstractCacheManager initializes.
     */
    private CacheManager localCacheManager;

    private CacheManager remoteCacheManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public Cache getCache(String name) {
        Log log = LOG_GET_CACHE;
        // The name must not be null: trim keeps null, and the indexOf call below would then throw
        // NullPointerException.
        name = StringUtils.trim(name);
        if (log.isDebugEnabled()) {
            log.debug("Entering..............");
            log.debug("Cache Name: " + name);
        }
        Cache localCache = null;
        Cache remoteCache = null;
        String cacheStoreLocation = null;
        String cacheName = name;
        // The part after the last delimiter is the cache store location
        if (name.indexOf(DELIMITER) > 0) {
            // Only a '#' after the first character counts. "users#300#REMOTE" gives cacheName
            // "users#300" and location REMOTE, while "users#300" alone gives cacheName "users" and
            // location "300", which put treats as local.
            cacheName = StringUtils.substringBeforeLast(name, DELIMITER);
            cacheStoreLocation = StringUtils.substringAfterLast(name, DELIMITER);
        }

        // A blank location, as with "users#300#", leaves cacheName "users#300" and asks
        // CommonCacheUtil for the mode of "users", the text before the first '#'.
        if (StringUtils.isBlank(cacheStoreLocation)) {
            cacheStoreLocation = CommonCacheUtil.getCacheMode(StringUtils.substringBefore(cacheName, DELIMITER));
        }

        // A manager that is absent, or that returns null, leaves that side null; a null local
        // cache then makes the CommonCache constructor throw.
        if (localCacheManager != null) {
            localCache = localCacheManager.getCache(cacheName);
        }

        if (remoteCacheManager != null) {
            remoteCache = remoteCacheManager.getCache(cacheName);
        }
        if (log.isDebugEnabled()) {
            log.debug("Cache Mode:  " + cacheStoreLocation);
            log.debug("Exiting..............");
        }
        // Builds a new CommonCache on every call; this override never consults the caches
        // registered from loadCaches.
        return new CommonCache(localCache, remoteCache, cacheStoreLocation);
    }

    /**
     * Gets the local cache manager.
     *
     * @return the local cache manager
     */
    public CacheManager getLocalCacheManager() {
        return localCacheManager;
    }

    /**
     * Gets the remote cache manager.
     *
     * @return the remote cache manager
     */
    public CacheManager getRemoteCacheManager() {
        return remoteCacheManager;
    }

    /**
     * Sets the local cache manager.
     *
     * @param localCacheManager
     *            the new local cache manager
     */
    public void setLocalCacheManager(CacheManager localCacheManager) {
        this.localCacheManager = localCacheManager;
    }

    /**
     * Sets the remote cache manager.
     *
     * @param remoteCacheManager
     *            the new remote cache manager
     */
    public void setRemoteCacheManager(CacheManager remoteCacheManager) {
        this.remoteCacheManager = remoteCacheManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<? extends Cache> loadCaches() {
        // Collects the plain underlying caches of both managers, not CommonCache wrappers. The
        // LinkedHashSet keeps the local caches first and drops any cache object added twice.
        Collection<Cache> caches = new LinkedHashSet<Cache>();
        if (localCacheManager != null) {
            Collection<String> cacheNames = localCacheManager.getCacheNames();
            for (String name : cacheNames) {
                caches.add(localCacheManager.getCache(name));
            }
        }
        if (remoteCacheManager != null) {
            Collection<String> cacheNames = remoteCacheManager.getCacheNames();
            for (String name : cacheNames) {
                caches.add(remoteCacheManager.getCache(name));
            }
        }
        return caches;
    }
}
