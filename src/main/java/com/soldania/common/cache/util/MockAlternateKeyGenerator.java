/*
 * Test double whose single alternate key is the buildKey result for the call with "ALTR" appended
 * directly, with no separator.
 */
package com.soldania.common.cache.util;

import java.lang.reflect.Method;

/**
 * 
 * Mocking the Alternate Key Generator for Testing
 */
public class MockAlternateKeyGenerator implements AlternateKeyGenerator{

	@Override
	public String[] getAlternateKeys(Object target, Method method,
			Object... params) {

			return new String[] { KeyGeneratorUtils.buildKey(target, method, params) + "ALTR" };
		
	}
}
