/*
 * Generates one persistence-object Java source per database table by querying table, primary-key
 * and column metadata and filling a string template with it. main starts the platform, setEnv
 * reads system properties and has the database-specific subclass run initSQL, then the generation
 * service walks each table, collecting errors rather than stopping, and logs totals. Settings and
 * results live in static fields: templateFiles and hasNotTablesUser are filled by
 * AbsPOQuerySQL.getTableOwners, and rootPath and rootPackage by setEnv, so setEnv must run before
 * any generation. Tables marked deleted get no source; their class file names are written to
 * filter.txt instead.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.BigNumberDE;
import com.zaldavan.sword.kernel.base.dataElement.BlobDE;
import com.zaldavan.sword.kernel.base.dataElement.ClobDE;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.dataElement.DateYmdDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.platform.component.utils.NameUtils;
import com.zaldavan.sword.kernel.utils.SwordDataElementUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordTemplateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@ServiceContainer
public class POClassFileGenerator
{
  
  /**
   * 日志输出
   */
  private static final SwordLogUtils log = SwordLogUtils.getLogger(POClassFileGenerator.class);
  
  /**
   * 模板名称
   */
  static final Map<String, String> templateFiles = new HashMap<String, String>();
  
  /**
   * 包名称
   */
  private static String rootPackage;
  
  /**
   * 包名生成规则
   */
  private static String generatePackageRule;
  
  /**
   * Java文件生成的目录
   */
  private static String rootPath;
  
  /**
   * Random per run, these strings serve only as the keys that queryByKey uses to find the three
   * metadata queries.
   */
  static final String queryTableInfo = UUID.randomUUID().toString();
  
  /**
   * 查询主键SQL
   */
  static final String queryTableIndexInfo = UUID.randomUUID().toString();
  
  /**
   * 查询字段信息SQL
   */
  static final String queryTableColumnInfo = UUID.randomUUID().toString();
  
  /**
   * 保存数据库用户下的表已被全部移除的用户
   */
  static final Set<String> hasNotTablesUser = new HashSet<String>();
  
  /**
   * Set from the table count of the latest service call.
   */
  private static int tableCount = 0;
  
  /**
   * Incremented once per table whose generation threw; the success count is tableCount minus this.
   */
  private static AtomicInteger errorFileCount = new AtomicInteger(0);
  
  /**
   * Source of the SerialVersionUID value passed to the template.
   */
  private static Random random = new Random(System.nanoTime());
  
  //记录滤掉的对象
  private static FileWriter filterFile = null;
  
  public static void main(String[] args)
  {
    SwordPlatformManager.startPlatform();
    List<SwordBaseCheckedException> errors = null;
    try {
      setEnv();
      // Arguments are table names; the owner passed on is always null.
      if (args.length > 0) { //批量生成
        errors = generateAllPOFile(null, args);
      }
      else {
        // No table names, so the table query runs with a null parameter.
        errors = generateAllPOFile(null);
      }
      
      if (errors != null && !errors.isEmpty()) {
        for (SwordBaseCheckedException se : errors) {
          log.error(se);
        }
      }
      
      if (!hasNotTablesUser.isEmpty()) {
        log.error("数据库用户:" + hasNotTablesUser + "已被删除或其下的表已经被全部移除");
      }
      
    }
    catch (SwordBaseCheckedException e) {
      log.error(e);
    }
    finally {
      // filterFile is opened at the first deleted table, so it stays null when none is met; it is
      // closed here whatever happened.
      if (filterFile != null) {
        try {
          filterFile.close();
        }
        catch (IOException e) {
          log.error(new SwordBaseCheckedException(e.getMessage(), e));
        }
      }
      SwordPlatformManager.stopPlatform();
    }
    
  }
  
  /**
   * 根据系统变量设置环境量
   * @throws SwordBaseCheckedException
   */
  public static void setEnv()
      throws SwordBaseCheckedException
  {
    // Default template name is "PersistObject" unless defaultPOTemplate is set.
    templateFiles.put("*", System.getProperty("defaultPOTemplate", "PersistObject")); // 默认模板
    
    rootPackage = System.getProperty("rootPackage"); // PO文件存放的包名
    if (rootPackage == null) {
      rootPackage = "com.zaldavan.sword.dataDictionary.persistObject"; //默认包名
    }
    generatePackageRule = System.getProperty("generatePackageRule", "append"); //PO存放的包名称生成规则
    // Only "append" (owner-derived subpackage) and "none" (everything in rootPackage) are
    // accepted.
    if (!generatePackageRule.equals("append") && !generatePackageRule.equals("none")) {
      throw new SwordBaseCheckedException("不支持的包名生成规则: " + generatePackageRule);
    }
    rootPath = System.getProperty("rootPath");// 生成代码的目录，相对工程目录
    if (rootPath == null) {
      rootPath = "BussineseDataDictionary";
    }
    // With all defaults this gives
    // "BussineseDataDictionary/com/zaldavan/sword/dataDictionary/persistObject/", ending in a
    // slash so file names can be appended directly.
    rootPath += "/" + rootPackage.replace('.', '/') + "/";
    // Compared case-insensitively, defaulting to Oracle; any other value throws before any query
    // is set up.
    String dbType = System.getProperty("dbType", "Oracle");
    if (dbType.equalsIgnoreCase("Oracle")) {
      new POQuerySQLForOracle().initSQL(); //加载Oracle的查询语句
    }
    else if (dbType.equalsIgnoreCase("MySQL")) {
      new POQuerySQLForMySQL().initSQL(); //加载MySQL 的查询语句
    }
    else if (dbType.equalsIgnoreCase("DM")) {
      new POQuerySQLForDM().initSQL(); //加载DM 的查询语句
    }
    else if (dbType.equalsIgnoreCase("SQLServer")) {
      new POQuerySQLForSQLServer().initSQL(); //加载SQLServer 的查询语句
    }
    else {
      throw new SwordBaseCheckedException("不支持" + dbType + "数据库");
    }
  }
  
  /**
   * 生成指定名称的表PO的文件主方法，可用于服务
   * 
   * @param tableOwner
   *          表的所有者
   * @param tableNames
   *          表的名称（可选，为空时则处理所有表）
   * @return 生成过程中发生的错误
   */
  @Service
  public List<SwordBaseCheckedException> generateAllPOFileService(String tableOwner, String... tableNames)
  {
    List<SwordBaseCheckedException> errors = new ArrayList<SwordBaseCheckedException>();
    //查询表的信息
    List<TableInfo> tableInfos = new ArrayList<TableInfo>();
    
    // Each name is queried on its own, so a failing name is recorded and the rest still run.
    if (tableNames != null && tableNames.length > 0) {
      for (String tablename : tableNames) {
        try {
          tableInfos.addAll(queryTableInfo(tableOwner, tablename));
        }
        catch (SwordBaseCheckedException sbce) {
          errors.add(sbce);
        }
      }
    }
    else {
      try {
        tableInfos.addAll(queryTableInfo(tableOwner, null));
      }
      catch (SwordBaseCheckedException sbce) {
        errors.add(sbce);
      }
    }
    if (!tableInfos.isEmpty()) {
      tableCount = tableInfos.size();
      log.info("生成PO代码文件开始，共需生成PO文件:" + tableCount + "个");
      //根据表的信息生成PO文件
      for (TableInfo tableInfo : tableInfos) {
        try {
          // Finding a table proves its owner still has tables.
          if (hasNotTablesUser.contains(tableInfo.owner.toUpperCase())) {
            hasNotTablesUser.remove(tableInfo.owner.toUpperCase());
          }
          generatePOFile(tableInfo);
        }
        catch (SwordBaseCheckedException e) {
          // An exception with parameters gets a header error naming the table, followed by the
          // list stored under "errors" in those parameters.
          if (e.getParameters() != null) {
            errors.add(new SwordBaseCheckedException("生成表" + tableInfo.owner + "." + tableInfo.tablename
                + "的PO代码文件时发生错误------->"));
            errors.addAll((Collection) e.getParameters().get("errors"));
          }
          else {
            errors.add(e);
          }
          errorFileCount.addAndGet(1);
        }
        catch (Throwable e) {
          errors.add(new SwordBaseCheckedException("生成表" + tableInfo.owner + "." + tableInfo.tablename
              + "的PO代码文件时发生错误", e));
          errorFileCount.addAndGet(1);
        }
      }
    }
    
    log.info("生成PO代码文件结束，共需生成PO文件:", tableCount, "个，成功生成", tableCount - errorFileCount.intValue(),
        "，失败:", errorFileCount, "个");
    return errors;
  }
  
  /**
   * @see POClassFileGenerator#generateAllPOFileService(String, String[])
   */
  public static List<SwordBaseCheckedException> generateAllPOFile(String tableOwner, String... tableNames)
  {
    try
    {
      // Called by name through the service layer rather than directly; a failure of that call
      // itself is returned as a one-element error list.
      return (List<SwordBaseCheckedException>)SwordServiceUtils.callLocalService("generateAllPOFileService", new Object[] { tableOwner, tableNames });
    }
    catch (SwordBaseCheckedException e)
    {
      log.error("调用生成po的服务时出错", e);
      List<SwordBaseCheckedException> list = new ArrayList<SwordBaseCheckedException>();
      list.add(e);
      return list;
    }
  }
  
  /**
   * 查找给定表名的相关信息
   * 
   * @param tableOwner
   *          模式名（数据库用户名）
   * @param tableName
   *          表名
   * @return 查询到的表结构信息
   * @throws SwordBaseCheckedException
   */
  public static List<TableInfo> queryTableInfo(final String tableOwner, final String tableName)
      throws SwordBaseCheckedException
  {
    final List<TableInfo> tableInfos = new ArrayList<TableInfo>();
    
    SQLParam sqlParam = new SQLParam();
    // Only the table name is bound; null selects all tables the query returns.
    sqlParam.addParam(tableName);
    
    SwordPersistenceUtils.getPersistenceService().queryByKey(queryTableInfo, sqlParam,
        new ISwordResultHandler<Object>() {
          
          private static final long serialVersionUID = 1L;
          
          public Object handleResult(ResultSet rs)
              throws SQLException
          {
            // Columns are read by label, so every database-specific query must return TABLE_ID,
            // BBH, OWNER, TABLE_NAME, COMMENTS and MODIFYTYPE.
            while (rs.next()) {
              TableInfo tableInfo = new TableInfo();
              tableInfo.tableId = rs.getLong("TABLE_ID");
              tableInfo.bbh = rs.getLong("BBH");
              tableInfo.owner = rs.getString("OWNER");
              tableInfo.tablename = rs.getString("TABLE_NAME");
              tableInfo.comment = rs.getString("COMMENTS");
              tableInfo.modifyType = rs.getString("MODIFYTYPE");
              tableInfos.add(tableInfo);
            }
            return tableInfos;
          }
        });
    
    // The handler fills the captured list; the return value of queryByKey is not used.
    return tableInfos;
  }
  
  /**
   * 生成给定表相关信息的PO文件
   * 
   * @param tableInfo
   *          表结构信息
   * @throws SwordBaseCheckedException
   */
  public static void generatePOFile(TableInfo tableInfo)
      throws SwordBaseCheckedException
  {
    
    List<String> primaryKeys = null;
    
    LinkedList<Map<String, String>> fields = null;
    
    // Deleted tables skip both metadata queries, so null keys and fields reach
    // generatePOClassFile, which then writes filter entries only.
    if (!isDeleted(tableInfo)) {
      primaryKeys = queryPrimaryKeyInfo(tableInfo);
      
      fields = queryFieldsInfo(tableInfo);
    }
    
    generatePOClassFile(tableInfo, primaryKeys, fields);
  }
  
  /**
   * 查询给定表的主键信息
   * 
   * @param tableInfo
   *          表结构信息
   * @return 查询到的主键信息
   * @throws SwordBaseCheckedException
   */
  private static List<String> queryPrimaryKeyInfo(TableInfo tableInfo)
      throws SwordBaseCheckedException
  {
    final List<String> primaryKeys = new ArrayList<String>();
    
    SQLParam sqlParam = new SQLParam();
    sqlParam.addParam(tableInfo.owner);
    sqlParam.addParam(tableInfo.tablename);
    
    SwordPersistenceUtils.getPersistenceService().queryByKey(queryTableIndexInfo, sqlParam,
        new ISwordResultHandler<Object>() {
          
          private static final long serialVersionUID = 1L;
          
          public Object handleResult(ResultSet rs)
              throws SQLException
          {
            while (rs.next()) {
              // First column converted the same way as each field's "name", so the template can
              // match keys to fields.
              primaryKeys.add(NameUtils.convertName(rs.getString(1), true));
            }
            return primaryKeys;
          }
        });
    
    return primaryKeys;
  }
  
  /**
   * 查询给定表相关字段的DE信息
   * 
   * @param tableInfo
   *          表结构信息
   * @return 查询到的字段结构信息
   * @throws SwordBaseCheckedException
   */
  private static LinkedList<Map<String, String>> queryFieldsInfo(TableInfo tableInfo)
      throws SwordBaseCheckedException
  {
    final LinkedList<Map<String, String>> fields = new LinkedList<Map<String, String>>();
    
    final LinkedList<Map<String, String>> lobFields = new LinkedList<Map<String, String>>();
    
    final List<SwordBaseCheckedException> errors = new ArrayList<SwordBaseCheckedException>();
    
    // Table-level flags for the four audit columns; placed at the head of the returned list.
    final Map<String, String> hasLrsjXgsj = new HashMap<String, String>();
    
    SQLParam sqlParam = new SQLParam();
    sqlParam.addParam(tableInfo.owner);
    sqlParam.addParam(tableInfo.tablename);
    
    //执行sql查询表相关字段的DE信息
    SwordPersistenceUtils.getPersistenceService().queryByKey(queryTableColumnInfo, sqlParam,
        new ISwordResultHandler<Object>() {
          
          private static final long serialVersionUID = 1L;
          
          public Object handleResult(ResultSet rs)
              throws SQLException
          {
            while (rs.next()) {
              String columnName = rs.getString("COLUMN_NAME").toUpperCase();
              
              Map<String, String> info = new HashMap<String, String>();
              BaseDataElement<?> de = SwordDataElementUtils.getDeTypeTemplate(columnName); //得到对应列的数据元实例对象
              // A missing data element does not stop the scan; every missing column is collected
              // and thrown together after the query.
              if (de == null) { // 异常，未查到相关的DE
                SwordBaseCheckedException sbce = new SwordBaseCheckedException(columnName + "没有定义数据元(DE)");
                errors.add(sbce);
                continue;
              }
              info.put("dataElementName", de.getDeName()); //设置数据元名称
              info.put("type", de.getClass().getName()); //设置数据元对象的类型
              info.put("shortType", de.getClass().getSimpleName()); //设置数据元对象的类名称
              
              // castType is set only for date and big-number types; other fields have no such key.
              if ((de instanceof DateDE) || (de instanceof DateYmdDE)) {
                info.put("castType", "java.util.Date");
              }
              else if (de instanceof BigNumberDE) { //如果数据元是BigNumberDE,则设置转型为 java.math.BigDecimal
                info.put("castType", "java.math.BigDecimal");
              }
              
              info.put("name", NameUtils.convertName(columnName, true)); //设置数据元实例对象的名称
              info.put("methodName", NameUtils.convertName(columnName, false)); //设置数据元对象方法名称
              info.put("fieldMemo", de.getMemo()); //设置数据元的说明
              // "N" marks a NOT NULL column; nullable columns get the key with a null value.
              info.put("nullLabel", rs.getString("NULLABLE").equalsIgnoreCase("Y") ? null : "N"); //设置是否是非空字段
              // Unlike NULLABLE this compares case-sensitively, so only an upper-case "Y" yields
              // "true".
              info.put("hasDataDefault", rs.getString("HAS_DEFAULT_VALUE").equals("Y") ? "true" : null); //设置是否该字段有数据库默认值
              
              // Each of these four audit columns sets both a per-field marker and the matching
              // table-level flag.
              if (columnName.toUpperCase().equals("LRRQ")) {
                hasLrsjXgsj.put("hasLrrq", "Y");
                info.put("isLrrq", "Y");
              }
              else if (columnName.toUpperCase().equals("XGRQ")) {
                hasLrsjXgsj.put("hasXgrq", "Y");
                info.put("isXgrq", "Y");
              }
              else if (columnName.toUpperCase().equals("LRR_DM")) {
                hasLrsjXgsj.put("hasLrr", "Y");
                info.put("isLrr", "Y");
              }
              else if (columnName.toUpperCase().equals("XGR_DM")) {
                hasLrsjXgsj.put("hasXgr", "Y");
                info.put("isXgr", "Y");
              }
              
              // LOB fields are held back and appended after all others.
              if ((de instanceof BlobDE) || (de instanceof ClobDE)) {
                lobFields.add(info);
              }
              else {
                fields.add(info);
              }
            }
            
            if (!lobFields.isEmpty()) {
              fields.addAll(lobFields);//大对象放到最后
            }
            
            // Indexes are assigned after reordering: columns A (CLOB), B, C get B=0, C=1, A=2.
            int index = 0;
            for (Map<String, String> info : fields) {
              info.put("fieldIndex", index++ + "");
            }
            
            return fields;
          }
        });
    
    if (!errors.isEmpty()) { // 存在异常
      StringBuilder msg = new StringBuilder();
      //添加异常信息（通过换行符分割）
      for (SwordBaseCheckedException subE : errors) {
        // The codes of all collected errors, joined by newlines, form the thrown exception's first
        // argument.
        msg.append(subE.getCode()).append("\n");
      }
      throw new SwordBaseCheckedException(msg.toString(), "查询表" + tableInfo.owner + "." + tableInfo.tablename
          + "相关字段的DE信息时发生错误", (Throwable) null);
      
    }
    // Reached when the query returns no rows at all.
    if (fields.isEmpty()) {
      throw new SwordBaseCheckedException("没有查找表" + tableInfo.owner + "." + tableInfo.tablename + "的字段信息");
    }
    
    // Element 0 is now the flag map, not a field; generatePOClassFile removes it before use.
    fields.addFirst(hasLrsjXgsj);
    
    return fields;
  }
  
  /**
   * 生成给定表信息, 表相关字段信息和主键信息的PO代码文件
   * 
   * @param tableInfo
   *          表结构信息
   * @param primaryKeys
   *          主键信息
   * @param fields
   *          相关字段的DE信息
   * @throws SwordBaseCheckedException
   */
  private static void generatePOClassFile(TableInfo tableInfo, List<String> primaryKeys,
      LinkedList<Map<String, String>> fields)
      throws SwordBaseCheckedException
  {
    String className = NameUtils.getPoClassName(tableInfo.tablename); //表类名称
    
    // Owner HR with rule "append" gives package "hr", so the file goes to rootPath + "hr/" and the
    // package is rootPackage + ".hr".
    String poPackage = getPoPackage(tableInfo); //获取PO文件的包名
    
    String path = null;
    
    if (poPackage != null) {
      path = rootPath + poPackage + "/";
    }
    else {
      path = rootPath;
    }
    // Directories are created even for deleted tables, which then write no source.
    new File(path).mkdirs();
    
    // Looked up by the owner exactly as the table query returned it, so case must match the
    // tableOwners entry.
    String templateFile = templateFiles.get(tableInfo.owner); //获取相应表的PO模板文件
    if (templateFile == null) {
      templateFile = templateFiles.get("*");
    }
    // The template group is registered under the template's own name before each file is
    // generated.
    SwordTemplateUtils.addTemplateGroup(templateFile, POClassFileGenerator.class, new String[] { templateFile },
        "UTF-8"); //添加模板文件组
    
    Map<String, Object> attributes = new HashMap<String, Object>();
    
    // Must run before "fields" is put, so the template never sees the flag map as a field. For a
    // deleted table fields is null and this step is skipped.
    if (fields != null) {
      attributes.putAll(fields.removeFirst());
    }
    
    attributes.put("package", poPackage != null ? rootPackage + "." + poPackage : rootPackage);
    
    attributes.put("memo", tableInfo.comment);
    attributes.put("className", className);
    attributes.put("fields", fields);
    attributes.put("fieldCount", fields != null ? fields.size() : 0);
    
    attributes.put("tableName", tableInfo.tablename);
    attributes.put("primaryKey", primaryKeys);
    
    // A new random long each run, so regenerated classes get a different SerialVersionUID.
    attributes.put("SerialVersionUID", random.nextLong() + "");
    
    Object tmp = null;
    
    // These class names come from the LRRQ and XGRQ data elements whether or not the table has
    // such columns.
    if ((tmp = SwordDataElementUtils.getDeTypeTemplate("LRRQ")) != null) {
      attributes.put("lrrqClassName", tmp.getClass().getName());
    }
    if ((tmp = SwordDataElementUtils.getDeTypeTemplate("XGRQ")) != null) {
      attributes.put("xgrqClassName", tmp.getClass().getName());
    }
    
    //过滤已删除的表
    if (isDeleted(tableInfo)) {
      try {
        if (filterFile == null) {
          // Opened once on the first deleted table and shared by all later ones; FileWriter
          // truncates any existing filter.txt.
          filterFile = new FileWriter(rootPath + "filter.txt");
        }
        filterFile.write(className + ".class\n");
        filterFile.write(className + "$1.class\n");
        return;// 跳过过滤的表
      }
      catch (IOException e) {
        throw new SwordBaseCheckedException(e.getMessage(), e);
      }
    }
    
    String javaFile = path + className + ".java";
    log.info("开始生成" + javaFile);
    
    //执行模板生成java文件
    try {
      OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(javaFile), "UTF-8");
      // The template name is used both as group name and as the name of the template to render.
      os.write(SwordTemplateUtils.generateString(templateFile, templateFile, attributes));
      os.flush();
      os.close();
    }
    catch (IOException e) {
      throw new SwordBaseCheckedException("生成表" + tableInfo.owner + "." + tableInfo.tablename + "的PO失败，" + javaFile
          + "文件写入失败", e);
    }
    
  }
  
  /**
   * 获取PO文件的包名
   * @param tableInfo 包含表的模式名和名称
   * @return 获取PO文件的包名
   */
  private static String getPoPackage(TableInfo tableInfo)
  {
    // Null means no subpackage: the file goes straight into rootPath and the package is
    // rootPackage.
    if (generatePackageRule.equals("none")) {
      return null;
    }
    
    String poPackage = tableInfo.owner.toLowerCase();
    
    // Only the text after the first underscore of the lower-cased owner is kept and converted; an
    // owner without an underscore is used lower-cased as is.
    int idx = poPackage.indexOf("_");
    if (idx != -1) {
      poPackage = poPackage.substring(idx + 1);
      poPackage = NameUtils.convertName(poPackage, true);
    }
    
    return poPackage;
  }
  
  /**
   * 判断当前表是否已经删除
   */
  private static boolean isDeleted(TableInfo tableInfo)
  {
    // Only a modifyType of "2" marks a deleted table; null or any other value does not.
    if (tableInfo.modifyType != null && "2".equals(tableInfo.modifyType)) {
      return true;
    }
    
    return false;
    
  }
  
}
