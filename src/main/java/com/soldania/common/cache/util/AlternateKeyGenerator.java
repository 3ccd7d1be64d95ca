package com.soldania.common.cache.util;

import java.lang.reflect.Method;

/**
 * Interface for generating array of alternate keys for an object. 
 */
public interface AlternateKeyGenerator {

	/**
	 * Returned keys are joined after the primary key with commas; a null or empty array means
	 * none.
	 */
	public String[] getAlternateKeys(Object target, Method method, Object... params);
}
