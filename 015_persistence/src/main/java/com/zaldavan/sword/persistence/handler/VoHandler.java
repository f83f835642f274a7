/*
 * Turns a result set into one value object of the class passed to the constructor, delegating to
 * ConvertUtils.toVOBean. The handler stores only that class, and reading rows and filling fields
 * are left to ConvertUtils.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 单一VO处理类
 */
public class VoHandler<T extends IValueObject> implements ISwordResultHandler<T>{
    private static final long serialVersionUID = 3134841596600510552L;
    private Class<T> voClass = null;
    
    public VoHandler(Class<T> newPoClass){
        voClass = newPoClass;
    }

    public T handleResult(ResultSet rs) throws SQLException {
        return ConvertUtils.toVOBean(rs, voClass);
    }
}
