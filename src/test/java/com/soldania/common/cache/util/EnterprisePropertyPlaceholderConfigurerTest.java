/*
 * Checks that EnterprisePropertyPlaceholderConfigurer, with -Denvironment=qa set, resolves
 * ${greeting} in a bean definition to the qa value.
 */
package com.soldania.common.cache.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class EnterprisePropertyPlaceholderConfigurerTest {

    @After
    public void tearDown() {
        // System properties are shared across the JVM, so 'environment' is cleared to keep 'qa'
        // from reaching other tests.
        System.clearProperty("environment");
    }

    @Test
    public void placeholderResolvesFromEnvironmentCopy() {
        System.setProperty("environment", "qa");
        EnterprisePropertyPlaceholderConfigurer configurer = new EnterprisePropertyPlaceholderConfigurer();
        configurer.setLocation(new FileSystemResource("/config/app.properties"));
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        factory.registerBeanDefinition("greeting", BeanDefinitionBuilder.genericBeanDefinition(String.class)
                .addConstructorArgValue("${greeting}").getBeanDefinition());
        // Placeholders in the registered definitions are replaced here, before getBean creates the
        // String.
        configurer.postProcessBeanFactory(factory);
        assertEquals("hello from qa", factory.getBean("greeting"));
    }
}
