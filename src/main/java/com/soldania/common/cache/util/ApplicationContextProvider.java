package com.soldania.common.cache.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives classes that are not Spring beans the application context. Declared as a bean, it is
 * handed the context by Spring.
 */
public class ApplicationContextProvider implements ApplicationContextAware {

    /** The application context. */
    private static ApplicationContext applicationContext;

    /**
     * Gets the application context.
     *
     * @return the application context, or null before the provider bean is created
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }
}
