package com.soldania.common.cache;

/**
 * Method return analyzer that caches every value; it is the bean "noMethodAnalyzer", the default
 * name in MethodReturnValueAnalyzer.
 */
public class NoMethodReturnAnalyzer implements MethodReturnAnalyzer {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cacheMethodReturnObject(Object value) {
        return true;
    }
}
