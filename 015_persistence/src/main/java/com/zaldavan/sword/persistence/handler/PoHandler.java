/*
 * Maps a result set to a single persistent object of the class given at construction by handing
 * both to ConvertUtils.toPOBean. The handler holds only that class, and row reading and mapping
 * happen in ConvertUtils.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询单一PO处理类
 */
public class PoHandler<T extends IPersistObject> implements ISwordResultHandler<T>{
    private static final long serialVersionUID = -7688706721761491385L;
    private Class<T> poClass = null;
    
    public PoHandler(Class<T> newPoClass){
        poClass = newPoClass;
    }

    public T handleResult(ResultSet rs) throws SQLException {
        return ConvertUtils.toPOBean(rs, poClass);
    }
}
