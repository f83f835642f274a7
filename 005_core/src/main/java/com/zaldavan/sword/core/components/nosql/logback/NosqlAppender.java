/*
 * Turns each logback event into a key-value map and passes it, with the configured collection
 * name, to SwordNoSQLUtils.save. The map holds the message, timestamp, level, logger name, session
 * ID and module name. When a throwable is attached it also holds the throwable's class, message
 * and flattened stack trace. For SwordBaseCheckedException it adds the code and filtered trace as
 * well.
 */
package com.zaldavan.sword.core.components.nosql.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.SwordModuleName;

import java.util.HashMap;
import java.util.Map;

/** 
 * 将日志事件保存到NoSQL集合中的Appender
 */
public class NosqlAppender<E> extends UnsynchronizedAppenderBase<E> {
	
	/**
	 * Target collection, set through the setter from the appender's logback configuration; it
	 * stays null if never set and is passed to save as is.
	 */
	private String collectionName = null;
	/* (non-Javadoc)
	 * @see ch.qos.logback.core.UnsynchronizedAppenderBase#start()
	 */
	@Override
	public void start() {
		super.start();
	}

	/* （非 Javadoc）
	 * <p>Title: append</p>
	 * <p>Description: </p>
	 * @param eventObject
	 * @see ch.qos.logback.core.UnsynchronizedAppenderBase#append(java.lang.Object)
	 */
	@Override
	protected void append(E eventObject) {
		// Built fresh on every call, because the unsynchronized base class may run append on
		// several threads at once.
		Map data = new HashMap();
		
		// The cast assumes classic logging events; any other event type makes append throw
		// ClassCastException.
		ILoggingEvent event = (ILoggingEvent) eventObject;
		String msg = event.getFormattedMessage();
		long time = event.getTimeStamp();
		String logger = event.getLoggerName();
		Level level = event.getLevel();
		String sessionID = SwordSessionUtils.getSessionID();

		// Cast to the concrete ThrowableProxy to reach getThrowable(); null means the event
		// carries no exception.
		ThrowableProxy proxy = (ThrowableProxy) event.getThrowableProxy();
		// 异常信息
		if (proxy!=null) {
			String exceptionClass = proxy.getClassName();
			String exceptionMsg = proxy.getMessage();
			
			data.put("exClass",exceptionClass);
			data.put("exMsg",exceptionMsg);
			
			Throwable t = proxy.getThrowable();
			StackTraceElement[] stArray = t.getStackTrace();
			// Each frame becomes one line of class.method:line followed by CRLF, e.g.
			// com.x.Foo.bar:42; a frame without line information shows the negative number
			// StackTraceElement reports.
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement st : stArray) {
				sb.append(st.getClassName()+".");
				sb.append(st.getMethodName()+":");
				sb.append(st.getLineNumber()+"\r\n");
			}
			data.put("exStackTrace",sb.toString());
			
			if(t instanceof SwordBaseCheckedException){
				SwordBaseCheckedException swordException = (SwordBaseCheckedException) t;
				int exCode = swordException.getCode();
				String stackTrace = swordException.filterStackTrace();
				data.put("swordExCode",exCode);
				data.put("swordStackTrace",stackTrace);
			}
		}
		String moduleName = SwordModuleName.getClassModuleName(logger);
		
		data.put("time",time);
		data.put("sessionID",sessionID);
		data.put("level",level.toString());
		data.put("className",logger);
		data.put("moduleName",moduleName);
		data.put("msg",msg);
		
		SwordNoSQLUtils.save(collectionName, data);
	}

	/**
	 * collectionName
	 * @return  the collectionName
	 */
	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * @param collectionName the collectionName to set
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	
}
