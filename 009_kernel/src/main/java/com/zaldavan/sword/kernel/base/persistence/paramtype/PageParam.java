/*
 * Carries a paging request into a query and its count back out. The caller fills pageIndex,
 * pageSize and doCount, and rowCount and datasource are filled in around the query.
 */
package com.zaldavan.sword.kernel.base.persistence.paramtype;

import java.io.Serializable;

/**
 * 分页查询参数：页码从1开始，doCount为true时分页查询前先查询总记录数并记入rowCount
 */
public class PageParam implements Serializable {

    /**
     * A fixed id keeps serialized instances readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 4508172315583386713L;

    private int pageIndex;

    private int pageSize;

    private boolean doCount;

    /**
     * Stays 0 until a count is stored. It is a long, so totals above Integer.MAX_VALUE still fit.
     */
    private long rowCount;

    /** 执行查询的数据源名称，由查询时设置，用于总记录数查询 */
    private String datasource;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isDoCount() {
        return doCount;
    }

    public void setDoCount(boolean doCount) {
        this.doCount = doCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

}
