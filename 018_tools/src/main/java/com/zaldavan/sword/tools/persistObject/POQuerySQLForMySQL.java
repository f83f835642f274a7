/*
 * Registers the PO generator's three metadata queries for MySQL, reading information_schema and
 * treating a schema as the table owner. The table query takes a name pattern, and the key and
 * column queries take schema, then table name. All three are stored with the SQL manager under the
 * keys named in POClassFileGenerator.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

class POQuerySQLForMySQL extends AbsPOQuerySQL {

	@Override
	public void initSQL() throws SwordBaseCheckedException {
		String tableOwners = getTableOwners();
		
		// 取表名和注释
		StringBuilder queryTableInfoSQL = new StringBuilder();
		queryTableInfoSQL.append("select null TABLE_ID,null BBH, a.TABLE_SCHEMA OWNER, a.TABLE_NAME, a.TABLE_COMMENT as COMMENTS,null MODIFYTYPE ");
		queryTableInfoSQL.append(" from information_schema.tables a");
		// The escape character '/' makes both underscores literal, so only names starting exactly
		// with T_XT_ are skipped.
		queryTableInfoSQL.append(" where a.TABLE_NAME not like 'T/_XT/_%' escape '/'");
		// A null pattern becomes '%', which matches every table.
		queryTableInfoSQL.append(" and a.TABLE_NAME like ifnull(?, '%')");
		if (null == tableOwners) {
			// With no owner list, every schema except information_schema itself is read.
			queryTableInfoSQL.append(" and a.TABLE_SCHEMA != 'information_schema'");
		}
		else {
			queryTableInfoSQL.append(" and a.TABLE_SCHEMA in (").append(tableOwners).append(")");
		}

		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableInfo,
						queryTableInfoSQL.toString(),
						new String[] { "information_schema.tables" },
						-1));

		// 取主键
		StringBuilder queryTableIndexInfoSQL = new StringBuilder();
		queryTableIndexInfoSQL.append("select a.COLUMN_NAME");
		queryTableIndexInfoSQL.append(" from information_schema.columns a");
		queryTableIndexInfoSQL.append(" where a.TABLE_SCHEMA = ?");
		queryTableIndexInfoSQL.append(" and a.TABLE_NAME = ?");
		// COLUMN_KEY 'PRI' marks the columns that belong to the primary key.
		queryTableIndexInfoSQL.append(" and a.COLUMN_KEY = 'PRI'");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableIndexInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableIndexInfo,
						queryTableIndexInfoSQL.toString(),
						new String[] { "information_schema.columns" },
						-1));

		// 取表列信息
		
		StringBuilder queryTableColumnInfoSQL = new StringBuilder();
		queryTableColumnInfoSQL.append("select t.COLUMN_NAME, ");
		// IS_NULLABLE 'YES'/'NO' is mapped to 'Y'/'N' so the result carries the same flags the
		// other dialects return. ORDINAL_POSITION keeps definition order.
		queryTableColumnInfoSQL.append("       if(t.IS_NULLABLE='YES', 'Y', 'N') NULLABLE,");
		queryTableColumnInfoSQL.append("       if(t.COLUMN_DEFAULT is not null, 'Y', 'N') HAS_DEFAULT_VALUE");
		queryTableColumnInfoSQL.append(" from information_schema.columns t");
		queryTableColumnInfoSQL.append(" where t.TABLE_SCHEMA = ?");
		queryTableColumnInfoSQL.append(" and t.TABLE_NAME = ?");
		queryTableColumnInfoSQL.append(" order by t.ORDINAL_POSITION");
		
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableColumnInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableColumnInfo,
						queryTableColumnInfoSQL.toString(),
						new String[] { "information_schema.columns" },
						-1));
	}

}
