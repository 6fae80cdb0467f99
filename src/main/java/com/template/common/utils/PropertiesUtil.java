/*
 * Loads application.properties from the classpath once, on first use of the class, and returns its
 * raw values. Absent keys give null, and Spring's other property sources are not consulted.
 */
package com.template.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
            PROPERTIES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getValue(String key) {
        return PROPERTIES.getProperty(key);
    }
}
