/*
 * Reads one column's value from the first row of a JDBC result set and converts it through
 * ConvertUtils using that column's SQL type, precision and scale. The column is chosen either by
 * 1-based position or by label. The choice is kept in instance fields that handleResult rewrites
 * on each call, so it carries over between calls on one instance.
 */
package com.zaldavan.sword.persistence.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.persistence.util.ConvertUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 取得字段信息处理类
 */
public class FieldHandler implements ISwordResultHandler<Object>{
    private static final long serialVersionUID = -2578646856668989095L;
    private int columnIndex = 0;
    private String columnName = null;
    
    /**
     * <默认构造函数>
     */
    public FieldHandler(){
        this(1);
    }
    
    /**
     * <按列序号(从1开始)构造>
     */
    public FieldHandler(int column){
        // Stored 0-based, so column 1 becomes index 0; a position below 1 gives a negative index
        // that fails at the array access in handleResult.
        this.columnIndex = column-1;
    }
    
    /**
     * <按列名构造>
     */
    public FieldHandler(String column){
        this.columnName = column;
    }
    
    public Object handleResult(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = rs.getMetaData().getColumnCount();
        String[] columnNames = new String[columnCount];
        int[] types = new int[columnCount];
        int[] precisions = new int[columnCount];
        int[] scales = new int[columnCount];
        Object object = null;
        if (columnName != null) {
            // A label given at construction overrides the index; findColumn is 1-based, so one is
            // subtracted.
            columnIndex = rs.findColumn(columnName) - 1;
        }
        // Only the chosen column's slot in each metadata array is filled. columnName is replaced
        // by the metadata name, which later calls then look up.
        columnName = columnNames[columnIndex] = meta.getColumnName(columnIndex + 1);
        types[columnIndex] = meta.getColumnType(columnIndex + 1);
        precisions[columnIndex] = meta.getPrecision(columnIndex + 1);
        scales[columnIndex] = meta.getScale(columnIndex + 1);
        // Only the first row is read; an empty result set yields null.
        if (rs.next()) {
            object = ConvertUtils.getResultsetObject(columnName, rs, columnIndex, types, precisions, scales);
        }
        return object;
    }
}
