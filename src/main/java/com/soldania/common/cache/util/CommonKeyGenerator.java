/*
 * Spring cache key generator that starts from the dotted key built by KeyGeneratorUtils.buildKey
 * and reshapes it using annotations read from the method resolved on the target's class. Without
 * UseAlternateKeyGenerator, the key may gain a secure suffix and an analyzer suffix. With it, the
 * named return-key generator and the call details are stored in AlternateKeyGeneratorThreadLocal
 * for the current thread, and a named AlternateKeyGenerator bean supplies extra keys joined after
 * the base key with commas. Exceptions during annotation handling are logged, and the key built so
 * far is returned.
 */
package com.soldania.common.cache.util;

import com.soldania.common.cache.MethodReturnValueAnalyzer;
import com.soldania.common.cache.SecureCachedValue;
import com.soldania.common.cache.UseAlternateKeyGenerator;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.util.ClassUtils;

public class CommonKeyGenerator implements KeyGenerator{

	private static final String CLASS_NAME = CommonKeyGenerator.class.getName();
	private static final Log LOG_GENERATE = LogFactory.getLog(CLASS_NAME + ".generate(target, method,params)");
	private static final String DOT_SECURE= ".SECURE";
	
	public CommonKeyGenerator() {
	}
	
	/**
	 * Example: target class com.x.Svc, method find, params (42) give base key "com.x.Svc.find.42";
	 * with SecureCachedValue and an analyzer named A it becomes "com.x.Svc.find.42.SECURE@A".
	 */
	public Object generate(Object target, Method method, Object... params){
		Log log = LOG_GENERATE;
		if(log.isDebugEnabled()){
			log.debug("Entering..............");
		}
		UseAlternateKeyGenerator alterKeyGen = null;
		SecureCachedValue secure = null;
		MethodReturnValueAnalyzer analyzer = null;
		String key = KeyGeneratorUtils.buildKey(target, method, params);
		if(log.isDebugEnabled()){
			log.debug("Generated Key: "+key);
		}
		try {
			// Annotations are read from the method as resolved on the target's runtime class,
			// rather than from the Method passed in.
			Method targetMethod = getTargetMethod(target, method, params);
			if (targetMethod != null){
				alterKeyGen = targetMethod.getAnnotation(UseAlternateKeyGenerator.class);
				secure = targetMethod.getAnnotation(SecureCachedValue.class);
				analyzer = targetMethod.getAnnotation(MethodReturnValueAnalyzer.class);
				if(alterKeyGen == null) {
					if (secure != null){
						if (log.isDebugEnabled()){
							log.debug("Secure the value for generated key");
						}
						key = key + DOT_SECURE;
					}
					if (analyzer != null) {
						if (log.isDebugEnabled()){
							log.debug("Add Cache value analyzer:" + analyzer.name());
						}
						key = key  +"@" + analyzer.name();
					}
				} else {
					//set the alternate return key generator for the current thread
					setAlternateReturnKeyGenerator(alterKeyGen.alternateReturnKeyGenerator(), target, method, params);
					// The thread-local state has already been set or cleared at this point, so it
					// changes on every call in this branch, even when no alternate keys come back.
					AlternateKeyGenerator alternateKeyGenerator = 
							(AlternateKeyGenerator) ApplicationContextProvider.getApplicationContext().getBean(
									alterKeyGen.alternateKeyGenerator());
					if (alternateKeyGenerator != null){
						String[] altrKeys = alternateKeyGenerator.getAlternateKeys(target, method, params);
						if( altrKeys != null && altrKeys.length > 0)
						{
							// The base key is written without the secure or analyzer suffixes;
							// only the alternate keys get them. Example: base "K", alternates
							// ["A1","A2"], secure only, gives "K,A1.SECURE,A2.SECURE".
							String alternateKeys = key ;
							for (String altKey : altrKeys)
							{
								if (log.isDebugEnabled()){
									log.debug("Cache value analyzer is attached: "+ analyzer);
								}
								if (secure != null && analyzer != null) {
									if (log.isDebugEnabled()){
										log.debug("Secure the value for generated alternate key and Add Cache value analyzer to alternate key:" + analyzer.name());
									}
									alternateKeys = alternateKeys + ","+ altKey + DOT_SECURE +  "@" + analyzer.name() ;
								} else if (secure != null) {
									if (log.isDebugEnabled()){
										log.debug("Secure the value for generated alternate key");
									}
									alternateKeys = alternateKeys + ","+ altKey + DOT_SECURE;
								} else if (analyzer != null) {
									if (log.isDebugEnabled()){
										log.debug("Add Cache value analyzer to alternate key:" + analyzer.name());
									}
									alternateKeys = alternateKeys + "," + altKey + "@" + analyzer.name();
								} else {
									alternateKeys = alternateKeys + ","+ altKey ;
								}
								
							}
							if (log.isDebugEnabled()){
								log.debug("Key containing alternate keys: "+ alternateKeys);
							}
							return alternateKeys;
						}
					}
					
				}
			}
		} catch (Exception e)
		{
			// Falls through to return key, which may already carry suffixes in the non-alternate
			// branch and is otherwise the plain base key.
			log.warn("Exception occured: ", e);
		}
		if(log.isDebugEnabled()){
			log.debug("Exiting..............");
		}
		// Also reached when alternate keys are null or empty, which gives the unsuffixed base key.
		return key;
	}
	/**
	 * Copies the parameter types into a new array of the same length, keeping their order.
	 */
	private Class<?> [] getParamClassTypes(Class<?>[] params)
	{
		Class<?>[] classes = new Class[params.length];
		int index =0;

	    for (Class<?> clazz : params)
		{
	    	classes[index] = clazz;
	    	index++;	    	
		}
	    return classes;
	}	
	/**
	 * First looks for a method with one parameter of the params array's own class (normally
	 * Object[]), then falls back to the passed Method's declared parameter types; a failed lookup
	 * propagates to the catch in generate.
	 */
	private Method getTargetMethod (Object target, Method method, Object... params) throws Exception
	{
		Method targetMethod = null;
		try
		{	
			if (ClassUtils.hasMethod(target.getClass(), method.getName(), new Class[] { params.getClass() }))
			{
				targetMethod =  ClassUtils.getMethod(target.getClass(), method.getName(), new Class[] { params.getClass() });
			} else {
				targetMethod =  ClassUtils.getMethod(target.getClass(), method.getName(),
					getParamClassTypes(method.getParameterTypes()));
			}
			return targetMethod;
		} catch (Exception e)
		{
			throw e;
		}
	}
	/**
	 * A blank id, the literal "noAlternateKeyGenerator", or a null bean clears every thread-local
	 * value, so a generator stored by an earlier call on the same thread does not stay visible.
	 */
	private void setAlternateReturnKeyGenerator (String alternateReturnKeyGeneratorId, Object target, Method method, Object... params)
	{
		// Setting Alternate Return Key Generator
				if (!(StringUtils.isBlank(alternateReturnKeyGeneratorId) ||
						"noAlternateKeyGenerator".equals(alternateReturnKeyGeneratorId))){
					AlternateReturnKeyGenerator<?> alternateReturnKeyGenerator = 
					(AlternateReturnKeyGenerator<?> ) ApplicationContextProvider.getApplicationContext().getBean(
							alternateReturnKeyGeneratorId);
					if (alternateReturnKeyGenerator != null){
						AlternateKeyGeneratorThreadLocal.setAll(alternateReturnKeyGenerator, target, method, params);
					} else {
						AlternateKeyGeneratorThreadLocal.removeAll();
					}
						
				} else {
					AlternateKeyGeneratorThreadLocal.removeAll();
				}
	}

}
