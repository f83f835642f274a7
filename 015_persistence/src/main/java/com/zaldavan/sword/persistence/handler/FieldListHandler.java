/*
 * Collects one column's values from every remaining row of a JDBC result set into a list, choosing
 * the column by 1-based position or by label. Each value is converted through ConvertUtils with
 * the column's SQL type, precision and scale. That metadata is read once, before the row loop. The
 * column choice lives in instance fields that handleResult rewrites, so it carries over between
 * calls on one instance.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 取得字段列表信息处理类
 */
public class FieldListHandler implements ISwordResultHandler<List<Object>>{
    private static final long serialVersionUID = -851727907824262100L;
    private int columnIndex = 0;
    private String columnName = null;
    
    /**
     * <默认构造函数>
     */
    public FieldListHandler(){
        this(1);
    }
    
    /**
     * <按列序号(从1开始)构造>
     */
    public FieldListHandler(int column){
        // Converts the 1-based position to 0-based; a position below 1 gives a negative index that
        // fails at the array access in handleResult.
        this.columnIndex = column-1;
    }
    
    /**
     * <按列名构造>
     */
    public FieldListHandler(String column){
        this.columnName = column;
    }
    
    public List<Object> handleResult(ResultSet rs) throws SQLException {
        List<Object> objectList = new ArrayList<Object>();
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = rs.getMetaData().getColumnCount();
        String[] columnNames = new String[columnCount];
        int[] types = new int[columnCount];
        int[] precisions = new int[columnCount];
        int[] scales = new int[columnCount];
        
        if (columnName != null) {
            // A label overrides the index; findColumn returns a 1-based position.
            columnIndex = rs.findColumn(columnName) - 1;
        }
        // The arrays are sized to the full column count, but only the chosen column's slot is set.
        // columnName now holds the metadata name, which is reused as the lookup label on the next
        // call.
        columnName = columnNames[columnIndex] = meta.getColumnName(columnIndex + 1);
        types[columnIndex] = meta.getColumnType(columnIndex + 1);
        precisions[columnIndex] = meta.getPrecision(columnIndex + 1);
        scales[columnIndex] = meta.getScale(columnIndex + 1);
        
        // Reads from the current cursor position to the end; with no rows the list is returned
        // empty, not null.
        while(rs.next()) {
            objectList.add(ConvertUtils.getResultsetObject(columnName, rs, columnIndex, types, precisions, scales));
        }
        return objectList;
    }
}
