/*
 * Registers the PO generator's three metadata queries for SQL Server from the sys catalog views,
 * with no owner filtering: every table reports the fixed owner 'invalid'. Table selection comes
 * from the system properties tables and notTables. Each query keeps a parameter compared with
 * 'invalid' in the place where the other dialects take an owner or pattern.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

class POQuerySQLForSQLServer extends AbsPOQuerySQL {

	@Override
	public void initSQL() throws SwordBaseCheckedException {
		// Both properties are spliced into IN lists against upper(a.name), so each must be SQL
		// list text of quoted upper-case names, such as 'T_A','T_B'.
		String tables = System.getProperty("tables");
		String notTables = System.getProperty("notTables");
		// 取表名和注释
		StringBuilder queryTableInfoSQL = new StringBuilder();
		queryTableInfoSQL.append( "select a.object_id TABLE_ID, null BBH, 'invalid' OWNER, a.name TABLE_NAME, convert(varchar, b.value) COMMENTS, null MODIFYTYPE" );
		queryTableInfoSQL.append( " from sys.tables a" );
		queryTableInfoSQL.append( " left join sys.extended_properties b" );
		queryTableInfoSQL.append( " on a.type = 'U'" );
		queryTableInfoSQL.append( " and a.object_id = b.major_id" );
		queryTableInfoSQL.append( " and b.minor_id = 0" );
		// This check sits in the left join's ON clause. A parameter other than 'invalid' only
		// blanks COMMENTS; it does not remove tables.
		queryTableInfoSQL.append( " and 'invalid'=?" );
		
		// WHERE is written only if at least one filter follows, and the two filters are joined
		// with AND below.
		if ( tables != null || notTables != null ) {
			queryTableInfoSQL.append( " where" );
		}
		
		if ( tables != null ) {
			queryTableInfoSQL.append( new StringBuilder( " upper(a.name) in (" ).append( tables ).append( ")" ).toString() );
		}
		
		if ( notTables != null ) {
			// both conditions present: join them
			if ( tables != null ) {
				queryTableInfoSQL.append( " and" );
			}
			queryTableInfoSQL.append( new StringBuilder( " upper(a.name) not in (" ).append( notTables ).append( ")" ).toString() );
		}
		SwordPersistenceUtils.getSQLManager().putSQL( POClassFileGenerator.queryTableInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableInfo,
						queryTableInfoSQL.toString(),
						new String[] { "sys.tables", "sys.extended_properties" },
						-1 ) );

		// 取主键
		StringBuilder queryTableIndexInfoSQL = new StringBuilder();
		queryTableIndexInfoSQL.append( "select d.name COLUMN_NAME" );
		queryTableIndexInfoSQL.append( " from sys.tables a" );
		// Key columns are read from the table's index with id 1. The join on a sys.objects row of
		// type 'PK' keeps only tables that have a primary key constraint.
		queryTableIndexInfoSQL.append( " inner join sys.sysindexkeys b on b.id = a.object_id and b.indid = 1" );
		// Rows come back only when the first parameter is 'invalid', the owner value the table
		// query reports. The second parameter is the exact table name.
		queryTableIndexInfoSQL.append( " and 'invalid'=? and a.name = ?" );
		queryTableIndexInfoSQL.append( " inner join sys.objects c on c.type = 'PK' and c.parent_object_id = a.object_id" );
		queryTableIndexInfoSQL.append( " inner join sys.columns d on d.object_id = a.object_id and b.colid = d.column_id" );
		SwordPersistenceUtils.getSQLManager().putSQL( POClassFileGenerator.queryTableIndexInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableIndexInfo,
						queryTableIndexInfoSQL.toString(),
						new String[] { "sys.tables", "sys.sysindexkeys", "sys.objects", "sys.columns" },
						-1 ) );

		// 取表列信息
		StringBuilder queryTableColumnInfoSQL = new StringBuilder();
		queryTableColumnInfoSQL.append( "select" );
		queryTableColumnInfoSQL.append( " b.name as COLUMN_NAME, " );
		// is_nullable and default_object_id are turned into the 'Y'/'N' flags the other dialects
		// return, and column_id keeps definition order.
		queryTableColumnInfoSQL.append( " case when b.is_nullable = 0 then 'N' else 'Y' end NULLABLE," );
		queryTableColumnInfoSQL.append( " case when b.default_object_id <> 0 then 'Y' else 'N' end HAS_DEFAULT_VALUE" );
		queryTableColumnInfoSQL.append( " from sys.tables a" );
		queryTableColumnInfoSQL.append( " inner join sys.columns b" );
		queryTableColumnInfoSQL.append( " on a.object_id = b.object_id" );
		queryTableColumnInfoSQL.append( " and 'invalid'=? and a.name = ?" );
		queryTableColumnInfoSQL.append( " order by b.column_id" );
		
		SwordPersistenceUtils.getSQLManager().putSQL( POClassFileGenerator.queryTableColumnInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableColumnInfo,
						queryTableColumnInfoSQL.toString(),
						new String[] { "sys.tables", "sys.columns" },
						-1 ) );
	}

}
