package com.zaldavan.sword.kernel.base.persistence;

/**
 * 持久化抽象常量
 */
public class ISwordPersistenceConstant {
    /**
     * 共享参数表中表示默认数据源的键
     */
    public final static String DEFAULT_DATASOURCE_NAME = "defaultDsName";
    
    /**
     * 共享参数表中表示是否采用javax.sql.rowset.CachedRowSet实现的键。
     */
    public final static String USE_CACHED_ROW_SET = "useCachedRowSet";
    
    /**********************************配置文件定义项***************************************************/
    /**
     * 存放数据源信息的元素名称。
     */
    public final static String CONFIG_FILE_ELEMENT_NAME  = "datasource";
    
    /**
     * 数据源的名称。
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_DATASOURCE_NAME = "name";
    
    /**
    * 数据库是否是JNDI名字的标记位（true/false）。
    */
   public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_IS_JNDI_DS = "isJndiDs";
    
    /**
     * 该数据源对应的JDBC Driver的类名称,可不配
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_DRIVER_CLASS_NAME = "driverClassName";
    
    
    /**
     * 该数据源的链接字符串。
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_URL = "url";
    
    /**
     * 连接的数据库用户。
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_USER = "user";
    
    /**
     * 连接的数据库用户口令。
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_PASSWORD = "password";
    
    /**
     * JNDI连接的URL,如果是jta连接必须进行配置
     */
    public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_JTA_TRANSACTION_URL = "jtaTransactionUrl";
    
   /**
    * 事务管理器类型（ Local Transaction Type） 或（JTA Source Type ）
    */
   public final static String CONFIG_FILE_ELEMENT_ATTRIBUTE_TRANSACTION_MANAGER_TYPE = "tmType";
   
    /**
     * 是否自动注册MBean,可不配
     */
    public final static String C3P0_AUTO_REGISTER_MBEAN  = "autoRegisterMBean";
    
    /**
     * 最大连接池大小,必须大于0 .可不配
     */
    public final static String C3P0_MAX_POOL_SIZE = "maxPoolSize";
    
    /**
     * 最小连接池大小,必须大于0 .可不配
     */
    public final static String C3P0_MIN_POOL_SIZE = "minPoolSize";
    
    /**
     * 初始连接池大小,必须大于0 .可不配
     */
    public final static String C3P0_INITIAL_POOL_SIZE  = "initialPoolSize";
    
    /**
     * 最大Statement限制,可不配
     */
    public final static String C3P0_MAX_STATEMENTS = "maxStatements";
    
    /**
     * 最大Statement/Connection限制,可不配
     */
    public final static  String C3P0_MAX_STATEMENTS_PER_CONNECTION = "maxStatementsPerConnection";
    
    /**
     * 最大空闲时间，以秒为单位。可不配
     */
    public final static String C3P0_MAX_IDLE_TIME = "maxIdleTime";
    
    /**
     *挂起时递补的连接数。可不配
     */
    public final static String C3P0_ACQUIRE_INCREMENT = "acquireIncrement";
    
    /**
     * 允许的尝试次数，结合acquireRetryDelay来定义重连机制。可不配
     */
    public final static String C3P0_ACQUIRE_RETRY_ATTEMPTS = "acquireRetryAttempts";
    
    /**
     * 尝试期间的延迟间隔时间,以毫秒为单位。可不配
     */
    public final static String C3P0_ACQUIRE_RETRY_DELAY = "acquireRetryDelay";
    
    /**
     *当连接关闭时提交未完成的任务。可不配
     */
    public final static String C3P0_AUTO_COMMIT_ON_CLOSE = "autoCommitOnClose";
    
    /**
     * 连接池无法成功重连如何处理，若为true,当连接池连接失败后，一切数据库操作将阻塞。可不配
     */
    public final static String C3P0_BREAK_AFTER_ACQUIRE_FAILURE = "breakAfterAcquireFailure";
    
    /**
     * 指定用以测试数据库连接的类全路径名，该类必须实现了com.mchange.v2.c3p0.ConnectionTester 接口。可不配
     */
    public final static String C3P0_CONNECTION_TESTER_CLASS_NAME = "connectionTesterClassName";
    
     /**
     * 数据库连接的工厂类。可不配
     */
    public final static String C3P0_FACTORY_CLASS_LOCATION = "factoryClassLocation";
    
    /**
     *  每隔指定秒数，池中所有空闲连接会被测试。可不配
     */
    public final static String C3P0_IDLE_CONNECTION_TEST_PRIOD = "idleConnectionTestPeriod";
    
    /**
     * 用以在一个池中分摊助手任务的线程数量。可不配
     */
    public final static String C3P0_NUM_HELPER_THREADS = "numHelperThreads";
    
    /**
     * 一个字符串常量，作为默认的用户名，即便在数据库采用getConnection()方法获得的连接会被用到。可不配
     */
    public final static String C3P0_OVERRIDE_DEFAULT_USER = "overrideDefaultUser";
    
    /**
     * 一个字符串常量，作为默认的口令，即便在数据库采用getConnection()方法获得的连接会被用到。可不配
     */
    public final static String C3P0_OVERRIDE_DEFAULT_PASSSWORD = "overrideDefaultPassword";
    
    /**
     * 属性周期参数。可不配
     */
    public final static String C3P0_PROPERTY_CYCLE = "propertyCycle";
    
    /**
     * 如果设为true那么在取得连接的同时将校验连接的有效性。可不配
     */
    public final static String C3P0_TEST_CONNECTION_ON_CHECKOUT = "testConnectionOnCheckout";
    
    /**
     * 如果设为true那么在归还连接的同时将校验连接的有效性。可不配
     */
    public final static String C3P0_TEST_CONNECTION_ON_CHECKIN = "testConnectionOnCheckin";
    
    /**
     *用以测试连接有效性而执行基本的SQL查询。可不配
     */
    public final static String C3P0_AUTOMATIC_TEST_TABLE = "automaticTestTable";
}
