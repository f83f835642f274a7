/*
 * Turns the current result's first row into an insertion-ordered map via ConvertUtils.toMapBean;
 * if there is no row, the result is null.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 单行Map查询处理类，键为列名转换的属性名(如LRR_DM为lrrDm)
 */
public class MapHandler implements ISwordResultHandler<Map<String, Object>> {
    private static final long serialVersionUID = 5930785430622312311L;

    public Map<String, Object> handleResult(ResultSet rs) throws SQLException {
        return ConvertUtils.toMapBean(rs);
    }
}
