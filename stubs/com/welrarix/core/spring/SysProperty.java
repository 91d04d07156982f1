/*
 * Stand-in for the platform's settings reader: the keys of the classpath file system.properties,
 * each overridden by a JVM system property of the same name.
 */
package com.welrarix.core.spring;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class SysProperty {
    private static final SysProperty INSTANCE = new SysProperty();
    private final Properties props = new Properties();

    private SysProperty() {
        try (Reader in = new InputStreamReader(
                SysProperty.class.getClassLoader().getResourceAsStream("system.properties"), "UTF-8")) {
            props.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("system.properties can't be read", e);
        }
    }

    public static SysProperty getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return System.getProperty(key, props.getProperty(key));
    }
}
