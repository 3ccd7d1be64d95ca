/*
 * Spring Cache adapter that spreads operations over a required local cache and an optional remote
 * cache. Keys arrive as strings. An optional '@' suffix names a MethodReturnAnalyzer bean, and the
 * rest is a comma-separated list of keys whose whitespace becomes underscores. put stores the
 * value under each key, plus any keys a thread-local AlternateReturnKeyGenerator adds, unless the
 * analyzer refuses it; the target is the local cache, the remote cache or both, as
 * cacheStoreLocation chooses. get tries every key locally and then remotely, while evict and clear
 * act on both caches whatever the store location.
 */
package com.soldania.common.cache;

import com.soldania.common.cache.util.AlternateKeyGeneratorThreadLocal;
import com.soldania.common.cache.util.AlternateReturnKeyGenerator;
import com.soldania.common.cache.util.ApplicationContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.util.Assert;

/**
 * The Class CommonCache can be set to store values in local caches, remote caches or both.
 */
public class CommonCache implements Cache {

    /**
     * Each operation logs through its own logger, named after the class plus the method, so debug
     * output can be switched on per operation.
     */
    private static final String CLASS_NAME = CommonCache.class.getName();
    private static final Log LOG_PUT = LogFactory.getLog(CLASS_NAME + ".put(key,value)");
    private static final Log LOG_GET = LogFactory.getLog(CLASS_NAME + ".get(key)");
    private static final Log LOG_CLEAR = LogFactory.getLog(CLASS_NAME + ".clear()");
    private static final Log LOG_CLEAR_FROM_LOCAL = LogFactory.getLog(CLASS_NAME + ".clearFromLocal()");
    private static final Log LOG_CLEAR_FROM_REMOTE = LogFactory.getLog(CLASS_NAME + ".clearFromRemote()");
    private static final Log LOG_EVICT = LogFactory.getLog(CLASS_NAME + ".evict()");
    private static final Log LOG_EVICT_FROM_LOCAL = LogFactory.getLog(CLASS_NAME + ".evictFromLocal()");
    private static final Log LOG_EVICT_FROM_REMOTE = LogFactory.getLog(CLASS_NAME + ".evictFromRemote()");

    /** The Constant LOCAL. */
    private static final String LOCAL = "LOCAL";

    /** The Constant REMOTE. */
    private static final String REMOTE = "REMOTE";

    /** The Constant LOCALANDREMOTE. */
    private static final String LOCALANDREMOTE = "LOCALANDREMOTE";

    /** The Constant COMMA_DELIMITER. */
    private static final String COMMA_DELIMITER = ",";

    /** The cache store location. */
    private final String cacheStoreLocation;

    /** The local cache. */
    private final Cache localCache;

    /** The remote cache. */
    private final Cache remoteCache;


    /**
     * Only the local cache is required: the assertion throws IllegalArgumentException for a null
     * local cache, while a null remote cache turns every remote step into a no-op. put matches
     * cacheStoreLocation against LOCAL, REMOTE and LOCALANDREMOTE, ignoring case.
     */
    public CommonCache(Cache localCache, Cache remoteCache, String cacheStoreLocation) {
        super();
        this.localCache = localCache;
        this.remoteCache = remoteCache;
        Assert.notNull(localCache, "localCache must not be null");
        this.cacheStoreLocation = cacheStoreLocation;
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
        // Both caches are cleared whatever cacheStoreLocation says, local first.
        clearFromLocal();
        clearInRemote();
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
            log.debug("Key: " + key);
        }
        // The key must be a String, or the cast throws ClassCastException. It is normalised as in
        // get: whitespace becomes underscores, then the '@' suffix is dropped and the rest split
        // on commas.
        String keys = replaceWhitespace((String) key);
        if (StringUtils.contains(keys, "@")){
            keys = StringUtils.substringBefore(keys, "@");
        }
        // StringUtils.split treats adjacent commas as one separator, so "a,,b" yields the two keys
        // a and b.
        String[] cacheKey = StringUtils.split(keys, COMMA_DELIMITER);
        evictFromLocal(cacheKey);
        evictFromRemote(cacheKey);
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
        // Example: "user 7,u7@nonEmpty" becomes "user_7,u7@nonEmpty", then "user_7,u7", then the
        // keys user_7 and u7, which are looked up in that order.
        String keys = (String)key;
        keys = replaceWhitespace(keys);
        if (StringUtils.contains(keys, "@")){
            keys = StringUtils.substringBefore(keys, "@");
        }
        if (log.isDebugEnabled()) {
            log.debug("Keys: " + key);
        }
        String[] cacheKey = StringUtils.split(keys, COMMA_DELIMITER);
        // A local hit on any key ends the lookup, and only a full local miss queries the remote
        // cache. A remote hit is returned without being copied into the local cache. Null means
        // that no key matched in either cache.
        ValueWrapper value = getFromLocal(cacheKey);
        if (value == null){
            value = getFromRemote(cacheKey);
            if (log.isDebugEnabled()) {
                log.debug("Getting value from remote cache: ");
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Cached Value: " + value);
            log.debug("Exiting..............");
        }
        return value;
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
        }
        // When an analyzer bean is named, it is fetched from the Spring application context on
        // every put. If it returns false for the value, nothing is stored under any key. A missing
        // bean makes getBean throw, and a bean of another type makes the cast throw.
        String keys = (String) key;
        boolean putInCache = true;
        // The part after '@' names the MethodReturnAnalyzer bean that decides whether to cache the value
        if (StringUtils.contains(keys, "@")){
            if (log.isDebugEnabled()) {
                log.debug("Method Return Analyzer: " + StringUtils.substringAfter(keys, "@"));
            }
            MethodReturnAnalyzer analyzer = (MethodReturnAnalyzer)ApplicationContextProvider.getApplicationContext().getBean(StringUtils.substringAfter(keys,"@"));
            putInCache = analyzer.cacheMethodReturnObject(value);
            if (log.isDebugEnabled()) {
                log.debug("Put In Cache: " + putInCache);
            }
            keys = StringUtils.substringBefore(keys, "@");
        }
        if(!putInCache){
            return;
        }
        // Unlike in get, whitespace is replaced after splitting and after the alternate keys are
        // appended, so the generator's keys are normalised too: "a b,c" ends as a_b and c.
        String[] cacheKey = StringUtils.split(keys, COMMA_DELIMITER);
        cacheKey = addAlternateReturnKeys(cacheKey, value);
        replaceWhitespace(cacheKey);
        // A null or unrecognised store location reaches the final branch and writes locally,
        // exactly as LOCAL does.
        if (StringUtils.equalsIgnoreCase(cacheStoreLocation, LOCAL)){
            if (log.isDebugEnabled()) {
                log.debug("Put In Local Cache: " + cacheKey);
            }
            putInLocalCache(cacheKey, value);
        } else if (StringUtils.equalsIgnoreCase(cacheStoreLocation, REMOTE)){
            if (log.isDebugEnabled()) {
                log.debug("Put In Remote Cache: " + cacheKey);
            }
            putInRemoteCache(cacheKey, value);
        } else if (StringUtils.equalsIgnoreCase(cacheStoreLocation, LOCALANDREMOTE)){
            if (log.isDebugEnabled()) {
                log.debug("Put In Local and Remote Cache: " + cacheKey);
            }
            putInLocalAndRemote(cacheKey, value);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Put In default i.e Local Cache: " + cacheKey);
            }
            putInLocalCache(cacheKey, value);
        }
        if (log.isDebugEnabled()) {
            log.debug("Exiting..............");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // The constructor rejects a null local cache, so the name comes from the local cache.
        String name = null;
        if (localCache != null){
            name = localCache.getName();
        } else if (remoteCache != null) {
            name = remoteCache.getName();
        }
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getNativeCache() {
        // As with getName, the local cache supplies the native object.
        Object nativeCache = null;
        if (localCache != null){
            nativeCache = localCache.getNativeCache();
        } else if (remoteCache != null) {
            nativeCache = remoteCache.getNativeCache();
        }
        return nativeCache;
    }

    @SuppressWarnings("unchecked")
    private String[] addAlternateReturnKeys(String[] cacheKey, Object value) {
        // The generator receives the return value together with the target, method and parameters
        // held in the thread-local state. Its keys are appended after the given ones, so ["u7"]
        // plus ["alice"] gives ["u7","alice"], and the value is then stored under both. A null
        // result leaves the keys unchanged. removeAll runs only when a generator was found.
        if (AlternateKeyGeneratorThreadLocal.isAlternateReturnKey()){
            AlternateReturnKeyGenerator<Object> alternateReturnKeyGenerator = (AlternateReturnKeyGenerator<Object>)AlternateKeyGeneratorThreadLocal.getAlternateReturnKeyGenerator();
            if (alternateReturnKeyGenerator != null){
                String[] returnKeys = alternateReturnKeyGenerator.getKeys(value, AlternateKeyGeneratorThreadLocal.getTarget(), AlternateKeyGeneratorThreadLocal.getMethod(), AlternateKeyGeneratorThreadLocal.getParams());
                if (returnKeys != null){
                    List<String> result = new ArrayList<String>();
                    if (cacheKey != null){
                        result.addAll(Arrays.asList(cacheKey));
                    }
                    result.addAll(Arrays.asList(returnKeys));
                    cacheKey = result.toArray(new String[result.size()]);
                }
                AlternateKeyGeneratorThreadLocal.removeAll();
            }
        }
        return cacheKey;
    }

    /**
     * Clear from local.
     */
    private void clearFromLocal() {
        Log log = LOG_CLEAR_FROM_LOCAL;
        if (localCache != null){
            if (log.isDebugEnabled()) {
                log.debug("Clearing from local cache..............");
            }
            localCache.clear();
        }
    }

    /**
     * Clear in remote.
     */
    private void clearInRemote() {
        Log log = LOG_CLEAR_FROM_REMOTE;
        if (remoteCache != null){
            if (log.isDebugEnabled()) {
                log.debug("Clearing from remote cache..............");
            }
            remoteCache.clear();
        }
    }

    /**
     * Evict from cache.
     *
     * @param cache the cache
     * @param keys the keys
     */
    private void evictFromCache(Cache cache, Object[] keys){
        // Evicts each key separately, in array order.
        for (Object key : keys) {
            cache.evict(key);
        }
    }

    /**
     * Evict from local.
     *
     * @param key the key
     */
    private void evictFromLocal(Object[] key) {
        Log log = LOG_EVICT_FROM_LOCAL;
        if (localCache != null){
            if (log.isDebugEnabled()) {
                log.debug("Evicting from local cache");
            }
            evictFromCache(localCache, key);
        }
    }

    /**
     * Evict from remote.
     *
     * @param key the key
     */
    private void evictFromRemote(Object[] key) {
        Log log = LOG_EVICT_FROM_REMOTE;
        // Remote eviction happens only if at least one key currently finds a value remotely; that
        // check costs one remote get per key up to the first hit. When it passes, every key is
        // evicted remotely, including keys that had no entry.
        if (remoteCache != null && getFromRemote(key) != null ){
            if (log.isDebugEnabled()) {
                log.debug("Evicting from remote cache");
            }
            evictFromCache(remoteCache, key);
        }
    }

    /**
     * Put in cache.
     *
     * @param cache the cache
     * @param value the value
     * @param cacheKey the cache key
     */
    private void putInCache(Cache cache, Object value, String cacheKey) {
        cache.put(cacheKey, value);
    }

    /**
     * Put in local and remote.
     *
     * @param key the key
     * @param value the value
     */
    private void putInLocalAndRemote(String[] key, Object value) {
        // Local is written first, so if the local put throws, the remote put does not run.
        putInLocalCache(key, value);
        putInRemoteCache(key, value);
    }

    /**
     * Put in local cache.
     *
     * @param key the key
     * @param value the value
     */
    private void putInLocalCache(String[] key, Object value) {
        // A null key array stores nothing; otherwise the same value object is put under each key.
        if (localCache != null && key != null){
            for (String cacheKey : key) {
                putInCache(localCache, value, cacheKey);
            }
        }
    }

    /**
     * Put in remote cache.
     *
     * @param key the key
     * @param value the value
     */
    private void putInRemoteCache(String[] key, Object value) {
        if (remoteCache != null && key != null){
            for (String cacheKey : key) {
                putInCache(remoteCache, value, cacheKey);
            }
        }
    }

    /**
     * Replace whitespace.
     *
     * @param cacheKey the cache key
     */
    private void replaceWhitespace(String[] cacheKey){
        if (cacheKey != null){
            // Entries are replaced in place, so the caller's array changes; null entries stay
            // null.
            for (int i = 0; i < cacheKey.length; i++) {
                String keyEntry = cacheKey[i];
                if (keyEntry != null){
                    cacheKey[i] = replaceWhitespace(keyEntry);
                }
            }
        }
        
    }
    
    /**
     * Replace whitespace.
     *
     * @param keyEntry the key entry
     * @return the string
     */
    private String replaceWhitespace(String keyEntry){
        String result = null;
        if (keyEntry != null){
            // \\s matches a single whitespace character, so each space, tab or newline becomes its
            // own underscore: "a  b" gives "a__b".
            result = keyEntry.replaceAll("\\s","_");
        }
        return result;
    }

    /**
     * Gets the from local.
     *
     * @param keys the keys
     * @return the from local
     */
    private ValueWrapper getFromLocal(Object[] keys) {
        ValueWrapper value = null;
        if (localCache != null){
            // Returns the first non-null wrapper in key order; an empty key array gives null.
            for (Object key : keys) {
                value = localCache.get(key);
                if (value != null){
                    return value;
                }            }
        }
        return value;
    }

    /**
     * Gets the from remote.
     *
     * @param keys the keys
     * @return the from remote
     */
    private ValueWrapper getFromRemote(Object[] keys) {
        ValueWrapper value = null;
        if (remoteCache != null){
            // Uses the same first-hit order as getFromLocal; evictFromRemote also calls this to
            // test whether any key is present.
            for (Object key : keys) {
                value = remoteCache.get(key);
                if (value != null){
                    return value;
                }
            }
        }
        return value;
    }

}
