/*
 * Shared string keys for the unit-test module: JVM system property names, keys of the recorded
 * session-info map, report template keys, and the element and key names used in the collected
 * test-data XML.
 */
package com.zaldavan.sword.unitTest;

/**
 * <p>Title: 单元测试常量类</p>
 */
public interface ISwordUnitTestConstant {
	/**
	 * 数据文件编码
	 */
	String DATA_CHARSET = "UTF-8";
	
	/**
	 * JVM级属性：测试报告文件名称
	 */
	String SYSTEM_PROPERTY_REPORT_FILE_NAME = "reportFileName";
	
	/**
	 * JVM级属性：设置测试线程数量
	 */
	String SYSTEM_PROPERTY_N_THREAD = "nThread";
	
	/**
	 * JVM级属性：初始化数据SQL文件目录
	 */
	String SYSTEM_DB_INITSQL_DIR = "dbInitSQLDir";
	
	/**
	 * JVM-level property key naming the directory of clean-up SQL files, the counterpart of
	 * SYSTEM_DB_INITSQL_DIR.
	 */
	String SYSTEM_DB_CLEANSQL_DIR = "dbCleanSQLDir";
	
	/**
	 * JVM级属性：报告比较类型
	 */
	String SYSTEM_COMPARE_TYPE = "compareType";
	
	/**
	 * Session属性：用户名
	 */
	String SESSION_USER_ID = "UserID";	
	
	/**
	 * Session属性：单位编号
	 */
	String SESSION_ORG_ID = "OrgID";	
	
	/**
	 * Session属性：SessionInfo内部属性SystemContext
	 */
	String SESSION_SYSTEM_CONTEXT = "SystemContext";
	
	/**
	 * Session属性：SessionInfo内部属性ApplicationContext
	 */
	String SESSION_APPLICATION_CONTEXT = "ApplicationContext";
	
	/**
	 * Session属性：SessionInfo内部属性TmpData
	 */
	String SESSION_TMP_DATA = "TmpData";
	
	/**
	 * Session属性：会话信息
	 */
	String SESSSION_INFO = "SessionInfo";

	/*------------------------测试报告XML节点------------------------*/
	
	String FILE_HEAD = "UnitTest_";

	/**
	 * 测试报告模板文件名称
	 */
	String REPORT_TEMPLATE_FILE = "UnitTestReportTemplate";
	
	/**
	 * Report template keys, grouped with REPORT_TEMPLATE_FILE.
	 */
	String REPORT_TEMPLATE_TITLE = "title";
	
	String REPORT_TEMPLATE_TESTDATA = "testData";
	
	String REPORT_TEMPLATE_TIME = "time";
	
	String REPORT_TEMPLATE_TEST_RESULTS = "testResults";
	
	String REPORT_TEMPLATE_COUNT_ALL = "all";
	
	String REPORT_TEMPLATE_COUNT_PASSED = "passed";
	
	String REPORT_TEMPLATE_COUNT_FAILD = "failed";
	
	String REPORT_TESTCASE_MEMO = "testCaseMemo";
	
	/*------------------------测试数据XML结构------------------------*/
	String TEST_DATA_ROOT_ELEMENT  = "TestJob";
	
	//--测试数据XML结果节点名称----
	String JOB_ELEMENT_NAME = "service";
	
	/**
	 * Key under which SwordUnitTestDataCollector.before stores the called service's name in each
	 * recorded call map.
	 */
	String SERVICE_NAME = "service_name";
	
	/**
	 * Key for the call arguments, stored as an XML string prefixed with "<CUSTOM_XML_FLAG>:" and
	 * set only when there is at least one argument.
	 */
	String SERVICE_INPUT_PARAMETER = "InputParameter";
	
	/**
	 * Key for the service's return value, stored only when the call succeeded with a non-null
	 * value.
	 */
	String SERVICE_RETURN_VALUE = "ReturnValue";
	
	/**
	 * Key for the SwordBaseCheckedException passed to the collector's exception filter.
	 */
	String SERVICE_CACHED_EXCEPTION = "CachedException";
	
	//--测试案例中用于保存数据断言信息的节点名称
	String SERVICE_VALUE_ASSERT = "Assert";
}
