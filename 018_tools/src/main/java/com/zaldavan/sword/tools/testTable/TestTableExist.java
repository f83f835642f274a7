/*
 * Starts the platform, gathers every table named by the registered SQL definitions and runs a
 * query that returns no rows against each table. It prints the name of each table whose query
 * fails. It returns without querying if no persistence manager is set, or if gathering the tables
 * or getting the persistence service throws.
 */
package com.zaldavan.sword.tools.testTable;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.ISwordSQLManager;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TestTableExist {

	public static void main(String[] args) {
		SwordPlatformManager.startPlatform();
		if (SwordComponentRef.persistenceManager == null) {
			return;
		}
		Collection<String> allTables = null;
		IPersistenceService service = null;
		try {
			allTables = getAllTable();
			service = SwordPersistenceUtils.getPersistenceService();
		} catch (SwordBaseCheckedException e) {
			System.out.println(e.filterStackTrace());
			return;
		}
		for (String table : allTables) {
			try {
				// "rownum < 1" matches no row, so the query only tests that the table can be
				// queried; the handler ignores the result.
				service.queryBySql("query_" + table, "select * from " + table + " where rownum < 1", new String[] { table }, null,
						new ISwordResultHandler<Object>() {
							private static final long serialVersionUID = 1L;

							public Object handleResult(ResultSet rs) throws SQLException {
								return null;
							}

						});
			} catch (SwordBaseCheckedException e) {
				// A failing table is printed and the loop moves on, so one bad table does not stop
				// the rest.
				System.out.println(table);
			}
		}
		SwordPlatformManager.stopPlatform();
		System.out.println("测试完成!");

	}

	/**
	 * A set is used so that a table used by several SQL statements is tested only once.
	 */
	private static Set<String> getAllTable() throws SwordBaseCheckedException {
		Set<String> tables = new HashSet<String>();
		ISwordSQLManager sqlManager = SwordPersistenceUtils.getSQLManager();
		for (SwordSQL sql : sqlManager.getAllSQL()) {
			for (String table : sql.tables) {
				tables.add(table);
			}
		}
		return tables;
	}
}
