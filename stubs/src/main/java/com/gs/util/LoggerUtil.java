package com.gs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for com.gs.util.LoggerUtil (the com.gs library is served by no registry): the slf4j
 * logger of a class.
 */
public class LoggerUtil {

    public static Logger getLog(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}
