package com.soldania.common.cache.util;

import java.lang.reflect.Method;

/**
 * 
 * Alternate key generator that supplies no alternate keys.
 */
public class NoAlternateKeyGenerator implements AlternateKeyGenerator{


	@Override
	public String[] getAlternateKeys(Object target, Method method,
			Object... params) {
		
		// Null means no alternates, so CommonKeyGenerator returns only the primary key.
		return null;
	}

}
