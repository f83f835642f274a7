/*
 * Gives a database's name and a byte type code; the byte constants below are the type codes
 * defined here.
 */
package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

/**
 * 单数据源元数据信息
 * 
 */
public interface ISwordDBMetaInfo {

    public final static byte ORACLE = 1;
    public final static byte SQLSERVER = 2;
    public final static byte MYSQL = 3;
    public final static byte DB2 = 4;
    public final static byte DMDB = 5;
    public final static byte DERBY = 6;

    /**
     * UNKOWN is an int rather than a byte, so comparing it with getType() widens the byte first.
     */
    public final static int UNKOWN = -1;
    
    public String getName();
    
    public byte getType();
}
