package com.soldania.common.cache;

/**
 * The Interface MethodReturnAnalyzer decides whether a method's return value is put in the cache.
 */
public interface MethodReturnAnalyzer {

    /**
     * Cache method return object.
     *
     * @param value the value
     * @return true, if the value should be cached
     */
    public boolean cacheMethodReturnObject(Object value);
}
