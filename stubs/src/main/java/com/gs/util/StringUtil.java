package com.gs.util;

/**
 * Stand-in for com.gs.util.StringUtil (the com.gs library is served by no registry): the string
 * checks and path-string helpers that 008_fileupload calls.
 */
public class StringUtil {

    /** true for a string that is not null and not empty */
    public static boolean checkStringValue(String value) {
        return value != null && !value.isEmpty();
    }

    /** the file name of a path: what follows its last '/' or '\' */
    public static String getNameByString(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** the parent directory of a path: what precedes its last '/' or '\' */
    public static String getParentByString(String path) {
        return path.substring(0, Math.max(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')), 0));
    }
}
