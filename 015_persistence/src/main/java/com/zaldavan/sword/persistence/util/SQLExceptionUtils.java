/*
 * Builds exceptions for database errors in two forms. SwordSQLException messages name the data
 * source, SQL and detail text. Plain SQLException objects get their message by looking up the SQL
 * state in the shared SwordDBHint bundle. The short helpers pass fixed state codes to
 * getSQLException(String, String, Throwable), which does the lookup, appends the parameter and
 * sets the state.
 */
package com.zaldavan.sword.persistence.util;

import com.zaldavan.sword.persistence.database.handler.SwordDBHint;
import com.zaldavan.sword.persistence.database.handler.SwordSQLException;

import java.sql.SQLException;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;

public class SQLExceptionUtils {
    /**hint*/
    private static ListResourceBundle hint = new SwordDBHint();
    
    public static SwordSQLException getException(int operation, String qualifiedDsName, String detailMsg, SQLException e) {
        StringBuilder msg = new StringBuilder();
        // The message is built from a data source label, the error phrase, detailMsg and
        // e.toString(); a null name is shown as the default data source.
        msg.append("通过");
        if (qualifiedDsName == null) {
            msg.append("默认数据源");
        } else {
            msg.append("数据源").append(qualifiedDsName);
        }
        msg.append("执行数据库操作时发生错误:\n");
        msg.append(detailMsg);
        msg.append(e);
        return new SwordSQLException(msg.toString());
    }

    /**
     * @param sql SQL语句
     * @param detailMsg 具体错误信息
     * @return SwordSQLException
     */
    public static SwordSQLException getException(int type, String qualifiedDsName, String sql, String detailMsg, SQLException e) {
        StringBuilder msg = new StringBuilder();
        msg.append("通过");
        if (qualifiedDsName == null) {
            msg.append("默认数据源");
        } else {
            msg.append("数据源").append(qualifiedDsName);
        }
        msg.append("执行数据库操作");
        // The SQL sits between the operation and error phrases with no spacing added; a null sql
        // or detailMsg appears as the text null.
        msg.append(sql);
        msg.append("时发生错误:\n");
        msg.append(detailMsg);
        msg.append(e);
        return new SwordSQLException(msg.toString());
    }
    
    
    /**
     * sqlstate ：状态码
     * param:有关sql的信息
     */
    public static SQLException getSQLException(String sqlstate, String param){
        return getSQLException(sqlstate, param, null);
    }

    /**
     * sqlstate ：状态码
     * param:有关sql的信息
     * throwable:异常
     */
    public static SQLException getSQLException(String sqlstate, String param, Throwable throwable){
        String message;
        //在hint资源中查找sql状态码对应的信息
        try{
            // getString throws MissingResourceException for an absent key, so an unknown state
            // still yields an exception carrying a fallback message.
            message = hint.getString(sqlstate);
        }
        catch(MissingResourceException e){
            message = "sql状态码没有找到资源: " + sqlstate;
        }
        // For example, param "x" turns the hint text into "<hint text>: x"; a null param leaves
        // the hint text alone.
        if(param != null){
            message = message + ": " + param;
        }    
        //将SQLState和param拼接起来，使其具一定意义
        return new SQLException(message, sqlstate, throwable);
    }
    
    public static SQLException getSQLException(String sqlstate){
        return getSQLException(sqlstate, null);
    }
    
    public static SQLException getUnsupportedException(){
        return getSQLException("IM001");
    }
    
    public static SQLException getGeneralException(String param){
        return getSQLException("HY000", param);
    }
    
    public static SQLException getInvalidValueException(String param){
        return getSQLException("HY009", param);
    }
    
    public static SQLException getClosedException(){
        return getSQLException("24000");
    }
}
