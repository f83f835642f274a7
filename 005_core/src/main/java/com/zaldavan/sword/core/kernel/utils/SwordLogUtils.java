/*
 * Wraps a per-class SwordLogger and, in development mode, validates every logging call before
 * forwarding it. A static block points Logback at sword-log.xml and registers the swordLog pattern
 * converter, so it must run before Logback configures itself. getLogger builds a wrapper whose
 * constructor checks in development mode that the caller passed its own class. Each level method
 * runs check, which throws IllegalArgumentException on a bad message, placeholder count, argument
 * size or exception type, then delegates. getLogFileLocation works apart from any instance,
 * walking up the package hierarchy to find a file appender's directory.
 */
package com.zaldavan.sword.core.kernel.utils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.logger.SwordLogConverter;
import com.zaldavan.sword.core.kernel.platform.component.logger.SwordLogger;
import com.zaldavan.sword.core.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.impl.StaticLoggerBinder;

/**
 * 日志输出工具类
 * 集成SLF4j的Logback日志框架
 * 组件本身没有日志输出，仅向外部提供日志输出的能力。
 *
 * 配置文件说明：<br/>
 * 文件格式：xml<br/>
 * 文件名称：sword-log.xml<br/>
 *
 * 使用说明：<br/>
 * 1.获取日志对象<br/>
 * SwordLogUtils log = SwordLogUtils.getLogger(当前类.class);<br/>
 * <a style="color:red"><b>注意参数类必须是当前类</b></a>
 *
 * 2.日志输出<br/>
 * log.error("日志信息摘要", 异常对象);<br/>
 * 异常对象必须是com.css.sword.core.kernel.base.exception.SwordBaseCheckedException以及其子类<br/>
 * log.info("日志信息{}", 参数);<br/>
 * log.info("日志信息{}、{}", 参数1， 参数2);<br/>
 * 日志内容中的{}为可变参数占位符，输出时会被参数替换<br/>
 *
 * 3.开发模式下的日志输出内容限制<br/>
 * 日志信息内容不能为空，长度不能超过20000个字符;<br/>
 * 日志中参数数量和占位符必须一致<br/>
 * debug日志参数的toString()不能超过100000个字符，其他级别不能超过10000个字符;<br/>
 * Map、Collection和数组参数的元素个数不能超过1000;<br/>
 */
public class SwordLogUtils {

	//日志配置文件名称
	private static String LOG_CONFIG_FILE = "sword-log.xml";
	
	/**
	 * Upper bound on each argument's toString() length for debug calls; enforced only in
	 * development mode.
	 */
	private static final int DEBUG_LIMIT = 100000;
	/**
	 * The info, warn and error limits are ten times smaller than the debug limit.
	 */
	private static final int INFO_LIMIT = 10000;
	private static final int WARN_LIMIT = 10000;
	private static final int ERROR_LIMIT = 10000;
	
	static {
		// Logback reads this property when it configures itself, so it only takes effect if set
		// before the first logger is created.
		System.setProperty("logback.configurationFile", LOG_CONFIG_FILE);  //指定日志配置文件
		// Registers the converter under the word swordLog so patterns in the configuration file
		// can use %swordLog.
		PatternLayout.defaultConverterMap.put("swordLog",SwordLogConverter.class.getName()); //添加自定义日志转换
	}

	private SwordLogger log = null;
	private String className = null;
	
	private SwordLogUtils(Class<?> cls) {
		// The caller check runs only in development mode; otherwise any class is accepted.
		if(SwordServerContext.isDevelopMode()) {
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			// The frame at PRE_CALL_STACK_LEVEL is taken as the class calling getLogger, so adding
			// or removing wrapper methods in between changes which frame is examined.
			String className = ste[SystemUtils.PRE_CALL_STACK_LEVEL].getClassName();
			Class<?> callClazz = null;
			try {
				callClazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				//找不到调用类时不做检查
			}
			/** 调用类不是参数类时抛出异常，父类、接口、抽象类和动态代理类除外 **/
			if(callClazz != null 
					&& !ClassUtils.isAbstract(callClazz)
					&& !callClazz.isInterface()
					&& (callClazz == cls || !callClazz.isAssignableFrom(cls))
					&& !className.contains("$$")
					&& !className.equals(cls.getName())) {
				// The exception is thrown only when the caller's name differs from cls's name and
				// the caller is not abstract, not an interface, not a generated "$$" class, and
				// not a supertype of cls.
				StringBuilder msg = new StringBuilder(100);
				msg.append("UT-14001:类").append(className).append("第").append(ste[SystemUtils.PRE_CALL_STACK_LEVEL].getLineNumber()).append("行")
					.append("创建日志输出对象的参数不是当前类");
				throw new IllegalArgumentException(msg.toString());
			}
		}
		
		this.className = cls.getName();
		// The logger name is always the fully qualified name of cls.
		this.log = new SwordLogger(this.className);
	}

	/**
	 * Returns true or throws IllegalArgumentException; limit is the per-argument toString() length
	 * cap for the calling level.
	 */
	private boolean check(Throwable t, String msg, int limit, Object... args) {
		boolean isAllowed = true;
		if(SwordServerContext.isDevelopMode()) {
			// Only SwordBaseCheckedException and its subclasses may be logged as the exception in
			// development mode.
			if(t != null && !(t instanceof SwordBaseCheckedException)) {
				throw new IllegalArgumentException("日志打印异常类：" + t.getClass().getName() + "，必须是SwordBaseCheckedException");
			}
			
			if(msg == null || "".equals(msg.trim())) {
				throw new IllegalArgumentException("日志打印信息内容不能为空");
			} else if(msg.length() > 20000) {
				throw new IllegalArgumentException("日志 打印信息内容长度不能大于20000");
			}
			
			// Counts "{}" pairs: '{' arms isLeft and the next character is tested for '}', so
			// "a{}b{}" gives 2 while "{{}" gives 0 because the second '{' only clears isLeft.
			int count = 0;
			boolean isLeft = false;
			for(char c : msg.toCharArray()) {
				if(isLeft) {
					if(c == '}') {
						count ++;
					}
					
					isLeft = false;
				} else {
					isLeft = (c == '{');
				}
			}
			
			// A message with no placeholders must get no arguments; one with placeholders must get
			// exactly that many.
			if(count == 0) {
				if(args != null && args.length > 0) {
					throw new IllegalArgumentException("日志打印信息内容不需要变量参数");
				}
			} else {
				/** 占位符数量和变量长度对比 **/
				if(args == null || args.length != count) {
					throw new IllegalArgumentException("日志打印信息内容需要的变量个数不匹配，需要个数：" + count);
				}
			}
			
			/** 各个变量信息检查 **/
			if(args != null && args.length > 0) {
				for(int i=0; i<args.length; i++) {
					if(args[i] != null) {
						// Maps, collections and arrays may hold at most 1000 entries each; null
						// arguments skip all size checks.
						if(args[i] instanceof Map) {
							if(((Map)args[i]).size() > 1000) {
								throw new IllegalArgumentException("UT-14002:异常信息对象" + i + "(Map)的键值数大于1000");
							}
						} else if(args[i] instanceof Collection) {
							if(((Collection)args[i]).size() > 1000) {
								throw new IllegalArgumentException("UT-14003:异常信息对象" + i + "(Collection)的元素个数大于1000");
							}
						} else if(args[i].getClass().isArray()) {
							if(Array.getLength(args[i]) > 1000) {
								throw new IllegalArgumentException("UT-14004:异常信息对象" + i + "数组元素个数大于1000");
							}
						}
						
						// The toString() call runs for every non-null argument, even when the
						// level is disabled for info, warn and error.
						if(args[i].toString().length() > limit) {
							throw new IllegalArgumentException("日志 打印信息参数长度不能大于" + limit);
						}
					}
				}
			}
		}
		
		return isAllowed;
	}
	
	/**
	 * 获取系统日志工具对象实例
	 * @param cls 调用此工具的业务类class对象
	 * @return 返回该工具对象的实例
	 */
	public static SwordLogUtils getLogger(Class<?> cls) {
		// A new wrapper, and a new SwordLogger, is created on each call; callers usually keep it
		// in a static field.
		return new SwordLogUtils(cls);
	}
	
	/**
	 * 是否启用debug级别日志
	 * @return
	 */
	public boolean isDebugEnabled() {
		return this.log.isDebugEnabled();
	}

	public void debug(String msg) {
		// Unlike the debug overloads with arguments, this one runs check without first testing
		// isDebugEnabled.
		if(check(null, msg, DEBUG_LIMIT)) {
			this.log.debug(msg);
		}
	}

	public void debug(String format, Object arg) {
		// Testing isDebugEnabled first skips the placeholder and argument-size checks when debug
		// output is off.
		if(this.isDebugEnabled() && check(null, format, DEBUG_LIMIT, arg)) {
			this.log.debug(format, arg);
		}
	}

	public void debug(String format, Object arg1, Object arg2) {
		if(this.isDebugEnabled() && check(null, format, DEBUG_LIMIT, arg1, arg2)) {
			this.log.debug(format, arg1, arg2);
		}
	}

	public void debug(String format, Object... args) {
		if(this.isDebugEnabled() && check(null, format, DEBUG_LIMIT, args)) {
			this.log.debug(format, args);
		}
	}

	public void info(String msg) {
		if(check(null, msg, INFO_LIMIT)) {
			this.log.info(msg);
		}
	}

	public void info(String format, Object arg) {
		if(check(null, format, INFO_LIMIT, arg)) {
			this.log.info(format, arg);
		}
	}

	public void info(String format, Object arg1, Object arg2) {
		if(check(null, format, INFO_LIMIT, arg1, arg2)) {
			this.log.info(format, arg1, arg2);
		}
	}

	public void info(String format, Object... args) {
		if(check(null, format, INFO_LIMIT, args)) {
			this.log.info(format, args);
		}
	}

	public void warn(String msg) {
		if(check(null, msg, WARN_LIMIT)) {
			this.log.warn(msg);
		}
	}

	public void warn(String format, Object arg) {
		if(check(null, format, WARN_LIMIT, arg)) {
			this.log.warn(format, arg);
		}
	}

	public void warn(String format, Object arg1, Object arg2) {
		if(check(null, format, WARN_LIMIT, arg1, arg2)) {
			this.log.warn(format, arg1, arg2);
		}
	}

	public void warn(String format, Object... args) {
		if(check(null, format, WARN_LIMIT, args)) {
			this.log.warn(format, args);
		}
	}

	public void warn(String msg, SwordBaseCheckedException t) {
		if(check(t, msg, WARN_LIMIT)) {
			this.log.warn(msg, t);
		}
	}

	public void error(String msg) {
		if(check(null, msg, ERROR_LIMIT)) {
			this.log.error(msg);
		}
	}

	public void error(String format, Object arg) {
		if(check(null, format, ERROR_LIMIT, arg)) {
			this.log.error(format, arg);
		}
	}

	public void error(String format, Object arg1, Object arg2) {
		if(check(null, format, ERROR_LIMIT, arg1, arg2)) {
			this.log.error(format, arg1, arg2);
		}
	}

	public void error(String format, Object... args) {
		if(check(null, format, ERROR_LIMIT, args)) {
			this.log.error(format, args);
		}
	}

	public void error(String msg, SwordBaseCheckedException t) {
		if(check(t, msg, ERROR_LIMIT)) {
			this.log.error(msg, t);
		}
	}
	
	public void error(SwordBaseCheckedException t) {
		// Uses the exception's own message as the log text, so a null or blank message throws in
		// development mode.
		this.error(t.getMessage(), t);
	}
	
    /**
     * Returns the first FileAppender attached directly to the named Logback logger, or null when
     * none is attached.
     */
    private static FileAppender<ILoggingEvent> getFileAppender(String loggerName) {  
        FileAppender<ILoggingEvent> fileAppender = null;  
  
        StaticLoggerBinder logBinder = StaticLoggerBinder.getSingleton();  
        // The cast to the Logback Logger depends on SLF4J being bound to Logback.
        Logger logger = (Logger)logBinder.getLoggerFactory().getLogger(loggerName);  
        if(logger != null) {
            Appender<ILoggingEvent> appender = null;  
            for(Iterator<Appender<ILoggingEvent>>it = logger.iteratorForAppenders(); it.hasNext();) {  
                appender = it.next();  
                if(appender instanceof FileAppender) {  
                    fileAppender = (FileAppender<ILoggingEvent>)appender;  
                    break;  
                }  
            }  
        }
  
        return fileAppender;  
    }  
  
	/**
	 * 按包名逐级向上查找文件日志输出器，找不到时使用ROOT日志的文件输出器
	 * @param pkgName 日志声明的包名
	 * @return 返回日志文件所在目录，未找到文件输出器时返回null
	 */
	public static String getLogFileLocation(String pkgName) {
		String logDic = null;
		FileAppender<ILoggingEvent> fileAppender = null;
		StringBuilder sb = null;
		
		if(pkgName == null || "".equals(pkgName.trim())) {
			sb = new StringBuilder();
		} else {
			sb = new StringBuilder(pkgName);
		}
		
		// Tries the full name, then each shorter parent: "a.b.c" is tried as "a.b.c", "a.b", "a",
		// then the loop ends with an empty builder.
		while(fileAppender == null && sb.length() > 0) {
			fileAppender = getFileAppender(sb.toString());
			
			// A dot at index 0 is treated as no dot, so a name such as ".x" is tried once and then
			// dropped.
			if(sb.lastIndexOf(".") > 0) {
				String temp = sb.substring(0, sb.lastIndexOf("."));
				sb = new StringBuilder(temp);
			} else {
				sb = new StringBuilder();
			}
		}
		
		if(fileAppender == null) {
			// Falls back to the root logger when no package level has its own file appender,
			// including a null or blank pkgName.
			fileAppender = getFileAppender("ROOT");
		}
		
		if(fileAppender != null) {
			String file = fileAppender.getFile();
			File f = new File(file);
			// Returns the absolute path of the directory holding the log file, not the file
			// itself.
			logDic = f.getAbsoluteFile().getParentFile().getAbsolutePath();
		}
		
		return logDic;
	}
}
