/*
 * Wraps a log4j Logger for one class and adds two behaviours. The error overloads that take an
 * exception record it through ExceptionInfos before logging, and the message-plus-exception
 * overloads print the exception's cause in place of the exception when it has one. The varargs
 * overloads join their fragments into one message, and for warn and error they split off a
 * trailing Throwable and route it through those same overloads. Each getLogger call builds a new
 * wrapper.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.exception.ExceptionInfos;

import org.apache.log4j.Logger;

/**
 * 处理日志输出的辅助类，Sword使用Log4J作为日志系统，用户可以直接使用Log4J，也可以使用本辅助类间接使用log4j。
 * 使用本辅助类时，所有Error日志的异常信息都将被记录，可以供以后统计使用
 */
public class SwordLogUtils {
        /**
         * Set once in the constructor from log4j's logger for the class; all output goes through
         * it.
         */
        private Logger log = null;

        private SwordLogUtils(Class<?> cla) {
                log = Logger.getLogger(cla);
        }

        /**
         * 获得调试的日志记录器
         * 
         * @param cla
         *            需要记录调试日志的类
         * @return 调试的日志记录器
         */
        public static SwordLogUtils getLogger(Class<?> cla) {
                // A fresh wrapper each call, but log4j returns the same Logger for the same class,
                // so wrappers for one class share level and appenders.
                return new SwordLogUtils(cla);
        }

        /**
         * 输出Debug级别日志
         * 
         * @param message
         *            日志信息
         */
        public void debug(Object message) {
                log.debug(message);
        }

        /**
         * 输出Info级别日志
         * 
         * @param message
         *            日志信息
         */
        public void info(Object message) {
                log.info(message);
        }

        /**
         * 输出warn级别日志
         * 
         * @param message
         *            日志信息
         */
        public void warn(Object message) {
                log.warn(message);
        }

        /**
         * 输出warn级别日志
         * 
         * @param message
         *            日志信息
         * @param ex
         *            异常信息
         */
        public void warn(Object message, Throwable ex) {
                // Only the immediate cause replaces the exception. A SwordBaseCheckedException
                // wrapping an IOException prints the IOException's trace, and deeper causes still
                // appear inside it.
                log.warn(message, ex.getCause() == null ? ex : ex.getCause());
        }

        /**
         * 输出warn级别日志
         * 
         * @param ex
         *            异常信息
         */
        public void warn(SwordBaseCheckedException ex) {
                // Unlike the two-argument form, this logs the exception itself, not its cause,
                // with an empty message.
                log.warn("", ex);
        }

        /**
         * 输出Error级别日志
         * 
         * @param message
         *            日志信息
         */
        public void error(Object message) {
                log.error(message);
        }

        /**
         * 输出Error级别日志
         * 
         * @param message
         *            日志信息
         * @param ex
         *            异常信息
         */
        public void error(Object message, Throwable ex) {
                // 将异常信息写入异常信息中，供其他组件使用
                ExceptionInfos.addException(ex);
                // ExceptionInfos receives the full exception, while only its cause, when present,
                // is printed.
                log.error(message, ex.getCause() == null ? ex : ex.getCause());
        }

        /**
         * 输出Error级别日志
         * 
         * @param ex
         *            异常信息
         */
        public void error(SwordBaseCheckedException ex) {
                // 将异常信息写入异常信息中，供其他组件使用
                ExceptionInfos.addException(ex);
                log.error("", ex);
        }

        /**
         * 输出Debug级别日志
         * 
         * @param message
         *            日志信息片段，按顺序连接为一条日志
         */
        public void debug(Object... message) {
                // The isDebugEnabled guard skips the join when debug output is off; info, warn and
                // error join unconditionally.
                if (log.isDebugEnabled())
                        log.debug(join(message, message.length));
        }

        /**
         * 输出Info级别日志
         * 
         * @param message
         *            日志信息片段，按顺序连接为一条日志
         */
        public void info(Object... message) {
                log.info(join(message, message.length));
        }

        /**
         * 输出warn级别日志
         * 
         * @param message
         *            日志信息片段，按顺序连接为一条日志；最后一个片段为异常时作为异常信息输出
         */
        public void warn(Object... message) {
                // A trailing Throwable is left out of the text and passed as the exception.
                // warn("load ", name, " failed", ex) with name "x" logs "load x failed" with ex,
                // or its cause. Only the last element is checked; a Throwable elsewhere is joined
                // by its toString.
                Throwable ex = lastThrowable(message);
                if (ex == null)
                        warn(join(message, message.length));
                else
                        warn(join(message, message.length - 1), ex);
        }

        /**
         * 输出Error级别日志
         * 
         * @param message
         *            日志信息片段，按顺序连接为一条日志；最后一个片段为异常时作为异常信息输出
         */
        public void error(Object... message) {
                // Same split as warn, so a trailing exception also reaches ExceptionInfos through
                // the two-argument error.
                Throwable ex = lastThrowable(message);
                if (ex == null)
                        error(join(message, message.length));
                else
                        error(join(message, message.length - 1), ex);
        }

        /**
         * Appends the first count elements with nothing between them; a null fragment appears as
         * "null".
         */
        private static String join(Object[] message, int count) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < count; i++)
                        sb.append(message[i]);
                return sb.toString();
        }

        private static Throwable lastThrowable(Object[] message) {
                // An empty array gives null, so warn() or error() with no arguments logs an empty
                // message.
                Object last = message.length == 0 ? null : message[message.length - 1];
                return last instanceof Throwable ? (Throwable) last : null;
        }

}
