/*
 * Loads bean definitions from properties files. A dwweb: location is mapped to the classpath, and
 * each registered definition is switched to constructor autowiring, so beans get their
 * collaborators without listing them.
 */
package com.drarenor.gateway.spring;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.PropertiesBeanDefinitionReader;
import org.springframework.core.io.ResourceLoader;

/**
 * Reads bean definitions in properties format, each autowired by its constructor;
 * dwweb:NAME is NAME at the root of the web application's classpath.
 * 
 */
@SuppressWarnings("deprecation")
public class DWServerSpringResourceReader extends PropertiesBeanDefinitionReader {

    private static final String DWWEB_PREFIX = "dwweb:";

    public DWServerSpringResourceReader(BeanDefinitionRegistry registry) {
        super(registry);
    }

    @Override
    public int loadBeanDefinitions(String location) throws BeanDefinitionStoreException {
        if (location.startsWith(DWWEB_PREFIX)) {
            // For example, dwweb:beans.properties becomes classpath:beans.properties; other
            // locations pass through unchanged.
            location = ResourceLoader.CLASSPATH_URL_PREFIX + location.substring(DWWEB_PREFIX.length());
        }
        return super.loadBeanDefinitions(location);
    }

    @Override
    protected void registerBeanDefinition(String beanName, Map<?, ?> map, String prefix, String resourceDescription)
            throws BeansException {
        // The parent must register the definition first; only then can it be fetched from the
        // registry by name and have its autowire mode changed.
        super.registerBeanDefinition(beanName, map, prefix, resourceDescription);
        ((AbstractBeanDefinition) getRegistry().getBeanDefinition(beanName)).setAutowireMode(AbstractBeanDefinition.AUTOWIRE_CONSTRUCTOR);
    }
}
