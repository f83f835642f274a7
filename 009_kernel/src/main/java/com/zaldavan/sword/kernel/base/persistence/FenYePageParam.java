/*
 * Paging and sort settings for one query, set at construction. initFirstQuery or initNextQuery
 * builds the PageParam and writes it into a SQLParam. setPageSize and getRowCount use that
 * PageParam, so one of these init methods must run first.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.persistence.paramtype.OrderByParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.PageParam;

import java.io.Serializable;
import java.util.Map;

public class FenYePageParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private PageParam pageParam;

	/**
	 * Page 1 and 20 rows apply only with the no-argument constructor.
	 */
	private int pageNum = 1;// 页码

	private int rows = 20;// 每页记录数

	private String sortName; // 排序列
	
	private String sortFlag; // 排序类型 asc:升序 desc:降序

	public FenYePageParam() {
		super();
	}

	public FenYePageParam(Map<String, Object> map) {
		super();
		// The casts unbox Integer values, so a missing pageNum or rows entry throws
		// NullPointerException.
		setPageNum((Integer) map.get("pageNum"));
		setRows((Integer) map.get("rows"));
		setSortName((String) map.get("sortName"));
		setSortFlag((String) map.get("sortFlag"));
	}

	/**
	 * First query asks for a total count, e.g. page 1 with 20 rows, and adds the same ordering as
	 * later pages.
	 */
	public SQLParam initFirstQuery(SQLParam sqlParm) {
		pageParam = new PageParam();
		// Only the first query asks for a count; later pages reuse the total.
		pageParam.setDoCount(true);
		pageParam.setPageIndex(getPageNum());
		pageParam.setPageSize(getRows());

		String name = getSortName();
		// A null or empty sort name adds no ordering. The flag is true only for the exact string
		// asc. Each call adds one order-by entry to the given SQLParam.
		if (name != null && !"".equals(name)) {
			sqlParm.addOrderByParam(new OrderByParam(name, "asc".equals(getSortFlag())));
		}
		sqlParm.setPageParam(pageParam);
		return sqlParm;
	}

	public SQLParam initNextQuery(SQLParam sqlParm) {
		pageParam = new PageParam();
		pageParam.setDoCount(false);
		pageParam.setPageIndex(getPageNum());
		pageParam.setPageSize(getRows());

		String name = getSortName();
		if (name != null && !"".equals(name)) {
			sqlParm.addOrderByParam(new OrderByParam(name, "asc".equals(getSortFlag())));
		}
		sqlParm.setPageParam(pageParam);
		return sqlParm;
	}

	public void setPageSize(int pageSize) {
		setRows(pageSize);
		// Also resizes the current PageParam, so later pages of the same query use the new size.
		pageParam.setPageSize(pageSize);
	}

	public long getRowCount() {
		// Reads the total found by the counting query.
		return pageParam.getRowCount();
	}

	public int getPageNum() {
		return pageNum;
	}

	private void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getRows() {
		return rows;
	}

	private void setRows(int rows) {
		this.rows = rows;
	}

	public String getSortName() {
		return sortName;
	}

	private void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortFlag() {
		return sortFlag;
	}

	private void setSortFlag(String sortFlag) {
		this.sortFlag = sortFlag;
	}

}
