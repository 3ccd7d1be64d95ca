package com.soldania.common.cache.util;

import java.lang.reflect.Method;

/**
 * An interface to generate the List of alternate keys given the joinPoint and returnValue
 * 
 * @param <RESULT>
 */
public interface AlternateReturnKeyGenerator<RESULT> {
	/**
	 * 
	 * @param result return value
	 * @param target target object
	 * @param method invoked method 
	 * @param params invoked method parameters 
	 * @return list of alternate keys
	 */
	public String[] getKeys(RESULT result, Object target, Method method, Object... params);

}
