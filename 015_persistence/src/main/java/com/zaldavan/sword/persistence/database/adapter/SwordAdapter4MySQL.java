package com.zaldavan.sword.persistence.database.adapter;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.PageParam;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.persistence.handler.FieldHandler;

import java.sql.SQLException;

/**
 * MariaDB/MySQL类型数据库适配器
 */
public class SwordAdapter4MySQL extends AbsDBAdapter {

	/**
	 * 分页：在原语句后追加LIMIT ? OFFSET ?，需要时先查询总记录数
	 */
	@Override
	public String processPageSQL(String sqlKey, String sql, String[] tables, SQLParam parameter) throws SwordBaseCheckedException {
		PageParam page = parameter.getPageParam();
		if (page.isDoCount()) {
			// The count runs on a copy of the parameters taken before the two page bounds are
			// appended, as in the Oracle adapter.
			SQLParam p = new SQLParam();
			// The count query wraps the original SQL as a derived table. MySQL requires the alias
			// T on it.
			for (int i = 0; i < parameter.getCountParams(); i++) {
				p.addParam(parameter.get(i));
			}
			IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
			ps.setDatasouceName(page.getDatasource());
			// The _RowCount suffix keys the count statement apart from the page query.
			Number rowcount = (Number) ps.queryBySql(sqlKey + "_RowCount", "select count(*) from (" + sql + ") T", tables, p,
					new FieldHandler(1));
			page.setRowCount(rowcount.longValue());
		}
		// Page 3 of size 20 binds LIMIT 20 OFFSET 40; QueryDAO removes these two parameters after
		// the query.
		parameter.addParam(Integer.valueOf(page.getPageSize()));
		// pageIndex is 1-based: page 1 binds OFFSET 0. The parameters are added in the order
		// LIMIT, then OFFSET, matching the placeholders.
		parameter.addParam(Integer.valueOf((page.getPageIndex() - 1) * page.getPageSize()));
		// Cleared so a later call with the same PageParam does not count again.
		page.setDoCount(false);
		return sql + " LIMIT ? OFFSET ?";
	}

	/**
	 * 临时数据库任务：MariaDB/MySQL没有dbms_job，直接调用存储过程(只支持IN参数)，参数按位置绑定，如 {call P(?,?)}
	 */
	@Override
	public String createTempJob(String procedure, SQLParam parameter) throws SQLException {
		StringBuilder sb = new StringBuilder("{call ").append(procedure).append("(");
		// A null parameter gives "{call P()}".
		for (int i = 0; parameter != null && i < parameter.getCountParams(); i++) {
			// Any type other than In, including a null entry, throws before any SQL is returned.
			if (!SQLParam.ProcedureParameterType.In.equals(parameter.getProcedureParameterTypes().get(i))) {
				throw new SQLException("临时数据库任务只支持IN参数");
			}
			// Three IN parameters give "{call P(?,?,?)}".
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.append(")}").toString();
	}
}
