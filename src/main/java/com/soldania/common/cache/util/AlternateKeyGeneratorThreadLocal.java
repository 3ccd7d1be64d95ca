package com.soldania.common.cache.util;

import java.lang.reflect.Method;

/**
 *
 * This class has thread local set/get methods for setting and getting the
 * alternate return key generator, target object, invoked method and method parameters
 * in current thread.
 *
 */
public class AlternateKeyGeneratorThreadLocal {

	/**
	 * These slots are static and per thread, so values stay until removed; on pooled threads an
	 * earlier call's values remain unless removeAll runs.
	 */
	private static ThreadLocal<AlternateReturnKeyGenerator<?>> alternateReturnKeyGenerator = new ThreadLocal<AlternateReturnKeyGenerator<?>>();
	private static ThreadLocal<Object> target = new ThreadLocal<Object>();
	private static ThreadLocal<Method> method = new ThreadLocal<Method>();
	private static ThreadLocal<Object[]> params = new ThreadLocal<Object[]>();

    /**
     * this is a private constructor that hides implicit public. 
     * This is required when there are no known subclasses.
     */
	private AlternateKeyGeneratorThreadLocal() {
    }

	/**
	 * removes all the thread local variables that have set/get of alternate return key 
	 * generator, target object, invoked method and method parameters in current thread.
	 */
	public static void removeAll() {

		// All four are cleared together; clearing only the generator would leave an earlier call's
		// target, method and params on this thread.
		removeAlternateReturnKeyGenerator();
		removeTarget();
		removeMethod();
		removeParams();
	}

	/**
	 * removes the thread local variable that have set/get of alternate key generator in current thread.
	 */
	public static void removeAlternateReturnKeyGenerator() {
		alternateReturnKeyGenerator.remove();
	}

	/**
	 * removes the thread local variable that have set/get of invoked method in current thread.
	 */
	public static void removeMethod() {
		method.remove();
	}

	/**
	 * removes the thread local variable that have set/get of params of invoked method in current thread.
	 */
	public static void removeParams() {
		params.remove();
	}

	/**
	 * removes the thread local variable that have set/get of target object of invoked method in current thread.
	 */
	public static void removeTarget() {
		target.remove();
	}

	/**
	 * @return instance of the AlternateReturnKeyGenerator.
	 */
	public static AlternateReturnKeyGenerator<?> getAlternateReturnKeyGenerator() {
		return alternateReturnKeyGenerator.get();
	}

	/**
	 * @return Method object that has details of a method that is invoked.
	 */
	public static Method getMethod() {
		return method.get();
	}

	/**
	 * @return Object[] that has details of method parameters passed for the invoked method.
	 */
	public static Object[] getParams() {
		return params.get();
	}

	/**
	 * 
	 * @return Object that has details of a target object of invoked method.
	 */
	public static Object getTarget() {
		return target.get();
	}

	/**
	 * @return boolean true if the return key has alternate keys.
	 */
	public static boolean isAlternateReturnKey() {

		// Only the generator slot is checked; target, method and params can still be null if they
		// were set one at a time.
		return alternateReturnKeyGenerator.get() != null;
	}

	/**
	 * sets the alternate return key generator, target object, invoked method and method parameters in current thread.
	 * 
	 * @param alternateReturnKeyGenerator instance of the alternate return key generator
	 * @param target instance of the target object
	 * @param method instance of the invoked method
	 * @param params instance of an object array of the invoked method parameters

	 */
	public static void setAll(AlternateReturnKeyGenerator<?> alternateReturnKeyGenerator,
			Object target, Method method, Object... params) {

		// When called with no varargs, params is a zero-length array, not null.
		setAlternateReturnKeyGenerator(alternateReturnKeyGenerator);
		setTarget(target);
		setMethod(method);
		setParams(params);
	}

	/**
	 * sets the alternate return key generator in current thread.
	 * 
	 * @param alternateReturnKeyGenerator
	 */
	public static void setAlternateReturnKeyGenerator(AlternateReturnKeyGenerator<?> alternateReturnKeyGenerator) {
		AlternateKeyGeneratorThreadLocal.alternateReturnKeyGenerator.set(alternateReturnKeyGenerator);
	}

	/**
	 *  sets the method in current thread.
	 * 
	 * @param method
	 */
	public static void setMethod(Method method) {
		AlternateKeyGeneratorThreadLocal.method.set(method);
	}

	/**
	 * sets the Object[] (array) of method parameters in current thread.
	 * 
	 * @param params array of objects
	 */
	public static void setParams(Object[] params) {
		// The array reference itself is stored, so changes the caller makes later are visible to
		// readers on this thread.
		AlternateKeyGeneratorThreadLocal.params.set(params);
	}

	/**
	 * sets the target object in current thread.
	 * @param target
	 */
	public static void setTarget(Object target) {
		AlternateKeyGeneratorThreadLocal.target.set(target);
	}
}
