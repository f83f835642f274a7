/*
 * Read-only view of the records the log appender stores: the test queries them by sessionID, sorts
 * on time and checks the level, class, module, message and exception fields. Boxed types let a
 * field absent from a record, such as the exception class of an INFO record, read back as null.
 */
package com.zaldavan.sword.core.components.nosql;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import javax.persistence.Table;

/** A log record that NosqlAppender stored (collection SwordLog of sword-log.xml), read back as a PO. */
@Table(name = "sword_log")
public class NosqlLogRecord extends AbsPersistObject {
    private static final long serialVersionUID = 1L;

    /**
     * Event time as a number; the test only checks that it is above zero and sorts by it, so two
     * records from the same millisecond have no fixed order.
     */
    private Long time;

    private String sessionID;

    private String level;

    private String className;

    private String moduleName;

    private String msg;

    /**
     * Set only for records logged with an exception, together with swordExCode, which holds that
     * exception's code, e.g. 2000040001.
     */
    private String exClass;

    private Integer swordExCode;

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

    public Integer getSwordExCode() {
        return swordExCode;
    }

    public void setSwordExCode(Integer swordExCode) {
        this.swordExCode = swordExCode;
    }
}
