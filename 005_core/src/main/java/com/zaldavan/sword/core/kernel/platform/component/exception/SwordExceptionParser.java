/*
 * Maps any Throwable to a SwordBaseCheckedException identified by a numeric message code, so
 * callers handle a single exception type. processException returns platform exceptions unchanged.
 * Otherwise it walks an ordered chain of instanceof tests, separately for Exception and Error
 * subclasses, choosing a code and usually putting the original message under the parameter key p0.
 * Anything left unmatched falls to a generic code carrying the class name and the message, and the
 * new exception receives the stack trace of the original.
 */
package com.zaldavan.sword.core.kernel.platform.component.exception;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.IOError;
import java.io.IOException;
import java.lang.instrument.IllegalClassFormatException;
import java.nio.BufferOverflowException;
import java.sql.SQLException;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.dom4j.DocumentException;

/**
 * 异常解析系统，将一个正常的异常解析成一个已分类模式的异常
 */

public final class SwordExceptionParser {

    /**
     * Never returns null; e must not be null, because getCause is called on it first.
     */
    public static SwordBaseCheckedException processException(Throwable e) {
        SwordBaseCheckedException ex = null;

        // The cause is forwarded only by the plain RuntimeException branch and the final fallback;
        // every other branch drops it.
        Throwable subEx = e.getCause();
        // Returned as is, without the stack-trace copy done at the end.
        if (e instanceof SwordBaseCheckedException) {// 已识别的的异常类
            return (SwordBaseCheckedException) e;
        }

        // Order matters: the specific RuntimeException subclasses come before RuntimeException,
        // and the first instanceof match wins. IllegalArgumentException is kept out of the
        // RuntimeException branch so that its own branch below is reached.
        if (e instanceof Exception) {

            // RuntimeException
            if (e instanceof NullPointerException) {
                // Null-pointer failures get a code with no parameters, so their message is not
                // carried.
                ex = new SwordBaseCheckedException(2000010029);
            } else if (e instanceof IndexOutOfBoundsException) {
                // Subclasses match too: an ArrayIndexOutOfBoundsException with message "5" becomes
                // code 2000010030 with p0 = "5". A null message is stored as a null p0.
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010030, infoParams);
            } else if (e instanceof NumberFormatException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010031, infoParams);
            } else if (e instanceof NoSuchElementException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010032, infoParams);
            } else if (e instanceof EmptyStackException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010033, infoParams);
            } else if (e instanceof BufferOverflowException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010034, infoParams);
            } else if (e instanceof ClassCastException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010035, infoParams);
            } else if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException)) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010036, infoParams, subEx);

            }
            // CheckedException
            else if (e instanceof IOException && !(e instanceof FileNotFoundException)) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010037, infoParams);
            } else if (e instanceof SQLException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010038, infoParams);
            } else if (e instanceof IllegalArgumentException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010039, infoParams);
            } else if (e instanceof ClassNotFoundException || e instanceof NoClassDefFoundError) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010040, infoParams);
            } else if (e instanceof NoSuchMethodException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010041, infoParams);
            } else if (e instanceof NoSuchFieldException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010042, infoParams);
            } else if (e instanceof IllegalClassFormatException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010043, infoParams);
            } else if (e instanceof IntrospectionException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010044, infoParams);
            } else if (e instanceof CloneNotSupportedException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010045, infoParams);
            } else if (e instanceof DocumentException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010046, infoParams);
            } else if (e instanceof FileNotFoundException) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010047, infoParams);
            } else {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010048, infoParams);
            }
        } else if (e instanceof Error) {
            // Errors are matched separately; memory and stack overflows take no parameters.
            if (e instanceof OutOfMemoryError) {// 内存溢出
                ex = new SwordBaseCheckedException(2000010049);
            } else if (e instanceof StackOverflowError) {// 堆栈溢出
                ex = new SwordBaseCheckedException(2000010050);
            } else if (e instanceof NoSuchMethodError) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010041, infoParams);
            } else if (e instanceof NoSuchFieldError) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010042, infoParams);
            } else if (e instanceof UnknownError) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010051, infoParams);
            } else if (e instanceof InternalError) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010052, infoParams);
            } else if (e instanceof IOError) {// IO问题
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0", e.getMessage());
                ex = new SwordBaseCheckedException(2000010037, infoParams);
            }
        }
        // Other
        if (ex == null) {
            StringBuilder msg = new StringBuilder(512);
            msg.append("SM-01001:系统运行过程中发生严重错误(").append(e.getClass().getName()).append("):").append(e.getMessage());
            // Reached by Errors not listed above, such as AssertionError, and by Throwables that
            // are neither Exception nor Error; p0 holds the class name, p1 the message, and the
            // cause is kept.
            Map<String, Object> infoParams = new HashMap<String, Object>();
            infoParams.put("p0", e.getClass().getName());
            infoParams.put("p1", e.getMessage());
            ex = new SwordBaseCheckedException(2000010053, infoParams, subEx);
        }
        // Copying the original trace makes logs point to where e was thrown rather than to this
        // method.
        ex.setStackTrace(e.getStackTrace());
        return ex;
    }

}
