package com.gs.util;

/**
 * Stand-in for com.gs.util.ObjectUtil (the com.gs library is served by no registry): sets a
 * property through the bean's setter set&lt;Field&gt;(type).
 */
public class ObjectUtil {

    public static void setter(Object target, String field, Object value, Class<?> type) {
        String name = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        try {
            target.getClass().getMethod(name, type).invoke(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name + " failed on " + target.getClass().getName(), e);
        }
    }
}
