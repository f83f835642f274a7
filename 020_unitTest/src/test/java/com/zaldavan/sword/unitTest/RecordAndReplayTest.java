package com.zaldavan.sword.unitTest;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.unitTest.runner.SwordUnitTestFileRunner;
import com.zaldavan.sword.unitTest.sample.DemoServiceCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Records the service calls of a SwordTestCase (DemoServiceCase) with the data collector in develop mode, then replays the
 * job file with SwordUnitTestFileRunner in test mode, with the init and clean SQL of unittest-sql: a passing report, and a
 * failing one when the init SQL of unittest-sql-changed gives the service other data. Each step runs in a JVM of its own
 * (the platform starts once per JVM), with its sword.xml (src/test/resources/record or runner) first on the class path.
 */
class RecordAndReplayTest {

	/**
	 * The tests need a MariaDB server with a test schema on the local host.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

	@Test
	void aRecordedCallReplaysToAPassingReportAndAChangedResultFails(@TempDir Path dir) throws Exception {
		// This creates UNITTEST_DEMO.
		sql(resource("/unittest-demo.sql"));
		// This loads the rows that the recorded calls read.
		sql(resource("/unittest-sql/UnitTest-InitSQL-demo.sql"));
		Path jobs = dir.resolve("jobs");
		// The record config runs the platform in develop mode, so the data collector writes the
		// job file.
		String recorded = run("record", List.of("-Dunit_datafile_dir=" + jobs, "-DunitTestTitle=Demo"), "org.junit.runner.JUnitCore",
				DemoServiceCase.class.getName());
		assertTrue(recorded.contains("OK (1 test)"), recorded);
		// The recording produces exactly one job file.
		List<Path> files = list(jobs, ".xml");
		assertEquals(1, files.size(), recorded);
		// The file name starts with UnitTest_, followed by the name of the first service called.
		assertTrue(files.get(0).getFileName().toString().startsWith("UnitTest_unitTestDemo_queryName_"));
		String job = Files.readString(files.get(0));
		assertTrue(job.contains("<TestJob version=\"1.0\" title=\"Demo\">"), job);
		assertTrue(job.contains("Zhang San") && job.contains("UT-DEMO-01"), job);
		// The rows are emptied, so during replay the data comes only from the init SQL.
		sql("delete from UNITTEST_DEMO");
		// a hand-written job whose JavaScript assertion wants a name starting with "Li "
		Files.copy(RecordAndReplayTest.class.getResourceAsStream("/assert-job/UnitTest_assertName.xml"), jobs.resolve("UnitTest_assertName.xml"));

		// Reports are sorted by file name, so the Assert report comes before the Demo one.
		List<String> reports = replay(jobs, dir.resolve("report"), "unittest-sql");
		assertTrue(reports.get(0).contains("<title>Assert单元测试报告</title>"), reports.get(0));
		assertTrue(reports.get(0).contains("测试案例: 1，通过: 0，失败: 1"), reports.get(0));
		assertTrue(reports.get(0).contains("name Zhang San does not start with Li"), reports.get(0));
		assertTrue(reports.get(1).contains("<title>Demo单元测试报告</title>"), reports.get(1));
		// The three recorded calls of DemoServiceCase are three cases.
		assertTrue(reports.get(1).contains("测试案例: 3，通过: 3，失败: 0"), reports.get(1));
		// The table is empty afterwards, which shows the clean SQL ran after the replay.
		assertEquals(0, count(), "the clean SQL ran");

		List<String> changed = replay(jobs, dir.resolve("changed"), "unittest-sql-changed");
		// The changed init SQL gives the name "Li Si", so the JavaScript assertion now passes.
		assertTrue(changed.get(0).contains("测试案例: 1，通过: 1，失败: 0"), changed.get(0));
		// With "Li Si", only the recorded queryName call fails.
		assertTrue(changed.get(1).contains("测试案例: 3，通过: 2，失败: 1"), changed.get(1));
		assertTrue(changed.get(1).contains("<td>unitTestDemo_queryName</td><td>失败</td>"), changed.get(1));
		assertTrue(changed.get(1).contains("要求返回结果Zhang San，但实际测试服务返回结果是Li Si"), changed.get(1));
	}

	@Test
	void aRelativeJobDirectoryIsSearched(@TempDir Path dir) throws Exception {
		sql(resource("/unittest-demo.sql"));
		// A relative folder under target is used, and REPLACE_EXISTING lets a second run overwrite
		// the copy left by the first.
		Path jobs = Files.createDirectories(Path.of("target/relative-jobs"));
		Files.copy(RecordAndReplayTest.class.getResourceAsStream("/assert-job/UnitTest_assertName.xml"), jobs.resolve("UnitTest_assertName.xml"),
				StandardCopyOption.REPLACE_EXISTING);
		// The SQL folders are passed as absolute paths, so only the job folder is relative.
		String sqlPath = new File("target/test-classes/unittest-sql").getAbsolutePath();
		String out = run("runner", List.of("-DdbInitSQLDir=" + sqlPath, "-DdbCleanSQLDir=" + sqlPath), SwordUnitTestFileRunner.class.getName(),
				jobs.toString(), dir.toString());
		// The single job file gives one report.
		assertEquals(1, list(dir, ".html").size(), out);
	}

	/** Replays the job files of jobs with the init and clean SQL of the given test resource folder; returns the reports by name. */
	static List<String> replay(Path jobs, Path reports, String sqlDir) throws Exception {
		String sqlPath = new File("target/test-classes/" + sqlDir).getAbsolutePath();
		String out = run("runner", List.of("-DdbInitSQLDir=" + sqlPath, "-DdbCleanSQLDir=" + sqlPath), SwordUnitTestFileRunner.class.getName(),
				jobs.toString(), reports.toString());
		List<String> html = new ArrayList<String>();
		for (Path file : list(reports, ".html")) {
			html.add(Files.readString(file));
		}
		// Two job files are expected, so exactly two reports.
		assertEquals(2, html.size(), out);
		return html;
	}

	/** Runs mainClass in a JVM of its own with src/test/resources/configDir first on the class path; returns its output. */
	static String run(String configDir, List<String> properties, String mainClass, String... args) throws Exception {
		// The child runs with the java of the test JVM. UTF-8 file encoding makes its output match
		// the decoding below.
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=UTF-8"));
		command.addAll(properties);
		// The config folder comes first, so its sword.xml is found before any other on the class
		// path.
		command.addAll(List.of("-classpath", new File("src/test/resources/" + configDir).getAbsolutePath() + File.pathSeparator
				+ System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Closing standard input gives a child that reads it an immediate end of input.
		process.getOutputStream().close();
		StringBuilder out = new StringBuilder();
		// Output is drained on its own thread so the child never blocks on a full pipe.
		Thread reader = new Thread(() -> {
			try {
				out.append(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		});
		reader.start();
		// The child gets at most 60 s. destroy ends a child that hung, and the reader then sees
		// end of stream and join returns.
		boolean exited = process.waitFor(60, TimeUnit.SECONDS);
		process.destroy();
		reader.join();
		// The assertion comes after reading, so a timeout failure shows the output.
		assertTrue(exited, out.toString());
		return out.toString();
	}

	static List<Path> list(Path dir, String suffix) throws Exception {
		try (Stream<Path> files = Files.list(dir)) {
			// Sorting gives a stable order by file name.
			return files.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
		}
	}

	static String resource(String name) throws Exception {
		return new String(RecordAndReplayTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	static void sql(String script) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			// Comment lines are removed first so a ';' inside them does not split a statement. A
			// ';' inside a string literal would still split it.
			for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
		}
	}

	static int count() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from UNITTEST_DEMO")) {
			// count(*) always returns exactly one row.
			rs.next();
			return rs.getInt(1);
		}
	}
}
