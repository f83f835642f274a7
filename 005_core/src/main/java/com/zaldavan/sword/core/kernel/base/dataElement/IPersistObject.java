/*
 * Declares the contract for serializable data objects that persist themselves through insert,
 * update, save and delete. It also holds shared string constants: column names for common audit
 * fields and the codes I, U and D for operation status. The audit fields are an invalid flag,
 * creation time and user, last-modification time and user, and operation status.
 */
package com.zaldavan.sword.core.kernel.base.dataElement;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 所有需要持久化的dataobject，都必须implements IPersistObject , 提供基本的持久化操作
 */
public interface IPersistObject extends IValueObject {
    public static final String COMMON_COL_INVALID = "INVALID";
    
    public static final String COMMON_COL_CREATE_TIME = "CREATETIME";
    
    public static final String COMMON_COL_CREATE_USER = "CREATEUSER";
    
    public static final String COMMON_COL_LASTMODIFY_TIME = "LASTMODIFYTIME";
    
    public static final String COMMON_COL_LASTMODIFY_USER = "LASTMODIFYUSER";
    
    public static final String COMMON_COL_OPER_STATUS = "OPERSTATUS";
    
    /**
     * Operation-status codes, one letter each, for insert, update and delete; this interface only
     * defines them and leaves their use to implementations and callers.
     */
    public static final String OPER_STATUS_INSERT = "I";
    
    public static final String OPER_STATUS_UPDATE = "U";
    
    public static final String OPER_STATUS_DELETE = "D";

    /**
     * 
     * @throws SwordBaseCheckedException 
     */
    public abstract boolean insert() throws SwordBaseCheckedException;

    /**
     * 
     * @throws SwordBaseCheckedException 
     */
    public abstract boolean update() throws SwordBaseCheckedException;
    
    /**
     * 
     * @throws SwordBaseCheckedException 
     */
    public abstract boolean save() throws SwordBaseCheckedException;
    
    /**
     * 
     * @throws SwordBaseCheckedException 
     */
    public abstract boolean delete() throws SwordBaseCheckedException;
}
