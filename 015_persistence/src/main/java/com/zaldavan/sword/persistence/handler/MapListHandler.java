/*
 * Collects every remaining row via ConvertUtils.toMapListBean, each into its own ordered map,
 * reading column metadata once for the whole result and leaving out the paging row number column.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Map列表查询处理类，每行一个Map，键为列名转换的属性名
 */
public class MapListHandler implements ISwordResultHandler<List<Map<String, Object>>> {
    private static final long serialVersionUID = -3036581187614585937L;

    public List<Map<String, Object>> handleResult(ResultSet rs) throws SQLException {
        // An empty result gives an empty list, never null.
        return ConvertUtils.toMapListBean(rs);
    }
}
