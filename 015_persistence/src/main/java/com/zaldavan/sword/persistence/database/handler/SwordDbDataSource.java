package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IProtocolConf;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDataSource;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDbConnection;
import com.zaldavan.sword.kernel.base.persistence.database.handler.SwordDataSourceDescriptor;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordTransactionManager;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.SecurityUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.persistence.database.transaction.SwordBeanTransactionManager;
import com.zaldavan.sword.persistence.database.transaction.SwordContainerTransactionManager;
import com.zaldavan.sword.persistence.database.transaction.SwordLocalTransactionManager;
import com.zaldavan.sword.persistence.database.transaction.SwordTransactionManager;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>
 * 数据源包装类, 用于在原有数据源基础上进行功能扩展
 * </p>
 */
public class SwordDbDataSource implements ISwordDataSource {

  /**
   * <p>
   * 日志
   * </p>
   */
  private static final SwordLogUtils log = SwordLogUtils
      .getLogger(SwordDbDataSource.class);

  /**
   * <p>
   * 原有数据源的数据库原信息
   * </p>
   */
  private SwordDBMetaInfo meta;

  /**
   * <p>
   * 数据源配置
   * </p>
   */
  private SwordDataSourceDescriptor dsDescriptor;

  /**
   * <p>
   * 原数据源
   * </p>
   */
  private DataSource ds;

  /**
   * <p>
   * 构造方法
   * </p>
   * @param dsDescriptor 数据库描述信息
   */
  public SwordDbDataSource(SwordDataSourceDescriptor dsDescriptor)
      throws SwordBaseCheckedException {
    this.dsDescriptor = dsDescriptor;
    initDs();
  }

  /**
   * <p>
   * 初始化数据库连接池
   * </p>
   */
  private void initDs() throws SwordBaseCheckedException {
    String dsName = dsDescriptor.getDsName();

    // 针对数据源是JNDI配置执行JNDI查询
    if (dsDescriptor.isJndiDs()) {
      generateJNDIDataSource(dsName);
    }
    else {
      generateC3P0DataSource(dsName);
    }

    Connection conn = null;

    try {
      // Opening one connection at startup checks the pool or JNDI source right away; a bad URL,
      // driver or password fails the constructor instead of the first request.
      conn = ds.getConnection();
      DatabaseMetaData dbMeta = conn.getMetaData();
      int dbType = getDbType(dbMeta);
      String dbName = getDbName(dbMeta);
      meta = new SwordDBMetaInfo(dbType, dbName);
      // The probe connection is closed only on success; if reading the metadata throws, it stays
      // open.
      conn.close();
    }
    catch (SQLException ex) {
      throw new SwordBaseCheckedException("获取数据源"
          + dsDescriptor.getDsName() + "的相关数据信息时发生错误", ex);
    }
  }

  /**
   * <p>
   * 产生JNDI数据对象
   * </p>
   * @param dsName 数据源名称
   */
  private void generateJNDIDataSource(String dsName)
      throws SwordBaseCheckedException {
    try {
      // The JNDI name is the data source name itself, so a JNDI descriptor's name must be the full
      // lookup name.
      ds = (DataSource) new InitialContext().lookup(dsName);
    }
    catch (NamingException ex) {
      throw new SwordBaseCheckedException("通过JNDI查找数据源对象" + dsName + "时发生错误", ex);
    }
  }

  /**
   * <p>
   * 产生C3P0连接池对象
   * </p>
   * @param dsName 数据源名称
   */
  private void generateC3P0DataSource(String dsName)
      throws SwordBaseCheckedException {
    // 数据源配置非JNDI，将数据源配置转化为C3P0的配置属性
    ComboPooledDataSource c3p0Ds = new ComboPooledDataSource(dsDescriptor
        .isAutoRegisterMBean());
    // Every pool setting below is copied from the descriptor without checking, so its values must
    // already make sense to C3P0, for example a min pool size of at most the max pool size.
    c3p0Ds.setDataSourceName(dsName);

    try {
      c3p0Ds.setDriverClass(dsDescriptor.getDriverClassName());
    }
    catch (PropertyVetoException ex) {
      throw new SwordBaseCheckedException("初始化连接池"
          + dsDescriptor.getDsName() + "的驱动程序时发生错误", ex);
    }

    c3p0Ds.setJdbcUrl(dsDescriptor.getUrl());
    c3p0Ds.setUser(dsDescriptor.getUser());
    // TODO 密钥需单独提出来
    c3p0Ds.setPassword(SecurityUtils.decryptByPassword("<PASSWORD_KEY_PLACEHOLDER>",
        dsDescriptor.getPassword()));
    c3p0Ds.setMaxPoolSize(dsDescriptor.getMaxPoolSize());
    c3p0Ds.setMinPoolSize(dsDescriptor.getMinPoolSize());
    c3p0Ds.setInitialPoolSize(dsDescriptor.getInitialPoolSize());
    c3p0Ds.setMaxStatements(dsDescriptor.getMaxStatements());
    c3p0Ds.setMaxStatementsPerConnection(dsDescriptor
        .getMaxStatementsPerConnection());
    c3p0Ds.setMaxIdleTime(dsDescriptor.getMaxIdleTime());
    c3p0Ds.setIdleConnectionTestPeriod(dsDescriptor
        .getIdleConnectionTestPeriod());
    c3p0Ds.setNumHelperThreads(dsDescriptor.getNumHelperThreads());
    c3p0Ds.setOverrideDefaultUser(dsDescriptor.getOverrideDefaultUser());
    c3p0Ds.setOverrideDefaultPassword(dsDescriptor
        .getOverrideDefaultPassword());
    c3p0Ds.setPropertyCycle(dsDescriptor.getPropertyCycle());
    c3p0Ds.setTestConnectionOnCheckout(dsDescriptor
        .isTestConnectionOnCheckout());
    c3p0Ds.setTestConnectionOnCheckin(dsDescriptor.isTestConnectionOnCheckin());
    c3p0Ds.setAcquireIncrement(dsDescriptor.getAcquireIncrement());
    c3p0Ds.setAutomaticTestTable(dsDescriptor.getAutomaticTestTable());

    // ds is set only after all properties are applied, so a failed driver load leaves ds unset and
    // the constructor throws.
    this.ds = c3p0Ds;
  }

  /**
   * <p>
   * 获取连接
   * </p>
   * <p>
   * 获得连接分两步：<br>
   * 1. 获得连接事务管理器 <br>
   * 2. 获得连接
   * </p>
   * @return 数据库连接
   * @throws SQLException
   */
  @Override
  public Connection getConnection() throws SQLException {
    // 主事务管理器未启动
    if (SwordServerContext.getSession().getTransactionManager() == null) {
      log.error("主事务管理器未启动，请检查服务调用方法是否正确");
    }

    // 获取和创建事务管理器需同步进行：以当前事务管理器为锁，事务管理器未启动时以当前会话为锁
    synchronized (SwordServerContext.getSession().getTransactionManager() == null ? SwordServerContext
        .getSession()
        : SwordServerContext.getSession().getTransactionManager()) {
      ISwordDbConnection connection = getCacheedConnection();

      // A closed cached connection counts as missing, so a new manager and connection are built
      // for this data source.
      if (connection == null || connection.isClosed()) // 缓存中当前数据源未注册连接
      {
        // 获得连接事务管理器
        ISwordDbTransactionManager transactionManager = generateTransactionManager();

        // A new manager can already hold a connection, for example a bean manager built from an
        // existing JTA manager. In that case no physical connection is opened, and the manager's
        // connection is returned.
        if (transactionManager.getConnection() == null) {
          connection = new SwordDbConnection(this, ds.getConnection());
          transactionManager.setConnection(connection);
        }
        else {
          connection = transactionManager.getConnection();
        }
        // 启动本当前事务
        transactionManager.begin();
      }
      return connection;
    }
  }

  public Connection getConnection(String username, String password)
      throws SQLException {
    // 主事务管理器未启动
    if (SwordServerContext.getSession().getTransactionManager() == null) {
      // Unlike the no-argument overload, this one refuses to run without a main transaction
      // manager instead of only logging.
      throw new SQLException("主事务管理器未启动，请检查服务调用方法是否正确");
    }

    synchronized (SwordServerContext.getSession().getTransactionManager()) {
      ISwordDbConnection connection = getCacheedConnection();

      if (connection == null || connection.isClosed()) // 缓存中当前数据源未注册连接
      {
        // 获得连接事务管理器
        ISwordDbTransactionManager transactionManager = generateTransactionManager();

        if (transactionManager.getConnection() == null) {
          connection = new SwordDbConnection(this, ds.getConnection(username,
              password));
          transactionManager.setConnection(connection);
        }
        else {
          connection = transactionManager.getConnection();
        }
        // 启动当前事务
        transactionManager.begin();
      }
      return connection;
    }
  }

  /**
   * <p>
   * 从缓存中获取数据源可用连接
   * </p>
   * @return 缓存中的数据库连接
   */
  private ISwordDbConnection getCacheedConnection() {
    ISwordDbConnection connection = null;
    // For a global JNDI data source, the JTA transaction URL, when set, takes the place of the data
    // source name as the cache key. Data sources that share a URL share one cached manager and
    // connection.
    String indexName = dsDescriptor.isJndiDs() && dsDescriptor.isGlobalTransactionManager()
        && dsDescriptor.getJTATransactionUrl() != null ? dsDescriptor
        .getJTATransactionUrl() : dsDescriptor.getDsName();
    ISwordTransactionManager manager = SwordServerContext.getSession()
        .getTransactionManager();

    if (manager != null) {
      ISwordDbTransactionManager transactionManager = manager
          .getJTATransactionManager(indexName);

      if (transactionManager == null) {
        return null;
      }

      connection = transactionManager.getConnection();
    }

    return connection;
  }

  /**
   * <p>
   * 产生数据库连接对象事务管理器，并将其放入事务管理器缓存中
   * </p>
   * @return 数据库连接事务管理器
   * @throws SQLException
   */
  private ISwordDbTransactionManager generateTransactionManager()
      throws SQLException {
    ISwordDbTransactionManager transactionManager = null;
    IProtocolConf.ProtocolType protocolType = SwordServerContext.getSession()
        .getProtocolType();
    // 事务管理器索引名
    String indexName = null;

    // 如果数据源是JNDI数据，但是没有全局管理器；或者不是JNDI数据；或者没有通讯协议类型，都使用本地管理器，否则执行其它事务管理器
    if ((dsDescriptor.isJndiDs() && !dsDescriptor.isGlobalTransactionManager())
        || !dsDescriptor.isJndiDs() || protocolType == null) {
      indexName = dsDescriptor.getDsName();
      transactionManager = new SwordLocalTransactionManager(indexName);
    }
    else if (IProtocolConf.ProtocolType.LOCAL.equals(protocolType)
        || IProtocolConf.ProtocolType.EJB_BEAN.equals(protocolType)
        || IProtocolConf.ProtocolType.JMS_BEAN.equals(protocolType)) {
      // When the session has no transaction manager yet, it is created here, as at the end of this
      // method, before it is asked for a shared manager.
      ISwordTransactionManager manager = SwordServerContext.getSession()
          .getTransactionManager();
      if (manager == null) {
        manager = new SwordTransactionManager();
        SwordServerContext.getSession().setTransactionManager(manager);
      }
      indexName = dsDescriptor.getJTATransactionUrl();

      // 优先使用指定的全局事务索引名，未指定时以数据源名称为索引名
      if (indexName != null) {
        // The assignment inside the condition only tests whether a manager exists; either branch
        // then replaces it with a new bean manager.
        if ((transactionManager = manager.getJTATransactionManager(indexName)) == null) {
          transactionManager = new SwordBeanTransactionManager(indexName,
              dsDescriptor.getJTATransactionUrl());
        }
        else {
          transactionManager = new SwordBeanTransactionManager(indexName,
              manager.getJTATransactionManager(indexName));
        }
      }
      else {
        indexName = dsDescriptor.getDsName();
        transactionManager = new SwordBeanTransactionManager(indexName,
            manager.getJTATransactionManager(null));
      }
      // Bean managers are begun here, and getConnection calls begin again on the returned manager,
      // so begin runs twice in this path.
      transactionManager.begin();
    }
    else if (IProtocolConf.ProtocolType.EJB_CONTAINER.equals(protocolType)) {
      indexName = dsDescriptor.getDsName();
      transactionManager = new SwordContainerTransactionManager(null);
    }
    else {
      throw new SQLException("不支持的事务管理类型" + protocolType);
    }
    // The session manager is created lazily, so the first data source touched in a session
    // installs it.
    if (SwordServerContext.getSession().getTransactionManager() == null) {
      SwordServerContext.getSession().setTransactionManager(
          new SwordTransactionManager());
    }

    // Registration uses the same indexName that was chosen above, which getCacheedConnection later
    // looks up. A different key here would make every call create a new connection.
    SwordServerContext.getSession().getTransactionManager()
        .addTransactionManager(indexName, transactionManager);
    return transactionManager;
  }

  public PrintWriter getLogWriter() throws SQLException {
    return ds.getLogWriter();
  }

  public void setLogWriter(PrintWriter out) throws SQLException {
    ds.setLogWriter(out);
  }

  public void setLoginTimeout(int seconds) throws SQLException {
    ds.setLoginTimeout(seconds);
  }

  public int getLoginTimeout() throws SQLException {
    return ds.getLoginTimeout();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    return ds.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return ds.isWrapperFor(iface);
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    return ds.getParentLogger();
  }

  /**
   * <p>
   * 获取数据库配置信息
   * </p>
   * @return 数据库配置信息
   */
  @Override
  public SwordDataSourceDescriptor getDataSourceDescriptor() {
    return dsDescriptor;
  }

  public DataSource getDataSource() {
    return ds;
  }

  /**
   * <p>
   * 获取数据库元信息
   * </p>
   * @return 数据库元信息
   */
  @Override
  public SwordDBMetaInfo getDatabaseMetaInfo() {
    return meta;
  }

  /**
   * <p>
   * 获得数据库类型
   * </p>
   * @param dmd 数据库元信息对象
   * @return 1为ORACLE(含H2)，3为MariaDB/MySQL，2为名称含SQL的其它数据库，无法识别时为-1
   * @throws SQLException
   */
  private int getDbType(DatabaseMetaData dmd) throws SQLException {
    String dpn = dmd.getDatabaseProductName();

    // Oracle is checked first, because a name that contains both ORACLE and SQL must map to 1. The
    // match ignores case: "Microsoft SQL Server" gives 2, and "PostgreSQL" also gives 2.
    // H2 (run in Oracle mode) stands in for Oracle and takes the Oracle adapter; MariaDB and MySQL
    // are checked before SQL, because their names would otherwise give 2.
    if (dpn.toUpperCase().indexOf("ORACLE") != -1 || "H2".equalsIgnoreCase(dpn)) {
      return 1;
    }
    else if (dpn.toUpperCase().indexOf("MARIADB") != -1 || dpn.toUpperCase().indexOf("MYSQL") != -1) {
      return 3;
    }
    else if (dpn.toUpperCase().indexOf("SQL") != -1) {
      return 2;
    }

    return -1;
  }

  /**
   * <p>
   * 获得数据库名称
   * </p>
   * @param dmd 数据库元信息对象
   * @return ORACLE、MYSQL或SQL，无法识别时为null
   * @throws SQLException
   */
  private String getDbName(DatabaseMetaData dmd) throws SQLException {
    String dbname = null;
    String dpn = dmd.getDatabaseProductName();

    // These branches must stay the same as in getDbType, so that the type code and the name agree:
    // 1 goes with ORACLE, 3 with MYSQL, 2 with SQL, and -1 with null.
    if (dpn.toUpperCase().indexOf("ORACLE") != -1 || "H2".equalsIgnoreCase(dpn)) {
      dbname = "ORACLE";
    }
    else if (dpn.toUpperCase().indexOf("MARIADB") != -1 || dpn.toUpperCase().indexOf("MYSQL") != -1) {
      dbname = "MYSQL";
    }
    else if (dpn.toUpperCase().indexOf("SQL") != -1) {
      dbname = "SQL";
    }

    return dbname;
  }
}
