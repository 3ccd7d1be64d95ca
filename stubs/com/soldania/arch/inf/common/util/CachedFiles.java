/*
 * Stand-in for CachedFiles of the maker's infrastructure library, which is not served. It holds
 * only the two members this project calls: classpath properties files loaded once and kept, and
 * the environment-specific path of a file.
 */
package com.soldania.arch.inf.common.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads classpath properties files once and keeps them, and resolves environment-specific file
 * paths.
 */
public class CachedFiles {

    /** The system property that names the environment, e.g. -Denvironment=qa. */
    public static final String ENVIRONMENT_PROPERTY = "environment";

    private static final Map<String, Properties> FILES = new ConcurrentHashMap<String, Properties>();

    private CachedFiles() {
    }

    /**
     * Gets the properties of the classpath resource at the path, loading it on first use.
     *
     * @param path the classpath path, e.g. "/cache_mode.properties"
     * @return the properties
     * @throws IOException if the file is missing or cannot be read
     */
    public static Properties getProperties(String path) throws IOException {
        Properties properties = FILES.get(path);
        if (properties == null) {
            InputStream in = CachedFiles.class.getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            try {
                properties = new Properties();
                properties.load(in);
            } finally {
                in.close();
            }
            FILES.put(path, properties);
        }
        return properties;
    }

    /**
     * Gets the environment-specific path of the file: "environment/fileName" when the system
     * property names an environment, else the file name itself.
     *
     * @param fileName the file name
     * @return the path of the file for the current environment
     */
    public static String getEnvironmentFilePath(String fileName) {
        String environment = System.getProperty(ENVIRONMENT_PROPERTY);
        if (environment == null || environment.trim().isEmpty()) {
            return fileName;
        }
        return environment.trim() + "/" + fileName;
    }
}
