package com.soldania.common.cache.util;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utility class containing common methods to generate keys.
 */
public class KeyGeneratorUtils
{

    private KeyGeneratorUtils()
    {
    }

    /**
     * Builds a key using target instance, target method and arguments of target method.
     * No "Secure" is attached to the generated key.
     * 
     * @see #buildKey(Object, Method, Object[], boolean)
     * 
     * @param target
     *            the target instance that was invoked at join point.
     * @param method
     *            the target method that is invoked on target at join point.
     * @param params
     *            an array of Objects; the arguments passed to target's method
     *            at join point.
     * @return the key that is built from all the arguments passed.
     */
    public static String buildKey(Object target, Method method, Object... params)
    {

        return buildKey(target, method, params, false);
    }

    /**
     * Builds a key using target instance, target method, single object
     * parameter and boolean marking the addition of "SECURE" to generated key.
     * If addSecureMethodCheck is true, then the generated key has ".SECURE"
     * attached to it.
     * 
     * @see #buildKey(Object, Method, Object[], boolean)
     * 
     * @param target
     *            the target instance that was invoked at join point.
     * @param method
     *            the target method that is invoked on target at join point.
     * @param param
     *            single parameter passed to target's method at join point.
     * @param addSecureMethodCheck
     *            boolean indicating addition of ".SECURE" to generated key.
     * @return the key that is built from all the arguments passed.
     */
    public static String buildKey(Object target, Method method, Object param, boolean addSecureMethodCheck)
    {

        // A single argument is wrapped, so a null param becomes "<null>" in the key instead of
        // being treated as a null array.
        return buildKey(target, method, new Object[] { param }, addSecureMethodCheck);
    }

    /**
     * Builds a key using target instance, target method, method arguments and
     * boolean marking the addition of "SECURE" to generated key. It appends to
     * key, the class name of the target instance, method name and the toString()
     * value of each of the method arguments, using "." as delimiter.
     * 
     * @param target
     *            the target instance that was invoked at join point.
     * @param method
     *            the target method that is invoked on target at join point.
     * @param params
     *            an array of Objects; the arguments passed to target's method
     *            at join point.
     * @param addSecureMethodCheck
     *            boolean indicating addition of ".SECURE" to generated key.
     * @return the key that is built from all the arguments passed.
     */
    public static String buildKey(Object target, Method method, Object[] params, boolean addSecureMethodCheck)
    {

        Log log = LOG_BUILD_KEY;

        if (log.isDebugEnabled())
        {

            log.debug("Entering..............");
        }

        // Key format is the class name, then the method name, then each argument's toString, all
        // joined by dots. Target com.x.Foo, method get and args 42 and null give
        // "com.x.Foo.get.42.<null>".
        StringBuilder key = new StringBuilder(target.getClass().getName());

        key.append(".").append(method.getName());

        // An empty params array gives just the class and method name, e.g. "com.x.Foo.list".
        for (Object argument : params)
        {

            String argumentPart;

            if (argument == null)
            {
                argumentPart = "<null>";
            }
            else
            {
                argumentPart = argument.toString();
            }

            key.append(".").append(argumentPart);
        }

        if (addSecureMethodCheck)
        {

            // This appends ".SECURE", the same suffix CommonKeyGenerator adds, so both paths
            // produce the same secure key.
            key.append(".").append(SECURE);
        }

        if (log.isDebugEnabled())
        {

            log.debug("Generated Key: " + key);
            log.debug("Exiting..............");
        }

        return key.toString();
    }

    /**
     * These static fields are initialized when the class loads, before any static method runs, so
     * their position after the methods does not matter.
     */
    private static final String CLASS_NAME = KeyGeneratorUtils.class.getName();
    private static final Log LOG_BUILD_KEY = LogFactory.getLog(CLASS_NAME
            + ".buildKey(target, method, params, addSecureMethodCheck)");
    private static final String SECURE = "SECURE";
}
