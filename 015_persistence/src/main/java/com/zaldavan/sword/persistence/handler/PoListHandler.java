/*
 * Maps a result set to a list of persistent objects of the class given at construction by passing
 * both to ConvertUtils.toPOListBean. The handler holds only that class and leaves cursor movement
 * and field mapping to that call.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * PO实体信息列表查询
 */
public class PoListHandler<T extends IPersistObject> implements ISwordResultHandler<List<T>>{
    private static final long serialVersionUID = 5251783670692834157L;
    private Class<T> poClass = null;
    
    public PoListHandler(Class<T> newPoClass){
        poClass = newPoClass;
    }

    public List<T> handleResult(ResultSet rs) throws SQLException {
        return ConvertUtils.toPOListBean(rs, poClass);
    }

}
