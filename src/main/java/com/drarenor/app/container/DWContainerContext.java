/*
 * Calls every no-argument method marked @DWOnload on each bean that is already a singleton in the
 * context's bean factory. invokeDWOnloadMethods walks the singleton names and, for each bean, runs
 * the marked methods of its class and superclasses.
 */
package com.drarenor.app.container;

import java.lang.reflect.Method;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Container context: invokes the @DWOnload methods of the singleton beans.
 * 
 */
public class DWContainerContext {

    private ConfigurableApplicationContext applicationContext;

    public DWContainerContext(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void invokeDWOnloadMethods() {
        ConfigurableListableBeanFactory beanFactory = this.applicationContext.getBeanFactory();
        for (String name : beanFactory.getSingletonNames()) {
            Object bean = beanFactory.getSingleton(name);
            // getUserClass looks past a CGLIB subclass to the declared class, so marked methods of
            // a proxied configuration class are still found.
            Method[] methods = ReflectionUtils.getUniqueDeclaredMethods(ClassUtils.getUserClass(bean),
                    method -> method.isAnnotationPresent(DWOnload.class));
            for (Method method : methods) {
                ReflectionUtils.makeAccessible(method);
                // A method that throws ends the loop, and later beans are not visited.
                ReflectionUtils.invokeMethod(method, bean);
            }
        }
    }
}
