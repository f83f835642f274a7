package com.gs.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for com.gs.util.ExceptionUtil (the com.gs library is served by no registry): the exception
 * text that 002_sword's dictionary service appends to its failure messages.
 */
public class ExceptionUtil {

    /** the exception with its stack trace, as printStackTrace writes it */
    public static String formatExceptionInfo(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
