/*
 * Loads a classpath properties file once, when the class initializes, and answers key lookups from
 * it.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.util;

import java.io.IOException;
import java.util.Properties;

public class Config {

    private static Properties prop = new Properties();

    static {
        try {
            prop.load(Config.class.getResourceAsStream("/com/zaldavan/sword/esb/adapter/client/webservice/util/config.prop"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static String getProp(String Key){

        String val = "";
        // The new object holds no entries of its own, so getProperty falls back to the loaded
        // defaults and returns null for unknown keys.
        Properties externalProp = new Properties(prop);
        val = externalProp.getProperty(Key);
        return val;
    }


}
