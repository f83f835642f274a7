/*
 * Registers the PO generator's three metadata queries for Oracle using the ALL_ dictionary views,
 * so only objects visible to the connected user are found. The table query takes a name pattern,
 * and the key and column queries bind owner, then table name. Each query is stored with the SQL
 * manager under its POClassFileGenerator key.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

class POQuerySQLForOracle extends AbsPOQuerySQL {

	@Override
	public void initSQL() throws SwordBaseCheckedException {
		String tableOwners = getTableOwners();
		// 取表名和注释
		StringBuilder queryTableInfoSQL = new StringBuilder();
		queryTableInfoSQL.append("select null TABLE_ID,null BBH, a.OWNER, a.TABLE_NAME, b.COMMENTS,null MODIFYTYPE");
		queryTableInfoSQL.append(" from all_tables a, all_tab_comments b");
		queryTableInfoSQL.append(" where a.OWNER = b.OWNER");
		queryTableInfoSQL.append(" and a.TABLE_NAME = b.TABLE_NAME");
		// Tables whose name contains '$' are excluded, and the '/' escape makes the T_XT_ prefix
		// match literally.
		queryTableInfoSQL.append(" and instr(a.TABLE_NAME, '$') = 0");
		queryTableInfoSQL.append(" and a.TABLE_NAME not like 'T/_XT/_%' escape '/'");
		if (null == tableOwners) {
			// Without an owner list, owners are chosen by these two name patterns. With a list,
			// its text is spliced into IN as given.
			queryTableInfoSQL.append(" and (a.OWNER like 'HX_%' or a.OWNER like 'ZJ_%')");
		}
		else {
			queryTableInfoSQL.append(" and a.OWNER in (").append(tableOwners).append(")");
		}
		queryTableInfoSQL.append(" and a.TABLE_NAME like nvl(?,'%')");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableInfo,
						queryTableInfoSQL.toString(),
						new String[] { "all_tables", "all_tab_comments" },
						-1));

		// 取主键
		StringBuilder queryTableIndexInfoSQL = new StringBuilder();
		queryTableIndexInfoSQL.append("select a.COLUMN_NAME");
		queryTableIndexInfoSQL.append(" from all_ind_columns a, all_constraints b");
		// Primary-key columns are the columns of the index whose name equals the P constraint's
		// name, for the same owner and table.
		queryTableIndexInfoSQL.append(" where a.INDEX_NAME = b.CONSTRAINT_NAME");
		queryTableIndexInfoSQL.append(" and b.OWNER = a.TABLE_OWNER");
		queryTableIndexInfoSQL.append(" and b.TABLE_NAME = a.TABLE_NAME");
		queryTableIndexInfoSQL.append(" and a.TABLE_OWNER = ?");
		queryTableIndexInfoSQL.append(" and a.TABLE_NAME = ?");
		queryTableIndexInfoSQL.append(" and b.CONSTRAINT_TYPE = 'P'");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableIndexInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableIndexInfo,
						queryTableIndexInfoSQL.toString(),
						new String[] { "all_ind_columns", "all_constraints"},
						-1));

		// 取表列信息
		String queryTableColumnInfoSQL = 
				"select t.COLUMN_NAME,NULLABLE,NVL2(DATA_DEFAULT, 'Y', 'N') HAS_DEFAULT_VALUE from all_tab_columns t where t.OWNER=? and t.TABLE_NAME =? order by t.COLUMN_ID";
		// The column query returns NULLABLE as stored, and NVL2 gives 'Y' when DATA_DEFAULT is
		// set. Rows come in COLUMN_ID order.
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableColumnInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableColumnInfo,
						queryTableColumnInfoSQL,
						new String[] { "all_tab_columns" },
						-1));
	}

}
