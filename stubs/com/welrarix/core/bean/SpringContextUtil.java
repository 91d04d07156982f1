/*
 * Stand-in for the platform's SpringContextUtil: holds the Spring ApplicationContext it is
 * registered in, and hands out its beans by name.
 */
package com.welrarix.core.bean;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /** The bean of that name, or null where the context has none. */
    public static Object getBean(String name) {
        if (context == null || name == null || !context.containsBean(name)) {
            return null;
        }
        return context.getBean(name);
    }
}
