package com.soldania.common.cache.util;

import com.soldania.arch.inf.common.util.CachedFiles;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * This is the class used to load properties files as this is to overridden.
 *
 * The requested location is resolved to its environment specific file path
 * and loaded as a ClassPathResource.
 */
public class EnterprisePropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    public EnterprisePropertyPlaceholderConfigurer() {
        super();
    }
	/**
	 * Sets location of the property file
	 * 
	 * @param location resource of the property file
	 */
	@Override
	public void setLocation(Resource location) {
		// Only the file name is kept. Its directory and resource type are replaced by the
		// environment path, and the file is always loaded from the classpath.
		String filePath = CachedFiles.getEnvironmentFilePath(location.getFilename());
		location = new ClassPathResource(filePath);  
		super.setLocation(location);
	}
}
