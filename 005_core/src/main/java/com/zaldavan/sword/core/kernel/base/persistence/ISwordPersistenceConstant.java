/*
 * Collects the string keys of the persistence layer's settings. These cover the query and cache
 * switches, the attribute names of datasource entries in the configuration file, and the pool
 * settings. Two enums list the batch execute modes and the transaction manager types. The
 * constants hold names that configuration text is matched against, so changing a value breaks
 * lookups of existing configuration.
 */
package com.zaldavan.sword.core.kernel.base.persistence;

/**
 * 持久层常量
 * 
 *
 */
public class ISwordPersistenceConstant
{

   public static final String DEFAULT_DATASOURCE_NAME = "defaultDsName";
   
   
   /**
    * 查询数据时：
    'true'：使用cachedRowSet的方式返回查询数据。
    'false'：调用普通的getData方式来获取数据。
    */
   public static final String USE_CACHED_ROW_SET = "useCachedRowSet";
   
   public static final String QUICK_CLOSE = "quickClose";
   
   /**
    * 查询数据时：是否需要查询缓存。
    *  'true'：使用查询的方式返回查询数据。
    *  'false'：调用普通的getData方式来获取数据。
    */
   public static final String USE_QUERY_CACHE = "useQueryCache";
   
   public static final String USE_MEMORY_CACHE = "useMemoryCache";
   
   /**
    * 事务缓存
    */
   public static final String TRANSACTIONAL_CACHE = "transactionalCache";
   
   /**
    * Key for the batch execute mode; its two possible modes are the ExecuteBatchMode constants
    * below.
    */
   public static final String EXECUTE_BATCH_MODE = "executeBatchMode";
   
   /**
    * 当查询字段大于多少时，在日志里前台打印 
    */
   public static final String WARNING_MORE_THAN_FIELD_COUNT = "warningMoreThanFieldCount";
   
   /**
    * 数据过滤管理器的名字
    */
   public static final String FILTER = "filter";
   
   /**
    * This key and DEFAULT_FETCH_SIZE carry integer defaults of the same names as getDefaultMaxRow
    * and getDefaultFetchSize in ISwordPersistenceInfo.
    */
   public static final String DEFAULT_MAX_ROW = "defaultMaxRow";
   
   public static final String DEFAULT_FETCH_SIZE = "defaultFetchSize";
   
   // 以下节点内容保持和 sword-persistence.xml 文件中的一致
   public static final String DATA_ENCRYPTER = "dataEncrypter";

   /**
    * Counterpart of DATA_ENCRYPTER; both are keys of the same configuration file.
    */
   public static final String DATA_DECRYPTER = "dataDecrypter";

   /**
    * Element name of one datasource entry. The CONFIG_FILE_ELEMENT_ATTRIBUTE_ constants that
    * follow are attribute names on that element, with "name" identifying the datasource and
    * "alias" giving another name for it.
    */
   public static final String CONFIG_FILE_ELEMENT_NAME = "datasource";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_DATASOURCE_NAME = "name";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_DATASOURCE_ALIAS = "alias";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_IS_JNDI_DS = "isJndiDs";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_DRIVER_CLASS_NAME = "driverClassName";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_URL = "url";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_USER = "user";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_PASSWORD = "password";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_JTA_TRANSACTION_URL = "jtaTransactionUrl";

   /**
    * 事物管理器类型，NonJTA，即自有事务控制，JTA为标准的容器事务控制
    */
   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_TRANSACTION_MANAGER_TYPE = "tmType";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_EXEC_TIME_OUT = "execTimeOut";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_EXPLAN = "explan";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_AUTO_COMMIT = "autoCommit";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_GET_CONNECTION_WITHOUT_MASTER_TRANSACTION_MANAGER = "getConnectionWithoutMTM";

   public static final String CONFIG_FILE_ELEMENT_ATTRIBUTE_FETCH_SIZE = "fetchSize";

   // 以下是c3p0独有的配置节点内容
   public static final String C3P0_AUTO_REGISTER_MBEAN = "autoRegisterMBean";

   /**
    * From here on, the key values use the same spelling as the c3p0 pool configuration properties
    * of the same meaning. The string value, not the Java constant name, is what gets matched.
    */
   public static final String C3P0_MAX_POOL_SIZE = "maxPoolSize";

   public static final String C3P0_MIN_POOL_SIZE = "minPoolSize";

   public static final String C3P0_INITIAL_POOL_SIZE = "initialPoolSize";

   public static final String C3P0_MAX_STATEMENTS = "maxStatements";

   public static final String C3P0_MAX_STATEMENTS_PER_CONNECTION = "maxStatementsPerConnection";

   public static final String C3P0_MAX_IDLE_TIME = "maxIdleTime";

   public static final String C3P0_ACQUIRE_INCREMENT = "acquireIncrement";

   public static final String C3P0_ACQUIRE_RETRY_ATTEMPTS = "acquireRetryAttempts";

   public static final String C3P0_ACQUIRE_RETRY_DELAY = "acquireRetryDelay";

   public static final String C3P0_AUTO_COMMIT_ON_CLOSE = "autoCommitOnClose";

   public static final String C3P0_BREAK_AFTER_ACQUIRE_FAILURE = "breakAfterAcquireFailure";

   public static final String C3P0_CONNECTION_TESTER_CLASS_NAME = "connectionTesterClassName";

   public static final String C3P0_FACTORY_CLASS_LOCATION = "factoryClassLocation";

   public static final String C3P0_IDLE_CONNECTION_TEST_PRIOD = "idleConnectionTestPeriod";

   public static final String C3P0_NUM_HELPER_THREADS = "numHelperThreads";

   public static final String C3P0_OVERRIDE_DEFAULT_USER = "overrideDefaultUser";

   public static final String C3P0_OVERRIDE_DEFAULT_PASSSWORD = "overrideDefaultPassword";

   public static final String C3P0_PROPERTY_CYCLE = "propertyCycle";

   public static final String C3P0_TEST_CONNECTION_ON_CHECKOUT = "testConnectionOnCheckout";

   public static final String C3P0_TEST_CONNECTION_ON_CHECKIN = "testConnectionOnCheckin";

   public static final String C3P0_AUTOMATIC_TEST_TABLE = "automaticTestTable";
   ;

   /**
    * 批量提交模式，Batch：sql和数组，ForEach：更新后完成。根据不同的情况定义
    *
    */
   public enum ExecuteBatchMode
   {
      /**
       * Declaration order makes ForEach ordinal 0 and Batch ordinal 1. Reordering the constants
       * changes ordinal() and compareTo results.
       */
      ForEach, Batch
   }

   // JTA事务，和非JTA事务
   public enum TransactionManagerType
   {
      /**
       * Declaration order gives JTA ordinal 0 and NonJTA ordinal 1. The tmType attribute above
       * selects between them.
       */
      JTA, NonJTA
   };

   public static final String LRRQ = "LRRQ";

   public static final String XGRQ = "XGRQ";
}
