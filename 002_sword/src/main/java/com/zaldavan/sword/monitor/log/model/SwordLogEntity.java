/*
 * JPA entity for sword_log records, each one log event. It holds the time, session, level, source
 * class, module and message, and for errors the exception class, exception message, stack trace,
 * and a sword code and sword stack trace.
 */
package com.zaldavan.sword.monitor.log.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * NoSQL中的日志记录（NosqlAppender写入的集合SwordLog）
 */
@Entity
@Table(name = "sword_log")
public class SwordLogEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * time is the primary key, so two events with the same time value map to one identity.
	 */
	@Id
	private Long time;
	private String sessionID;
	private String level;
	private String className;
	private String moduleName;
	private String msg;
	private String exClass;
	private String exMsg;
	/**
	 * This is a boxed Integer, so a record without an exception code can hold null. SwordLogVo and
	 * LogQueryVo keep this code as a String.
	 */
	private Integer swordExCode;
	/**
	 * Stack traces are stored as whole strings, not as structured frames.
	 */
	private String exStackTrace;
	private String swordStackTrace;

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExClass() {
		return exClass;
	}

	public void setExClass(String exClass) {
		this.exClass = exClass;
	}

	public String getExMsg() {
		return exMsg;
	}

	public void setExMsg(String exMsg) {
		this.exMsg = exMsg;
	}

	public Integer getSwordExCode() {
		return swordExCode;
	}

	public void setSwordExCode(Integer swordExCode) {
		this.swordExCode = swordExCode;
	}

	public String getExStackTrace() {
		return exStackTrace;
	}

	public void setExStackTrace(String exStackTrace) {
		this.exStackTrace = exStackTrace;
	}

	public String getSwordStackTrace() {
		return swordStackTrace;
	}

	public void setSwordStackTrace(String swordStackTrace) {
		this.swordStackTrace = swordStackTrace;
	}
}
