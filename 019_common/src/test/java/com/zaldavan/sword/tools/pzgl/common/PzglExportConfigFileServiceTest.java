/*
 * Runs the export entry point against the sample data into a temporary directory, then checks the
 * generated properties and XML files. The first test exports twice: once with two sources, where
 * the b1 row wins over trunk for the same key, and once with trunk alone and "1" in place of
 * "ALL". The second test starts the platform and calls the service getIcsConfigSqlFile. The
 * @AfterAll hook stops that platform.
 */
package com.zaldavan.sword.tools.pzgl.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exports the sample pzgl rows (src/main/resources/pzgl-h2.sql, H2 in Oracle mode) per group into exception-*.properties and sql-*.xml. */
class PzglExportConfigFileServiceTest {

	/**
	 * Runs once after all tests and stops the platform that the service test starts, so it does
	 * not outlive the class.
	 */
	@AfterAll
	static void stop() {
		SwordPlatformManager.stopPlatform();
	}

	@Test
	void exportsEachGroupsNewestValidConfigsWithTheBranchOverTheMainLine(@TempDir Path dir) throws Exception {
		// Arguments are the output directory, "b1", "trunk" and "ALL". The assertions below show
		// that b1 content takes precedence over trunk content for the same key.
		PzglExportConfigFileService.main(new String[] { dir.toString(), "b1", "trunk", "ALL" });
		Properties exceptions = new Properties();
		try (Reader r = Files.newBufferedReader(dir.resolve("exception-sword-demo.properties"))) {
			exceptions.load(r);
		}
		assertEquals("用户$p0$不存在", exceptions.get("1000010001"));
		assertEquals("订单金额必须大于0: $p0$", exceptions.get("1000010002"));
		assertEquals(2, exceptions.size());
		assertTrue(Files.readString(dir.resolve("exception-sword-demo.properties")).startsWith("1000010001=\\u7528\\u6237$p0$"));
		// The whole file is compared, so it must hold exactly one entry, ending in CRLF.
		assertEquals("2000020001=\\u62a5\\u8868\\u5c1a\\u672a\\u751f\\u6210\r\n", Files.readString(dir.resolve("exception-tax-report.properties")));

		String sql = Files.readString(dir.resolve("sql-sword-demo.xml"));
		// The XML escapes > as &gt; inside the sql attribute. The b1 version uses >=, while the
		// trunk-only export below gives >.
		assertTrue(sql.contains("<sql key=\"demo_countOrders\" sql=\"select count(*) from T_ORDER where AMOUNT &gt;= ?\" tables=\"T_ORDER\" />"), sql);
		// This statement must follow an "<!-- Update -->" comment line, separated by CRLF.
		assertTrue(sql.contains("<!-- Update -->\r\n<sql key=\"demo_queryUser\" sql=\"select USER_ID, USER_NAME from T_USER where USER_ID = ?\""), sql);
		// demo_deleteUser must be absent, so not every row of a group is exported.
		assertFalse(sql.contains("demo_deleteUser"), sql);
		assertTrue(Files.readString(dir.resolve("sql-tax-report.xml")).contains("where REPORT_DATE &lt; ?"));

		Path trunk = Files.createDirectory(dir.resolve("trunk"));
		// Exports with trunk alone, an empty second source and "1". After this run the tax-report
		// file is absent.
		PzglExportConfigFileService.main(new String[] { trunk.toString(), "trunk", "", "1" });
		assertTrue(Files.readString(trunk.resolve("sql-sword-demo.xml")).contains("where AMOUNT &gt; ?\""));
		assertFalse(Files.exists(trunk.resolve("sql-tax-report.xml")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void givesTheRequestedVersionOfAStatementForIcs() throws Exception {
		// callService needs a running platform, and @AfterAll stops it again.
		SwordPlatformManager.startPlatform();
		// The request list holds one key/version pair (demo_queryUser, version "1"), plus the
		// source "trunk". The result maps each key to an entry holding its statement under "sql".
		Map<String, Map<String, Object>> sqls = (Map<String, Map<String, Object>>) SwordServiceUtils.callService("getIcsConfigSqlFile",
				new Object[] { List.of(Map.of("key", "demo_queryUser", "version", "1")), "trunk" });
		assertEquals("select * from T_USER where USER_ID = ?", sqls.get("demo_queryUser").get("sql"));
		// demo_countOrders was not requested yet is present, so the result holds more than the
		// requested keys.
		assertEquals("select count(*) from T_ORDER where AMOUNT > ?", sqls.get("demo_countOrders").get("sql"));
	}
}
