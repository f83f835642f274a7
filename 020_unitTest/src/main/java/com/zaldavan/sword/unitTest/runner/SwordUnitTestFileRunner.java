/*
 * Runs unit test jobs stored as XML files and writes one HTML report per file. main starts the
 * platform, registers the report template, runs the optional init SQL service, runs the tests,
 * runs the optional clean SQL service and stops the platform in a finally block. check validates
 * the job directory and prepares the report directory, getTestData collects matching files
 * recursively, parseTestData reads each file's root element, and saveReport renders the template
 * and writes the result. The init and clean services run semicolon-terminated scripts from
 * directories named by system properties and commit right after.
 */
package com.zaldavan.sword.unitTest.runner;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordTemplateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.dom4j.Element;

/**
 * 单元测试框架
 */
@ServiceContainer
public class SwordUnitTestFileRunner extends AbsSwordUnitTestRunner<File> {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordUnitTestFileRunner.class);

	/**
	 * Root directory searched for job files; check requires it to exist as a directory.
	 */
	private String testJobFileDirStr;

	/**
	 * Optional report directory; null means each report is written beside its job file.
	 */
	private String reportFileDirStr;

	/**
	 * Leaves both directories null; runInitSQL and runCleanSQL use neither, while runTest needs
	 * the two-argument constructor.
	 */
	public SwordUnitTestFileRunner() {

	}

	public SwordUnitTestFileRunner(String testJobFileDir, String reportFileDir) {
		this.testJobFileDirStr = testJobFileDir;
		this.reportFileDirStr = reportFileDir;
	}

	@Override
	boolean check() {

		File f1 = new File(testJobFileDirStr);
		if (!f1.exists()) {
			log.error("目录" + testJobFileDirStr + "不存在");
			return false;
		} else if (!f1.isDirectory()) {
			log.error(testJobFileDirStr + "已存在但不是目录");
			return false;
		}

		// When a report directory is given, it is created together with any missing parents.
		if (reportFileDirStr != null) {
			File f2 = new File(reportFileDirStr);
			if (!f2.exists()) {
				if (!f2.mkdirs()) {
					log.error("创建目录" + reportFileDirStr + "失败，测试停止");
					return false;
				}
			} else if (!f2.isDirectory()) {
				log.error(reportFileDirStr + "已存在但不是目录");
				return false;
			}
		}

		return true;
	}

	@Override
	LinkedList<File> getTestData() throws SwordBaseCheckedException {
		File testJobFileDir = new File(testJobFileDirStr);
		LinkedList<File> testJobFiles = new LinkedList<File>();

		log.info("开始搜索" + testJobFileDir + "下的单元测试任务文件......");
		searchTestJobFile(testJobFileDir, testJobFiles);

		return testJobFiles;
	}

	/**
	 * 搜索文件名开头为UnitTest_，扩展名为xml的测试任务文件
	 * 
	 * @param dir
	 * @param testJobFiles
	 */
	private void searchTestJobFile(File dir, final LinkedList<File> testJobFiles) {
		File[] files = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File dirOrFile) {
				// Directories are always accepted so the recursion below can descend into them.
				if (dirOrFile.isDirectory()) {
					return true;
				}

				try {
					if (dirOrFile.isFile() && dirOrFile.canRead()) {
						// The canonical name is tested. Example: UnitTest_login.XML matches
						// because only the extension check is lowercased, but unittest_login.xml
						// does not, since the prefix check is case-sensitive.
						String file = dirOrFile.getCanonicalFile().getName();
						if (file.startsWith("UnitTest_") && file.toLowerCase().endsWith(".xml")) {
							return true;
						}
					}
				} catch (IOException ex) {
					log.error("获取目录名称时发生错误", ex);
				}
				return false;
			}
		});

		// Matching files from a subdirectory are appended when the walk reaches it, depth first,
		// into the one shared list.
		for (File f : files) {
			if (f.isFile()) {
				testJobFiles.addLast(f);
				log.info("发现单元测试任务文件:" + f);
			} else if (f.isDirectory()) {
				searchTestJobFile(f, testJobFiles);
			}
		}
	}

	@Override
	Element parseTestData(File testDataFile) throws SwordBaseCheckedException {
		return SwordUnitTestDataParser.getRootElement(testDataFile);
	}

	/**
	 * 输出运行报告
	 * 
	 * @param title
	 * @param testJobFile
	 * @param testResults
	 * @param passed
	 * @param failed
	 */
	@Override
	void saveReport(String title, File testJobFile, List<SwordUnitTestRunResult> testResults, int passed, int failed) {

		// The same timestamp string goes into the report file name and the report's time field.
		String now = SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 13);
		String testJobFileName = testJobFile.getName();
		String reportFile = reportFileDirStr;

		Map<String, Object> attribute = new HashMap<String, Object>();
		String html = null;

		if (reportFileDirStr == null) {
			try {
				reportFile = testJobFile.getParentFile().getCanonicalPath() + File.separator;
			} catch (IOException ex) {
				log.error("保存失败，获取测试任务文件目录时发生错误", ex);
				return;
			}
		} else if (!reportFile.endsWith(File.separator) && !reportFile.endsWith("/")) {
			reportFile += File.separator;
		}

		// With the reportFileName system property set, every job whose report goes to the same
		// directory gets the same path.
		if (System.getProperty("reportFileName") != null) {
			reportFile += System.getProperty("reportFileName");
		} else {
			// The filter guarantees a four-character ".xml" ending, so UnitTest_login.xml becomes
			// UnitTest_login_<now>.html.
			reportFile += testJobFileName.substring(0, testJobFileName.length() - 4) + "_" + now + ".html";
		}

		attribute.put("title", title + "单元测试报告");
		attribute.put("testData", testJobFileName);
		attribute.put("time", now);
		attribute.put("testResults", testResults);
		attribute.put("all", passed + failed);
		attribute.put("passed", passed);
		attribute.put("failed", failed);

		try {
			html = SwordTemplateUtils.generateString("UnitTestReportTemplate", "UnitTestReportTemplate", attribute);
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
			return;
		}

		try {
			SwordFileUtils.writeToFile(html.getBytes("UTF-8"), reportFile);
		} catch (UnsupportedEncodingException ex) {
			log.error("保存测试报告文件" + reportFile + "失败", ex);
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		}

		log.info("成功生成报文:" + reportFile);
	}

	/**
	 * 启动入口
	 * 
	 * @param args 第一个参数是测试任务文件目录，第二个参数是测试报告文件目录
	 */
	public static void main(String[] args) throws SwordBaseCheckedException {

		// With no arguments, only the usage text is logged and nothing starts. The dbInitSQLDir,
		// dbCleanSQLDir and reportFileName options are read by runInitSQL, runCleanSQL and
		// saveReport.
		if (args.length < 1) {
			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("参数格式不正确:");
			errorMsg.append("java ");
			errorMsg.append("[-D").append("nThread").append("=<单元测试并行度>] ");
			errorMsg.append("[-D").append("dbInitSQLDir").append("=<数据初始化脚本目录>] ");
			errorMsg.append("[-D").append("dbCleanSQLDir").append("=<数据清理脚本目录>] ");
			errorMsg.append("[-D").append("reportFileName").append("=<测试结果报告文件名>] ");
			errorMsg.append("[-D").append("compareType").append("=<对象比较方式>] ");
			errorMsg.append(SwordUnitTestFileRunner.class.getName() + "  <测试任务文件目录>  [测试报告目录]");
			log.error(errorMsg.toString());
			return;
		}

		try {
			// The platform must be running before the template is registered and the services are
			// called. If runTest throws, the clean service is skipped, but the platform is still
			// stopped.
			SwordPlatformManager.startPlatform();
			SwordTemplateUtils.addTemplateGroup("UnitTestReportTemplate", SwordUnitTestFileRunner.class,
					new String[]{"UnitTestReportTemplate"}, "UTF-8");

			SwordUnitTestFileRunner tester = new SwordUnitTestFileRunner(args[0], args.length > 1 ? args[1] : null);

			// The SQL scripts are invoked by their service names, matching the @Service
			// annotations below, with init running before the tests and clean after them.
			SwordServiceUtils.callLocalService("SwordUnitTestFileRunner_runInitSQL");
			tester.runTest();
			SwordServiceUtils.callLocalService("SwordUnitTestFileRunner_runCleanSQL");
		} finally {
			SwordPlatformManager.stopPlatform();
		}
	}

	@Service(serviceName = "SwordUnitTestFileRunner_runInitSQL")
	public void runInitSQL() throws SwordBaseCheckedException {
		if (System.getProperty("dbInitSQLDir") == null) {
			return;
		}

		// Example: UnitTest-InitSQL-users.sql matches in any letter case. Matching uses find, so
		// the pattern may also sit inside a longer name.
		Pattern p = Pattern.compile("[uU][nN][iI][tT][tT][eE][sS][tT]-[iI][nN][iI][tT][sS][qQ][lL]-.+\\.[sS][qQ][lL]");

		for (String file : SwordFileUtils.listFiles(System.getProperty("dbInitSQLDir"))) {
			// 获得数据初始化脚本

			if (!p.matcher(new File(file).getName()).find()) {
				continue;
			}

			log.info("开始执行单元测试数据库初始化脚本文件:" + file);
			runDBScriptFile(file, "SwordUnitTest_InitSQL");
		}
	}

	@Service(serviceName = "SwordUnitTestFileRunner_runCleanSQL")
	public void runCleanSQL() throws SwordBaseCheckedException {

		if (System.getProperty("dbCleanSQLDir") == null) {
			return;
		}

		// The same naming rule as the init scripts applies, with CleanSQL in place of InitSQL.
		Pattern p = Pattern.compile("[uU][nN][iI][tT][tT][eE][sS][tT]-[cC][lL][eE][aA][nN][sS][qQ][lL]-.+\\.[sS][qQ][lL]");

		for (String file : SwordFileUtils.listFiles(System.getProperty("dbCleanSQLDir"))) {
			// 获得数据清理脚本

			if (!p.matcher(new File(file).getName()).find()) {
				continue;
			}

			log.info("开始执行单元测试数据库清理脚本文件:" + file);
			runDBScriptFile(file, "SwordUnitTest_cleanSQL");
		}

	}

	/**
	 * 执行数据库脚本，语句以分号结尾
	 * 
	 * @param file
	 * @param sqlKey
	 */
	private void runDBScriptFile(String file, String sqlKey) {
		LinkedList<SwordSQL> sqls = new LinkedList<SwordSQL>();
		BufferedReader reader = null;
		StringBuilder sqlStr = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A fresh builder is started after each completed statement, and blank lines are
				// skipped without ending a statement.
				if (sqlStr == null) {
					sqlStr = new StringBuilder(1024 * 10);
				}
				if (line.equals("")) {
					continue;
				}
				// The trimmed lines of one statement are joined by single spaces.
				if (sqlStr.length() > 0) {
					sqlStr.append(" ");
				}
				sqlStr.append(line);

				// Example: the lines "insert into t" and "values (1);" give the statement "insert
				// into t values (1)". Text after the last semicolon never forms a statement.
				if (line.endsWith(";")) {
					sqlStr.setLength(sqlStr.length() - 1);
					// Every statement uses sqlKey both as its key and as its single-element name
					// array.
					sqls.add(new SwordSQL(sqlKey, sqlStr.toString(), new String[]{sqlKey}, -1));
					sqlStr = null;
				}
			}

			// All statements of one file go in a single batch, and a file with no complete
			// statement executes nothing.
			if (!sqls.isEmpty()) {
				SwordPersistenceUtils.getPersistenceService().executeBatchBySQLs(sqls, null);
				// 平台启动后直接调用的服务没有TP监控器提交事务，脚本执行后即提交，测试任务才能看到数据
				SwordPersistenceUtils.getPersistenceService().commit();
			}
		} catch (SwordBaseCheckedException ex) {
			log.error(ex);
		} catch (IOException e) {
			// The I/O error is wrapped with the original stack trace and only logged, so the
			// calling loop goes on with the next script.
			SwordBaseCheckedException ex = new SwordBaseCheckedException("读取数据库脚本文件" + file + "时发生错误:" + e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			log.error(ex);
		}

	}

}
