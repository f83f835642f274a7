/*
 * Holds the settings of one configured data source: how to reach it (name, JNDI flag, URL, user,
 * driver), its transaction options, and the C3P0 pool properties under their C3P0 names. It is a
 * plain mutable bean, and every setter stores its value as given with no check or conversion.
 * Fields with an initializer keep that value until a setter overwrites it, while the rest start at
 * Java's 0, false or null.
 */
package com.zaldavan.sword.kernel.base.persistence.database.handler;

/**
 * 数据源描述信息，对应datasource.xml中的一个datasource元素。
 * 本地连接池的各项设置只在配置了对应属性时才被改写，未配置时保持C3P0的缺省值。
 */
public class SwordDataSourceDescriptor {
	/** 数据源名称，JNDI数据源时即JNDI名称 */
	private String dsName;

	/** 是否JNDI数据源 */
	private boolean jndiDs;

	/** JDBC URL */
	private String url;

	/** 用户名 */
	private String user;

	/** 加密后的密码 */
	private String password;

	/** JTA UserTransaction的JNDI名称 */
	private String jtaTransactionUrl;

	/** 是否使用全局事务管理器 */
	private boolean globalTransactionManager;

	/** JDBC驱动类名 */
	private String driverClassName;

	/** 连接池是否自动注册MBean */
	private boolean autoRegisterMBean;

	/**
	 * The pool defaults to at most 15 and at least 3 connections, with 3 opened at start. The
	 * order min ≤ initial ≤ max is not checked here, so a caller can store a minimum of 20 with a
	 * maximum of 15.
	 */
	private int maxPoolSize = 15;

	private int minPoolSize = 3;

	private int initialPoolSize = 3;

	/**
	 * When both statement limits are 0, which is the default, C3P0 does no statement caching.
	 */
	private int maxStatements;

	private int maxStatementsPerConnection;

	/**
	 * Counted in seconds by C3P0; the default 0 means a pooled connection never expires for being
	 * idle.
	 */
	private int maxIdleTime;

	/**
	 * The number of connections fetched in one step when the pool must grow; 3 by default.
	 */
	private int acquireIncrement = 3;

	/**
	 * This works together with the delay below: 30 attempts spaced 1000 ms apart give about 30
	 * seconds of retrying before an acquire fails.
	 */
	private int acquireRetryAttempts = 30;

	private int acquireRetryDelay = 1000;

	private boolean autoCommitOnClose;

	/**
	 * When true, C3P0 treats the pool as broken once the retries above are used up; false keeps
	 * the pool usable for later attempts.
	 */
	private boolean breakAfterAcquireFailure;

	/**
	 * A fully qualified class name; the default is C3P0's own tester class, and any replacement
	 * must be loadable at runtime.
	 */
	private String connectionTesterClassName = "com.mchange.v2.c3p0.impl.DefaultConnectionTester";

	private String factoryClassLocation;

	/**
	 * The interval in seconds between C3P0 tests of idle connections; 0 turns these tests off.
	 */
	private int idleConnectionTestPeriod;

	/**
	 * The number of helper threads C3P0 uses for slow pool work such as acquiring connections; 3
	 * by default.
	 */
	private int numHelperThreads = 3;

	/**
	 * When set, C3P0 uses this user and the password below for connections requested without
	 * credentials.
	 */
	private String overrideDefaultUser;

	private String overrideDefaultPassword;

	/**
	 * The maximum number of seconds before C3P0 applies time-based limits such as maxIdleTime.
	 */
	private int propertyCycle;

	/**
	 * Testing on checkout checks every borrowed connection, at the cost of one test per borrow;
	 * the checkin flag below tests connections on return instead. Both default to false.
	 */
	private boolean testConnectionOnCheckout;

	private boolean testConnectionOnCheckin;

	/**
	 * The table C3P0 creates and queries for connection tests; null leaves the tester's default
	 * check in place.
	 */
	private String automaticTestTable;

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public boolean isJndiDs() {
		return jndiDs;
	}

	public void setJndiDs(boolean jndiDs) {
		this.jndiDs = jndiDs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The accessors spell JTA in capitals, so JavaBeans introspection names this property
	 * JTATransactionUrl, not jtaTransactionUrl, and any configuration keyed by property name must
	 * use that spelling.
	 */
	public String getJTATransactionUrl() {
		return jtaTransactionUrl;
	}

	public void setJTATransactionUrl(String jtaTransactionUrl) {
		this.jtaTransactionUrl = jtaTransactionUrl;
	}

	public boolean isGlobalTransactionManager() {
		return globalTransactionManager;
	}

	public void setGlobalTransactionManager(boolean globalTransactionManager) {
		this.globalTransactionManager = globalTransactionManager;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public boolean isAutoRegisterMBean() {
		return autoRegisterMBean;
	}

	public void setAutoRegisterMBean(boolean autoRegisterMBean) {
		this.autoRegisterMBean = autoRegisterMBean;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public int getInitialPoolSize() {
		return initialPoolSize;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public int getMaxStatements() {
		return maxStatements;
	}

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public int getMaxStatementsPerConnection() {
		return maxStatementsPerConnection;
	}

	public void setMaxStatementsPerConnection(int maxStatementsPerConnection) {
		this.maxStatementsPerConnection = maxStatementsPerConnection;
	}

	public int getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public int getAcquireIncrement() {
		return acquireIncrement;
	}

	public void setAcquireIncrement(int acquireIncrement) {
		this.acquireIncrement = acquireIncrement;
	}

	public int getAcquireRetryAttempts() {
		return acquireRetryAttempts;
	}

	public void setAcquireRetryAttempts(int acquireRetryAttempts) {
		this.acquireRetryAttempts = acquireRetryAttempts;
	}

	public int getAcquireRetryDelay() {
		return acquireRetryDelay;
	}

	public void setAcquireRetryDelay(int acquireRetryDelay) {
		this.acquireRetryDelay = acquireRetryDelay;
	}

	public boolean isAutoCommitOnClose() {
		return autoCommitOnClose;
	}

	public void setAutoCommitOnClose(boolean autoCommitOnClose) {
		this.autoCommitOnClose = autoCommitOnClose;
	}

	public boolean isBreakAfterAcquireFailure() {
		return breakAfterAcquireFailure;
	}

	public void setBreakAfterAcquireFailure(boolean breakAfterAcquireFailure) {
		this.breakAfterAcquireFailure = breakAfterAcquireFailure;
	}

	public String getConnectionTesterClassName() {
		return connectionTesterClassName;
	}

	public void setConnectionTesterClassName(String connectionTesterClassName) {
		this.connectionTesterClassName = connectionTesterClassName;
	}

	public String getFactoryClassLocation() {
		return factoryClassLocation;
	}

	public void setFactoryClassLocation(String factoryClassLocation) {
		this.factoryClassLocation = factoryClassLocation;
	}

	public int getIdleConnectionTestPeriod() {
		return idleConnectionTestPeriod;
	}

	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	}

	public int getNumHelperThreads() {
		return numHelperThreads;
	}

	public void setNumHelperThreads(int numHelperThreads) {
		this.numHelperThreads = numHelperThreads;
	}

	public String getOverrideDefaultUser() {
		return overrideDefaultUser;
	}

	public void setOverrideDefaultUser(String overrideDefaultUser) {
		this.overrideDefaultUser = overrideDefaultUser;
	}

	public String getOverrideDefaultPassword() {
		return overrideDefaultPassword;
	}

	public void setOverrideDefaultPassword(String overrideDefaultPassword) {
		this.overrideDefaultPassword = overrideDefaultPassword;
	}

	public int getPropertyCycle() {
		return propertyCycle;
	}

	public void setPropertyCycle(int propertyCycle) {
		this.propertyCycle = propertyCycle;
	}

	public boolean isTestConnectionOnCheckout() {
		return testConnectionOnCheckout;
	}

	public void setTestConnectionOnCheckout(boolean testConnectionOnCheckout) {
		this.testConnectionOnCheckout = testConnectionOnCheckout;
	}

	public boolean isTestConnectionOnCheckin() {
		return testConnectionOnCheckin;
	}

	public void setTestConnectionOnCheckin(boolean testConnectionOnCheckin) {
		this.testConnectionOnCheckin = testConnectionOnCheckin;
	}

	public String getAutomaticTestTable() {
		return automaticTestTable;
	}

	public void setAutomaticTestTable(String automaticTestTable) {
		this.automaticTestTable = automaticTestTable;
	}
}
