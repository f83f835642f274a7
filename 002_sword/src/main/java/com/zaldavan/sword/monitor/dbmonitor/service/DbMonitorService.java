/*
 * Serves database-monitoring pages by reading statistics from the application's own druid JSON
 * endpoints and reshaping them for the front end. Each "Front" entry point takes the current
 * server port and context path from the request and delegates to a worker method. The worker
 * builds a localhost URL from those values, fetches and parses the body through urlConnection, and
 * in some cases adds or rewrites fields. It then wraps the result with a status through
 * addStatusToResult, or builds that status itself. dataSource is the exception: it makes no HTTP
 * call and builds a sorted tree from the persistence configuration. The class keeps no mutable
 * state; it shares only constants.
 */
package com.zaldavan.sword.monitor.dbmonitor.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.components.persistence.dataSource.SwordDatasourceConf;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordMultiDataSourceInfo;
import com.zaldavan.sword.core.components.persistence.dataSource.conf.SwordPersistenceInfo;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.monitor.dbmonitor.model.DataSourceTreeElement;
import com.zaldavan.sword.monitor.servermonitor.util.SwordAddBrToLongString;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * sword数据库监控java端各功能实现.
 */
@ServiceContainer("/monitor/dbmonitor")
public class DbMonitorService {
  /** 日志工具. */
  private static final SwordLogUtils logger = SwordLogUtils.getLogger(DbMonitorService.class);
  /** 提交方式中使用的属性名. */
  public static final String CONTENTTYPE = "Content-Type";
  /** 提交方式中使用的固定值. */
  public static final String CONTENT = "application/x-www-form-urlencoded";
  /** 提交方式中使用的固定值. */
  public static final String POST = "POST";
  /** 调用druid本机url时，使用的协议和域名固定部分. */
  public static final String LOCALURL = "http://localhost:";
  /** 调用druid请求的超时时间. */
  public static final int TIMEOUT = 5000;
  /** 调用druid请求的返回值. */
  public static final int RESPONSECODE = 200;

  /**
   * 根据url连接数据监控数据，转换为JSonObject返回.
   * @param urlLocation 数据监控中的url，决定了要获取哪一方面的信息
   * @return JSonObject 返回的JSonObject
   */
  private JSONObject urlConnection(String urlLocation) {
    // These start as null so that json stays null if any step fails, and callers then see a null
    // result.
    URL location = null;
    HttpURLConnection conn = null;
    String json = null;
    try {
      // A malformed address throws MalformedURLException, which is a subclass of IOException, so
      // the catch below also covers it.
      location = new URL(urlLocation);
      conn = (HttpURLConnection) location.openConnection();
      conn.setDoInput(true);
      conn.setRequestMethod(POST);
      conn.setUseCaches(false);
      // The same timeout applies to connecting and to each read.
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      // 设置请求头
      conn.setRequestProperty(CONTENTTYPE, CONTENT);
      // Connection settings and the Content-Type header must be set before connect(); setting them
      // afterwards throws IllegalStateException.
      conn.connect();
      // 通过返回响应码来判断连接是否成功
      if (conn.getResponseCode() == RESPONSECODE) {
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The body is read in chunks of up to 1024 bytes until read() returns -1 at end of stream.
        // Each write uses the actual count len, so a short final read does not copy leftover bytes
        // from an earlier chunk.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
          baos.write(buffer, 0, len);
        }
        // 得到返回字符串，转换为json
        json = baos.toString();
        baos.close();
        is.close();
      }
    } catch (IOException e) {
      // The IOException is logged, wrapped with a numeric error code, and not rethrown, so the
      // method still falls through to the parse below.
      logger.error("查看druid数据库连接的URL初始化失败",
          new SwordBaseCheckedException(2001010001, e));
    }
    // The cast assumes the top level of the body is a JSON object; every caller checks the result
    // for null before reading fields.
    JSONObject jsonObj = (JSONObject) JSON.parse(json);
    return jsonObj;
  }

  /**
   * 添加状态到返回数据中.
   * @param diffJson 原始返回数据
   * @return 含status的返回数据
   */
  private JSONObject addStatusToResult(JSONObject diffJson) {
    // The result always has a status field; data is present only on success, for example
    // {"status":"success","data":{...}}.
    JSONObject resultJson = new JSONObject();
    if (diffJson != null) {
      resultJson.put("status", "success");
      resultJson.put("data", diffJson);
    } else {
      resultJson.put("status", "fail");
    }
    return resultJson;
  }

  /**
   * 计算除法，保留两位小数，返回为String类型.
   * @param fraction 分子
   * @param numerator 分母
   * @return result 计算结果
   */
  private String divideFloatReturnString(float fraction, float numerator) {
    // A zero divisor short-circuits to "0.00" instead of producing Infinity or NaN text. For
    // example, (250, 4) returns "62.50" and (30, 0) returns "0.00".
    if (0 == numerator) {
      return String.format("%.2f", 0.00);
    }
    // String.format uses the default locale, so the decimal separator follows that locale.
    return String.format("%.2f", fraction / numerator);
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对homepage中功能的直接调用
   */
  @Service("homepageFront")
  public ISwordResponse homepageFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    // homepage does not use its map argument, so null is passed.
    ISwordResponse res = homepage(httpServerPort, httpServerContextPath, null);
    return res;
  }

  /**
   * 对数据库监控的主页进行请求，获取数据，加入到返回的ISwordResponse中.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回的ISwordResponse，包含了主页所需返回数据
   */
  @Service("homepage")
  public ISwordResponse homepage(int port, String modelName, Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    StringBuilder homeURL = new StringBuilder(LOCALURL).append(port).append(modelName)
        .append("/druid/basic.json");
    JSONObject getJson = urlConnection(homeURL.toString());
    if (getJson != null) {
      // 获取主页中现实的所有信息
      JSONObject contentInfo = (JSONObject) getJson.get("Content");
      if (contentInfo != null) {
        JSONArray driverInfo = (JSONArray) contentInfo.get("Drivers");
        if (driverInfo != null) {
          // The driver names are joined with "<br/>" so the page shows one per line. For example,
          // ["a","b"] becomes "a<br/>b", which replaces the array under the same key.
          StringBuilder driversConcat = new StringBuilder(driverInfo.getString(0));
          for (int i = 1; i < driverInfo.size(); i++) {
            driversConcat.append("<br/>").append(driverInfo.getString(i));
          }
          contentInfo.put("Drivers", driversConcat);
          logger.debug("处理后的持久层监控驱动信息为{}", driversConcat);
        }
        // 将Java环境进行处理，换行显示
        String classPath = contentInfo.getString("JavaClassPath");
        // The class path is passed with ";" as the separator, and the returned string replaces the
        // original value in place.
        String newClassPath = SwordAddBrToLongString.splitLongString(";", classPath);
        contentInfo.put("JavaClassPath", newClassPath);
        logger.debug("处理后的持久层监控javaCLassPath为{}", newClassPath);
      }
    }
    // Status is "success" whenever the fetch parsed, even if Content or its fields were missing.
    // The edits above changed getJson itself, so they are included.
    dRes.setModel(addStatusToResult(getJson));
    return dRes;
  }

  /**
   * 根据前端给的physicName，解析出对应json.
   * @param iReq 前端传来的请求
   * @return 返回DbGrid中功能的具体实现
   */
  @Service("databasegriddetailFront")
  public ISwordResponse dbGridFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    // physicName selects which datasource entry dbGrid returns.
    String physicName = iReq.getData("physicName");
    ISwordResponse res = dbGrid(httpServerPort, httpServerContextPath, physicName);
    return res;
  }

  /**
   * 而数据库监控的连接池请求管理界面.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param physicName 物理数据源名
   * @return dRes 返回给前端的ISwordResponse，存入了解析后的JSon数据
   */
  @Service("databasegriddetail")
  public ISwordResponse dbGrid(int port, String modelName, String physicName) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    JSONObject resultJson = new JSONObject();
    StringBuilder jsonOfDbSourceURL = new StringBuilder(LOCALURL).append(port).append(modelName)
        .append("/druid/datasource.json");
    JSONObject jsonObj = urlConnection(jsonOfDbSourceURL.toString());
    String physicNameFromFront = "physicName";
    String dataName = "Name";
    String dataDetail = "data";
    String contentInJSON = "Content";
    // A parsed response always reports success, even if no entry matches; in that case the data
    // key is simply absent.
    if (jsonObj != null) {
      // 根据前端传过来的物理数据源，去返回的后台数据源中寻找到该项返回即可
      JSONArray contentArray = jsonObj.getJSONArray(contentInJSON);
      JSONObject corresPondObj = null;
      if (contentArray != null) {
        for (int i = 0; i < contentArray.size(); i++) {
          corresPondObj = (JSONObject) contentArray.get(i);
          // Entries are matched on their Name value, and the break keeps only the first match.
          if (corresPondObj.get(dataName).equals(physicName)) {
            resultJson.put(dataDetail, corresPondObj);
            break;
          }
        }
      }
      resultJson.put("status", "success");
    } else {
      resultJson.put("status", "fail");
    }
    dRes.setModel(resultJson);
    return dRes;
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对sqlDataDetail中功能的直接调用
   */
  @Service("sqlDataDetailFront")
  public ISwordResponse sqlDataDetailFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    // sqlDataDetail ignores its map argument.
    ISwordResponse res = sqlDataDetail(httpServerPort, httpServerContextPath, null);
    return res;
  }

  /**
   * 对数据库监控的快速SQL请求管理界面.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回给前端的ISwordResponse，存入了解析、计算后的JSon数据
   */
  @Service("sqldatadetail")
  public ISwordResponse sqlDataDetail(int port, String modelName, Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    StringBuilder jsonOfSqlSourceURL = new StringBuilder(LOCALURL).append(port).append(modelName)
        .append("/druid/sql.json");
    JSONObject getJson = urlConnection(jsonOfSqlSourceURL.toString());
    JSONArray contentArray = null;
    if (getJson != null) {
      contentArray = getJson.getJSONArray("Content");
    }
    // 返回为一个JSonObject，其中Content的值为JSonArray
    if (contentArray != null) {
      JSONObject item = null;
      String executeCount = "ExecuteCount";
      String totalTime = "TotalTime";
      String aveTimeString = "AveTime";
      float tempExecuteCount = 0;
      float tempTotalTime = 0;
      for (int i = 0; i < contentArray.size(); i++) {
        item = (JSONObject) contentArray.get(i);
        tempExecuteCount = item.getFloatValue(executeCount);
        tempTotalTime = item.getFloatValue(totalTime);
        // Rows are changed in place, so the AveTime fields travel inside getJson when it is
        // wrapped below.
        item.put(aveTimeString,
            divideFloatReturnString(tempTotalTime, tempExecuteCount));
      }
    }
    dRes.setModel(addStatusToResult(getJson));
    return dRes;
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对webDataDetail中功能的直接调用
   */
  @Service("webDataDetailFront")
  public ISwordResponse webDataDetailFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    ISwordResponse res = webDataDetail(httpServerPort, httpServerContextPath, null);
    return res;
  }

  /**
   * 对数据库监控的web项目管理界面.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回给前端的ISwordResponse，存入了解析后的JSon数据
   */
  @Service("webdatadetail")
  public ISwordResponse webDataDetail(int port, String modelName, Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    StringBuilder jsonOfWebSourceURL = new StringBuilder(LOCALURL).append(port).append(modelName)
        .append("/druid/webapp.json");
    // The webapp statistics are returned unchanged, with only the status wrapper added.
    JSONObject getJson = urlConnection(jsonOfWebSourceURL.toString());
    dRes.setModel(addStatusToResult(getJson));
    return dRes;
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对uriDataDetail中功能的直接调用
   */
  @Service("uriDataDetailFront")
  public ISwordResponse uriDataDetailFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    ISwordResponse res = uriDataDetail(httpServerPort, httpServerContextPath, null);
    return res;
  }

  /**
   * 对数据库监控的web-URI管理界面.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回给前端的ISwordResponse，存入了解析、计算后的JSon数据
   */
  @Service("uridatadetail")
  public ISwordResponse uriDataDetail(int port, String modelName, Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    // 发起请求
    StringBuilder jsonOfUriSourceURL = new StringBuilder(LOCALURL).append(port).append(modelName)
        .append("/druid/weburi.json");
    JSONObject getJson = urlConnection(jsonOfUriSourceURL.toString());
    JSONArray array = null;
    if (getJson != null) {
      array = getJson.getJSONArray("Content");
    }
    // resultArray later replaces Content. It holds only the rows that survive the filtering below,
    // with their URIs shortened.
    JSONArray resultArray = new JSONArray();
    if (array != null) {
      // 拼接项目名
      String modelUrl = new StringBuilder(modelName).toString();
      // 拼接项目地址下的sword部分
      String normalRequestUrl = new StringBuilder(modelUrl).append("/sword").toString();
      String staticUrl = new StringBuilder(modelUrl).append("/static").toString();
      String uriInJson = "URI";
      String requestCountJson = "RequestCount";
      String requestTimeMillisJson = "RequestTimeMillis";
      String jdbcExecuteTimeMillisJson = "JdbcExecuteTimeMillis";
      String jdbcExecuteCountJson = "JdbcExecuteCount";
      String aveRequestJson = "AveRequestTimeMillis";
      String aveJdbcJson = "AveJdbcTimeMillis";
      // 存储截取字符串，可以从/开始
      int cutModelUrlLength = (modelUrl).length();
      int cutNormalUrlLength = (normalRequestUrl).length();
      int cutLength = 0;
      float requestCount = 0;
      float requestTimeMillis = 0;
      float jdbcExecuteTimeMillis = 0;
      float jdbcExecuteCount = 0;
      int length = array.size();
      for (int i = 0; i < length; i++) {
        JSONObject item = array.getJSONObject(i);
        if (item != null) {
          String localURL = item.getString(uriInJson);
          // 去除项目地址后的URI地址
          if (localURL == null || localURL.startsWith(staticUrl)) {
            continue;
          }
          // The more specific "/sword" prefix is tested first so that it is removed completely
          // rather than leaving "/sword" at the front.
          if (localURL.startsWith(normalRequestUrl)) {
            cutLength = cutNormalUrlLength;
          } else {
            cutLength = cutModelUrlLength;
          }
          item.put(uriInJson, localURL.substring(cutLength));
          // The item is added before its averages are computed. Because the array holds the same
          // object, the fields put below still appear in the result.
          resultArray.add(item);
          // 计算平均请求时间和平均数据库执行时间
          requestCount = item.getFloatValue(requestCountJson);
          requestTimeMillis = item.getFloatValue(requestTimeMillisJson);
          jdbcExecuteTimeMillis = item.getFloatValue(jdbcExecuteTimeMillisJson);
          jdbcExecuteCount = item.getFloatValue(jdbcExecuteCountJson);
          // AveRequestTimeMillis = RequestTimeMillis / RequestCount; for example, 900 ms over 3
          // requests gives "300.00", and a count of 0 gives "0.00".
          item.put(aveRequestJson,
              divideFloatReturnString(requestTimeMillis, requestCount));
          // AveJdbcTimeMillis is JdbcExecuteTimeMillis divided by JdbcExecuteCount, with the same
          // zero-divisor rule as above.
          item.put(aveJdbcJson,
              divideFloatReturnString(jdbcExecuteTimeMillis, jdbcExecuteCount));
        }
      }
    }
    // 存入解析后的数据
    if (getJson != null) {
      getJson.put("Content", resultArray);
    }
    dRes.setModel(addStatusToResult(getJson));
    return dRes;
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对sessionDataDetail中功能的直接调用
   */
  @Service("sessionDataDetailFront")
  public ISwordResponse sessionDataDetailFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    ISwordResponse res = sessionDataDetail(httpServerPort, httpServerContextPath, null);
    return res;
  }

  /**
   * 对数据库监控最高最繁忙会话的管理界面.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回给前端的ISwordResponse，存入了解析后的JSon数据
   */
  @Service("sessiondatadetail")
  public ISwordResponse sessionDataDetail(int port, String modelName,
      Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    StringBuilder jsonOfSessionSourceURL = new StringBuilder(LOCALURL).append(port)
        .append(modelName).append("/druid/websession.json");
    // The session statistics are passed through unchanged apart from the status wrapper.
    JSONObject getJson = urlConnection(jsonOfSessionSourceURL.toString());
    dRes.setModel(addStatusToResult(getJson));
    return dRes;
  }

  /**
   * 将获取到的httpSevlet请求的url进行处理，从中获取出port和ModelName.
   * @param iReq 前端传来的请求
   * @return 返回对dataSource中功能的直接调用
   */
  @Service("dataSourceFront")
  public ISwordResponse dataSourceFront(ISwordRequest iReq) {
    int httpServerPort = iReq.getHttpServerPort();
    String httpServerContextPath = iReq.getHttpServerContextPath();
    ISwordResponse res = dataSource(httpServerPort, httpServerContextPath, null);
    // dataSource ignores both its map argument and the port; only the context path is used, as the
    // root label.
    return res;
  }

  /**
   * 获取目前系统中注册的数据源信息.
   * @param port 请求的端口号
   * @param modelName 请求的项目地址在端口后的部分
   * @param noPara 未使用的参数
   * @return dRes 返回给前端的ISwordResponse，存入了解析、结构化的JSon数据
   */
  @Service("dataSource")
  public ISwordResponse dataSource(int port, String modelName, Map<String, String[]> noPara) {
    ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
    JSONObject resultJson = new JSONObject();
    // 存放目前数据源中的所有信息，美化后的树形结构
    List<DataSourceTreeElement> treeElements = new ArrayList<DataSourceTreeElement>();
    // Every "/" becomes the label prefix, so a context path of "/app" is shown as "项目 app".
    modelName = modelName.replace("/", "项目 ");
    // 第一行设置为项目名
    DataSourceTreeElement rootElement = new DataSourceTreeElement("", "000", modelName, 0);
    treeElements.add(rootElement);
    // 获取当前持久层配置信息
    SwordPersistenceInfo swordPersistenceInfo = SwordDatasourceConf.getInfo();
    // 获得所有的多数据源信息
    Map<String, SwordMultiDataSourceInfo> allMutiDataSource = swordPersistenceInfo
        .getAllMultiDsInfo();
    // 需要获取当前系统使用的基准数据源，也就是default为true的名字，返回给前端
    String currentBaseSourceName = null;
    String currentPhysicName = null;
    // 获得多数据源中的键值，即当前springId对应的多数据源
    for (String key : allMutiDataSource.keySet()) {
      SwordMultiDataSourceInfo mutiItem = allMutiDataSource.get(key);
      // 此为springid层数据库
      String mutiElementName = mutiItem.getName();
      String elementId = UUID.randomUUID().toString();
      int sortedId = 1;
      // The default entry gets a label prefix and sort value 0, and the others get 1. The sort
      // below applies DataSourceTreeElement's own ordering to these values.
      if (mutiItem.isDefault()) {
        mutiElementName = new StringBuilder("(默认数据源)").append(mutiElementName).toString();
        sortedId = 0;
      }
      DataSourceTreeElement mutiElement = new DataSourceTreeElement(rootElement,
          elementId, mutiElementName, sortedId);
      treeElements.add(mutiElement);
      // 获取多数据源中，R以及W所对应的数据源信息
      Map<String, List<String>> contentOfMutiDataSources = mutiItem.getAllKeyAndDataSource();
      // 此循环中的值真正表示了注册数据源的信息，即R、W层数据库下面的名称
      for (String secondKey : contentOfMutiDataSources.keySet()) {
        List<String> dataSources = contentOfMutiDataSources.get(secondKey);
        for (int i = 0; i < dataSources.size(); i++) {
          String sourceDataElementId = UUID.randomUUID().toString();
          int sourceDataSortId = 1;
          String dataSourceName = dataSources.get(i);
          String physicDsName = null;
          // physicDsName keeps the undecorated source name, while dataSourceName receives a role
          // prefix for display.
          physicDsName = dataSourceName;
          // Roles are compared case-insensitively. A W source gets sort value 0, and R sources and
          // other roles keep 1.
          if ("W".equalsIgnoreCase(secondKey)) {
            sourceDataSortId = 0;
            dataSourceName = new StringBuilder("(读写库)").append(dataSourceName).toString();
            // The check relies on the prefix added above for the default entry. If the default
            // group lists several W sources, the last one read is reported.
            if (mutiElementName.contains("默认数据源")) {
              currentPhysicName = physicDsName;
              currentBaseSourceName = dataSourceName;
            }
          } else if ("R".equalsIgnoreCase(secondKey)) {
            dataSourceName = new StringBuilder("(只读库)").append(dataSourceName).toString();
          } else {
            // An unknown role is shown in parentheses as it stands; for example, key "X" with
            // source "ds1" gives "(X)ds1".
            dataSourceName = new StringBuilder("(").append(secondKey).append(")")
                .append(dataSourceName).toString();
          }
          DataSourceTreeElement sourceElement = new DataSourceTreeElement(mutiElement,
              sourceDataElementId, dataSourceName, sourceDataSortId);
          // The leaf carries the raw physical name next to its decorated label.
          sourceElement.setPhysicDsName(physicDsName);
          treeElements.add(sourceElement);
        }
      }
    }
    // The root, group and leaf nodes are sorted together in one flat list, using
    // DataSourceTreeElement's natural ordering.
    Collections.sort(treeElements);
    resultJson.put("treeList", treeElements);
    // Both current names stay null when no default datasource has a W entry. Status is always
    // success because nothing here is fetched over HTTP.
    resultJson.put("currentDbName", currentBaseSourceName);
    resultJson.put("currentPhysicName", currentPhysicName);
    resultJson.put("status", "success");
    dRes.setModel(resultJson);
    return dRes;
  }

}
