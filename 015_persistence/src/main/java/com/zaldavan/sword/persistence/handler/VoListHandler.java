/*
 * Turns a result set into a list of value objects of the class passed to the constructor,
 * delegating to ConvertUtils.toVOListBean. The only state is that class, and iterating rows and
 * filling each object are done by ConvertUtils.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * VO实体信息列表查询
 */
public class VoListHandler<T extends IValueObject> implements ISwordResultHandler<List<T>>{
    private static final long serialVersionUID = 7838861481247104157L;
    private Class<T> voClass = null;
    
    public VoListHandler(Class<T> newVoClass){
        voClass = newVoClass;
    }

    public List<T> handleResult(ResultSet rs) throws SQLException {
        return ConvertUtils.toVOListBean(rs, voClass);
    }

}
