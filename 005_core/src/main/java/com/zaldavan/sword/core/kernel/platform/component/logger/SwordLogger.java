/*
 * Wraps an SLF4J logger so callers log at debug, info, warn and error levels through one type.
 * Each method passes its arguments unchanged to the wrapped logger. The only added behaviour is in
 * error with a Throwable, which also hands the exception to ExceptionInfos so it is kept among the
 * recent exceptions.
 */
package com.zaldavan.sword.core.kernel.platform.component.logger;

import com.zaldavan.sword.core.kernel.platform.component.exception.ExceptionInfos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SLF4J日志对象的包装，记录错误日志时同时将异常加入近期异常信息
 */
public class SwordLogger {

	private final Logger logger;

	public SwordLogger(String className) {
		// The logger is looked up by name, so passing a class's full name selects the same SLF4J
		// logger that the class itself would.
		this.logger = LoggerFactory.getLogger(className);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void debug(String format, Object arg) {
		logger.debug(format, arg);
	}

	public void debug(String format, Object arg1, Object arg2) {
		logger.debug(format, arg1, arg2);
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void info(String format, Object arg) {
		logger.info(format, arg);
	}

	public void info(String format, Object arg1, Object arg2) {
		logger.info(format, arg1, arg2);
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	public void warn(String format, Object arg) {
		logger.warn(format, arg);
	}

	public void warn(String format, Object arg1, Object arg2) {
		logger.warn(format, arg1, arg2);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	public void error(String format, Object arg) {
		logger.error(format, arg);
	}

	public void error(String format, Object arg1, Object arg2) {
		logger.error(format, arg1, arg2);
	}

	public void error(String format, Object... args) {
		// SLF4J prints a Throwable passed as the last vararg as a stack trace, but this overload
		// does not add it to ExceptionInfos.
		logger.error(format, args);
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
		// Only this overload records the exception; warn with a Throwable and every format
		// overload just log it.
		ExceptionInfos.addException(t);
	}
}
