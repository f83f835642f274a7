package com.gs.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for com.gs.util.PropertiesUtil (the com.gs library is served by no registry): loads a
 * properties file from a file path, or finds it by name on the classpath.
 */
public class PropertiesUtil {

    /** the properties of the file at path; null when it cannot be read */
    public static Properties loadProperties(String path) {
        try (InputStream in = new FileInputStream(path)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    /** the properties of the first classpath resource of that name; null when there is none */
    public static Properties scanAndLoadProperties(String name) {
        URL url = PropertiesUtil.class.getClassLoader().getResource(name);
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
