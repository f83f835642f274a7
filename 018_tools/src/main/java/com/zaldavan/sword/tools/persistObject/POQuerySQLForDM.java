/*
 * Registers the three metadata queries the PO generator uses for a DM database: tables with their
 * comments, a table's primary-key columns in key order, and a table's columns in definition order.
 * Each query is built as text and stored with the SQL manager under a key named in
 * POClassFileGenerator, so later lookups by those keys run these statements. Tables are found by
 * walking DM's sys.sysobjects catalog from user to schema to table.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

class POQuerySQLForDM extends AbsPOQuerySQL {

	@Override
	public void initSQL() throws SwordBaseCheckedException {
		// A null result selects the default owner name patterns. Otherwise the text is spliced
		// verbatim into an IN list, so it must already be SQL list text such as quoted names
		// separated by commas.
		String tableOwners = getTableOwners();
		StringBuilder queryUsers = new StringBuilder();
		// Users are sysobjects rows of type UR and subtype USER. This subquery yields USER_ID and
		// USER_NAME for the schema join below.
		queryUsers.append("select b.ID as USER_ID, b.NAME as USER_NAME from sys.sysobjects b where b.TYPE$ = 'UR' and b.SUBTYPE$ = 'USER'");
		if (null == tableOwners) {
			queryUsers.append(" and (b.NAME like 'HX_%' or b.NAME like 'ZJ_%')");
		}
		else {
			queryUsers.append(" and b.NAME in (").append(tableOwners).append(")");
		}

		// 取表名和注释
		StringBuilder queryTableInfoSQL = new StringBuilder();
		queryTableInfoSQL.append("select null TABLE_ID, null BBH, usersche.USER_NAME OWNER, tab.NAME TABLE_NAME, coms.COMMENT$ COMMENTS, null MODIFYTYPE");
		queryTableInfoSQL.append(" from (");
		// Each schema of type SCH is tied to its owning user through PID, so the OWNER reported
		// for a table is the user name, not the schema name.
		queryTableInfoSQL.append(" \t\tselect sch.NAME as SCHE_NAME, sch.ID as SCHE_ID, sch.PID as OWNER_USER_ID, users.USER_NAME");
		queryTableInfoSQL.append(" \t\tfrom (").append(queryUsers).append(") users");
		queryTableInfoSQL.append(" \t\tjoin sysobjects sch on sch.TYPE$ = 'SCH' and users.USER_ID = sch.PID");
		queryTableInfoSQL.append(" ) usersche");
		queryTableInfoSQL.append(" join sys.sysobjects tab on tab.SCHID = usersche.SCHE_ID and tab.TYPE$ = 'SCHOBJ' and tab.SUBTYPE$ = 'UTAB' and tab.NAME not like 'T_XT_%'");
		// The one bind parameter is a table name pattern; a null falls back to '%' and matches
		// every table.
		queryTableInfoSQL.append(" and tab.NAME like nvl(?,'%')");
		// The left join keeps tables that have no comment; their COMMENTS is null.
		queryTableInfoSQL.append(" left join sys.systablecomments coms on coms.TABLE_TYPE = 'TABLE' and coms.SCHNAME = usersche.SCHE_NAME and coms.TVNAME = tab.NAME");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableInfo,
						queryTableInfoSQL.toString(),
						new String[] { "sysobjects", "systablecomments" },
						-1));

		// 取主键
		StringBuilder queryTableIndexInfoSQL = new StringBuilder();
		queryTableIndexInfoSQL.append("select tab.COLUMN_NAME from (");
		queryTableIndexInfoSQL.append("\t\tselect consobj.name, consobj.id, con.indexid");
		queryTableIndexInfoSQL.append("\t\t\t,CASE WHEN CON.COLID=-1 THEN COLS.NAME ELSE (SELECT NAME FROM SYS.SYSCOLUMNS COL WHERE COL.COLID=CON.COLID) END COLUMN_NAME");
		// SF_GET_INDEX_KEY_SEQ gives each table column's place in the primary-key index. The outer
		// query keeps only positions above zero and sorts by them, so columns come out in key
		// order.
		queryTableIndexInfoSQL.append("\t\t\t,SF_GET_INDEX_KEY_SEQ(idx.KEYNUM,idx.KEYINFO,COLS.COLID) POSITION");
		queryTableIndexInfoSQL.append("\t\tfrom sys.sysobjects consobj, sys.syscons con, sys.sysobjects tabobj, sys.sysindexes idx, sys.syscolumns cols");
		queryTableIndexInfoSQL.append("\t\twhere consobj.subtype$='CONS'");
		queryTableIndexInfoSQL.append("\t\tand consobj.type$='TABOBJ'");
		queryTableIndexInfoSQL.append("\t\tand consobj.id = con.id");
		queryTableIndexInfoSQL.append("\t\tand con.type$='P'");
		queryTableIndexInfoSQL.append("\t\tand tabobj.type$='SCHOBJ'");
		queryTableIndexInfoSQL.append("\t\tand tabobj.subtype$='UTAB'");
		// Binds the owner user name first, then the table name. The schema subquery takes every
		// schema owned by that user.
		queryTableIndexInfoSQL.append("\t\tand tabobj.SCHID IN(SELECT ID FROM sys.SYSOBJECTS WHERE TYPE$='SCH' and pid = (select id from sys.sysobjects where name=? and type$='UR' and subtype$='USER'))");
		queryTableIndexInfoSQL.append("\t\tand tabobj.name=?");
		queryTableIndexInfoSQL.append("\t\tand consobj.pid=tabobj.id");
		queryTableIndexInfoSQL.append("\t\tand consobj.schid=tabobj.schid");
		queryTableIndexInfoSQL.append("\t\tand cols.id = tabobj.id");
		queryTableIndexInfoSQL.append("\t\tand idx.id=con.indexid");
		queryTableIndexInfoSQL.append(") tab");
		queryTableIndexInfoSQL.append(" where tab.position > 0");
		queryTableIndexInfoSQL.append(" order by tab.position");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableIndexInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableIndexInfo,
						queryTableIndexInfoSQL.toString(),
						new String[] { "sysobjects", "syscons", "sysindexes", "syscolumns" },
						-1));

		// 取表列信息
		StringBuilder queryTableColumnInfoSQL = new StringBuilder();
		// Binds owner, then table name, like the key query. NULLABLE is DM's nullable$ as stored,
		// and HAS_DEFAULT_VALUE is 'Y' only when defval is set. Rows follow colid, the column
		// definition order.
		queryTableColumnInfoSQL.append("select cols.name COLUMN_NAME, cols.nullable$ NULLABLE, case when cols.defval is not null then 'Y' else 'N' end HAS_DEFAULT_VALUE");
		queryTableColumnInfoSQL.append(" from sys.sysobjects tabobj, sys.syscolumns cols ");
		queryTableColumnInfoSQL.append(" where tabobj.type$='SCHOBJ'");
		queryTableColumnInfoSQL.append(" and tabobj.subtype$='UTAB'");
		queryTableColumnInfoSQL.append(" and tabobj.SCHID IN(SELECT ID FROM sys.SYSOBJECTS WHERE TYPE$='SCH' and pid = (select id from sys.sysobjects where name=? and type$='UR' and subtype$='USER'))");
		queryTableColumnInfoSQL.append(" and tabobj.name=?");
		queryTableColumnInfoSQL.append(" and cols.id=tabobj.id");
		queryTableColumnInfoSQL.append(" order by cols.colid");
		SwordPersistenceUtils.getSQLManager().putSQL(POClassFileGenerator.queryTableColumnInfo,
				new SwordSQL(
						POClassFileGenerator.queryTableColumnInfo,
						queryTableColumnInfoSQL.toString(),
						new String[] { "sysobjects", "syscolumns" },
						-1));
	}

}
