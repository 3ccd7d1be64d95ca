package com.soldania.common.cache.util;

import com.soldania.arch.inf.common.util.CachedFiles;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is is to perform the cache related operations
 */
public class CommonCacheUtil {
	
	private CommonCacheUtil(){}

	private static final String CACHE_PROPERTIES_FILE =  "/cache_mode.properties";
	private static  final String CLASS_NAME = CommonCacheUtil.class.getName();
	private static  final Log LOG_GET_PROPERTIES = LogFactory.getLog(CLASS_NAME + ".getProperties()");
	private static  final Log LOG_GET_CACHE_MODE = LogFactory.getLog(CLASS_NAME + ".getCacheMode(cacheName)");
	
	/**
	 * 
	 * @param cacheName
	 * @return returns the value of the cacheName from properties file
	 */
	public static String getCacheMode(String cacheName) {
		Log log  = LOG_GET_CACHE_MODE;
		// The file is read through CachedFiles on every call; if loading fails, every cache name
		// gets a null mode.
		Properties props = getProperties();
		if (props == null) {
			if (log.isDebugEnabled()){
				log.debug("Cache Mode is null");
			}
			return null;
		}
		// A name that is not in the file also gives null, so callers cannot tell a missing entry
		// from a missing file.
		String cacheMode = (String)props.get(cacheName);
		if (log.isDebugEnabled()){
			log.debug("Cache Mode: "+cacheMode);
		}
		return cacheMode;
	}
	
	/**
	 * 
	 * @return the cache properties which are read from the properties file using the file path
	 */
	public static Properties getProperties() {
		Log log = LOG_GET_PROPERTIES ;
		Properties prop =null;
		try {
			prop = CachedFiles.getProperties(CACHE_PROPERTIES_FILE);
		} catch (Exception e) {
			// Load failures are only logged at info level, and null is returned.
			log.info("Unable to load the " + CACHE_PROPERTIES_FILE + "file. " + e );		
		}	
		return prop;			
	}
				
}
