/*
 * Exports configuration from the database as text files and builds the same text for callers that
 * publish it. SQL entries are read row by row into maps keyed by sqlKey; a later row with the same
 * key replaces an earlier one, and the maps are rendered as an XML document of sql elements.
 * Exception entries become key=value lines in properties form. A row whose sql column holds the
 * marker "bsql" takes its statement text from a Clob instead, read through ClobToString.
 * pzglExportConfigFiles ties these together per group, writing one exception file and one SQL file
 * for each group ID.
 */
package com.zaldavan.sword.tools.pzgl.common;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.service.BizBaseService;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.tools.pzgl.common.utils.StringUtils;
import com.zaldavan.sword.tools.pzgl.common.utils.UnicodeUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ServiceContainer
public class PzglExportConfigFileService extends BizBaseService {

	static SwordLogUtils log = SwordLogUtils.getLogger(PzglExportConfigFileService.class);

	public PzglExportConfigFileService() throws SwordBaseCheckedException {
		super();
	}

	/**
	 * Command-line entry point that needs four arguments, in the order filePath, branchId,
	 * coveredBranchId and groupIds. The platform must be started before the service can be looked
	 * up by name.
	 */
	public static void main(String args[]) throws SwordBaseCheckedException {
		SwordPlatformManager.startPlatform();
		log.info("开始导出");
		SwordServiceUtils.callService("pzglExportConfigFiles", new Object[] { args[0], args[1] ,args[2],args[3]});
		log.info("导出结束");
	}

	/**
	 * ICS模块调用接口 获取ICS需要的sql信息
	 * 
	 * @param list
	 * 
	 * @param branchId
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	@Service
	public Map<String, Map<String, Object>> getIcsConfigSqlFile(List<Map<String, String>> list, String branchId)
			throws SwordBaseCheckedException {
		Map<String, Map<String, Object>> tempMap;
		// Every SQL entry of the branch, with no other filter, forms the base map.
		List<Map<String, Object>> mapList = querySQLMapList(null, null, null, null, null, branchId);
		// Capacity is half again the row count, for example 100 rows give 150.
		tempMap = new HashMap<String, Map<String, Object>>(mapList.size() * 3 / 2);
		Map<String, Object> sqlMap;

		for (Map<String, Object> map : mapList) {
			tempMap.put((String) map.get("sqlKey"), map);
		}

		SQLParam param = new SQLParam();
		Map<String, String> map;
		String sqlKey;
		String sql;
		// The for-update stores each fetched row under its sqlKey after the body runs, so a
		// requested key/version overrides the base entry of the same key or adds a new one.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); tempMap.put((String) sqlMap.get("sqlKey"), sqlMap)) {
			map = (Map<String, String>) iterator.next();
			sqlKey = (String) map.get("key");
			// Despite its name, sql holds the requested version here; it is the second bound
			// value.
			sql = (String) map.get("version");
			// The single SQLParam is reused for every entry, so it must be cleared before the two
			// values are bound.
			param.clearParams();
			param.addParam(sqlKey);
			param.addParam(sql);
			sqlMap = getPersistenceService().queryMapByKey("pzglQuerySqlByKeyAndVersion",
					param);
		}

		return tempMap;
	}


	/**
	 * 按条件查询SQL列表
	 * 
	 * @param sqlKey
	 * @param groupId 配置分组， 多个使用逗号分隔, ALL表示全部
	 * @param editer
	 * @param updateTimeFrom
	 * @param updateTimeTo
	 * @param branchId 分支号
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> querySQLMapList(String sqlKey, String groupId, String editer,
			String updateTimeFrom, String updateTimeTo, String branchId) throws SwordBaseCheckedException {
		// Branch is the only required filter; an empty branch fails before any query runs.
		if (StringUtils.isEmpty(branchId)) {
			throw new SwordBaseCheckedException("查询列表分支参数不能为空");
		}
		SQLParam param = new SQLParam();
		// Each optional filter is bound as a flag (1 when empty, 2 when set) followed by its
		// value, and the statement decides from the flag whether to apply it. For example, a null
		// sqlKey binds 1 then null.
		param.addParam(StringUtils.isEmpty(sqlKey) ? 1 : 2);
		param.addParam(sqlKey);
		param.addParam(StringUtils.isEmpty(groupId) || "ALL".equals(groupId) ? 1 : 2);
		// groupIdMacro appends its bound group IDs right after the group flag, so binding order
		// here has to follow the placeholder order of the statement.
		param.addMacroParam(groupIdMacro(param, groupId));
		param.addParam(StringUtils.isEmpty(editer) ? 1 : 2);
		param.addParam(editer);
		param.addParam(StringUtils.isEmpty(updateTimeFrom) ? 1 : 2);
		param.addParam(updateTimeFrom);
		param.addParam(StringUtils.isEmpty(updateTimeTo) ? 1 : 2);
		param.addParam(updateTimeTo);
		param.addParam(branchId);
		param.addParam("Y");
		// updateTimeTo is bound a second time, after the branch and "Y" values, and must stay in
		// this position.
		param.addParam(StringUtils.isEmpty(updateTimeTo) ? 1 : 2);
		param.addParam(updateTimeTo);

		List<Map<String, Object>> list_new=new ArrayList<Map<String, Object>>();
		
		List<Map<String, Object>> mapList = getPersistenceService().queryMapListByKey("pzglExportSQLConfig", param);
		for(Map<String, Object> row:mapList){
			String key = (String) row.get("sqlKey");
			String tableNames = (String) row.get("tableNames");
			String sql = (String) row.get("sql");
			Clob bsql = (Clob) row.get("bsql");  
			     
			// A row whose sql equals "bsql" in any case has its text in the bsql Clob. If reading
			// fails, the stack trace is printed and sql keeps the marker value.
			if(sql.equalsIgnoreCase("bsql")){
				try{
					sql=ClobToString(bsql);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Rows are changed in place, with the resolved text replacing the sql value, and then
			// collected into the new list.
			row.put("sqlKey", key);
			row.put("tableNames", tableNames);
			row.put("sql",sql);
			list_new.add(row);
		}
		
		return list_new;
	}
	
	
	/**
	 * 构造分组条件宏，分组ID以绑定参数方式加入
	 */
	private static String groupIdMacro(SQLParam param, String groupId) {
		// An empty group or ALL yields no macro and binds nothing extra.
		if (StringUtils.isEmpty(groupId) || "ALL".equals(groupId)) {
			return "";
		}
		// For "G1, G2" this returns "or t.group_id in (?,?)" and binds "G1" and "G2", each
		// trimmed, in that order.
		String[] ids = groupId.split(",");
		StringBuilder sb = new StringBuilder("or t.group_id in (");
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
			param.addParam(ids[i].trim());
		}
		return sb.append(")").toString();
	}

	  /**
	   * Reads the Clob line by line and joins the lines with "\n", dropping each line terminator
	   * and any final one; "a\r\nb\n" becomes "a\nb". An empty Clob gives "".
	   */
	  public String ClobToString(Clob clob) throws Exception {    
	    	  
		      String reString = "";
		      java.io.Reader is = clob.getCharacterStream();// 得到流   
		      BufferedReader br = new BufferedReader(is);   
		      String s = null;
		      s = br.readLine();

		      StringBuffer sb = new StringBuffer();   
		      while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING   
			  sb.append(s);   
			  s = br.readLine();
			  if (s != null) {// 行与行之间保留换行
				  sb.append("\n");
			  }
		      }   
		      reString = sb.toString();
		      return reString;   
		  }

	/**
	 * 按分组导出异常配置文件和SQL配置文件
	 * 
	 * @param filePath
	 * @param branchId
	 * @param groupIds
	 *            - 配置分组， 多个使用逗号分隔, ALL表示全部
	 * @throws IOException
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void pzglExportConfigFiles(String filePath, String branchId, String coveredBranchId, String groupIds)
			throws SwordBaseCheckedException, IOException {
		log.info("开始获取异常配置信息");
		// The comma-separated IDs are used as given, except that ALL is replaced by every group ID
		// from pzglQueryAllSqlGroup.
		String[] groupIdArr = groupIds.split(",");
		if ("ALL".equals(groupIds)) {
			List groupIdList = getPersistenceService().queryColumnListByKey("pzglQueryAllSqlGroup", null, 1);
			groupIdArr = (String[]) groupIdList.toArray(groupIdArr);
		}
		
		// 导出异常文件
		String[] groupIdCopy = groupIdArr;
		int count = groupIdArr.length;
		for (int i = 0; i < count; i++) {
			String groupId = groupIdCopy[i];
			String exceptionContent = getExceptionConfigContent(null, groupId, null, null, null, null);
			log.info("转换前异常配置内容："+exceptionContent);
			// Content is logged, passed through UnicodeUtil.chinaToUnicode, logged again, and then
			// written as UTF-8.
			exceptionContent =UnicodeUtil.chinaToUnicode(exceptionContent);
			log.info("转换后异常配置内容："+exceptionContent);
			// The file name comes from the group's name with "_" turned into "-"; a name
			// "base_cfg" gives exception-base-cfg.properties.
			String excepitonFilePath = filePath + File.separator + "exception-"
					+ getGroupFileNameByGroupId(groupId).replace("_", "-") + ".properties";
			log.info("开始写入异常配置文件：" + excepitonFilePath);
			// 写入异常文件
			writeFileToPath(new ByteArrayInputStream(exceptionContent.getBytes("UTF-8")), excepitonFilePath);
			
		}

		// 导出SQL文件
		groupIdCopy = groupIdArr;
		count = groupIdArr.length;
		for (int i = 0; i < count; i++) {
			String groupId = groupIdCopy[i];
			// SQL content merges the covered branch and the branch, with the branch winning for a
			// shared sqlKey.
			String sqlConfigContent = getSQLConfigContent(null, groupId, null, null, null, branchId, coveredBranchId);
			
			// 写入SQL文件
			String sqlFilePath = filePath + File.separator + "sql-" + getGroupFileNameByGroupId(groupId).replace("_", "-") + ".xml";
			log.info("开始写入SQL配置文件" + sqlFilePath);
			writeFileToPath(new ByteArrayInputStream(sqlConfigContent.getBytes("UTF-8")), sqlFilePath);
		}
	}

	@SuppressWarnings("unchecked")
	private String getGroupFileNameByGroupId(String groupId) throws SwordBaseCheckedException {
		SQLParam param = new SQLParam();
		param.addParam(groupId);
		Object name = getPersistenceService().queryColumnByKey("pzglQueryGroupZmmcById", param, 1);
		return (String) name;
	}

	/**
	 * 按条件查询异常列表
	 * 
	 * @param exception
	 * @param groupId
	 *            配置分组， 多个使用逗号分隔, ALL表示全部
	 * @param exceptionKey
	 * @param creator
	 * @param updateTimeFrom
	 * @param updateTimeTo
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	@Service
	public String getExceptionConfigContent(String exception, String groupId, String exceptionKey, String creator,
			String updateTimeFrom, String updateTimeTo) throws SwordBaseCheckedException {
		SQLParam param = new SQLParam();
		// Each optional filter binds either a placeholder such as "!exception" when empty or the
		// value itself, and then binds the raw value again.
		param.addParam(StringUtils.isEmpty(exception) ? "!exception" : exception);
		param.addParam(exception);
		param.addParam(StringUtils.isEmpty(groupId) || "ALL".equals(groupId) ? "!groupId" : groupId);
		// The group ID list is inserted as a macro with its own bound IDs, as in querySQLMapList.
		param.addMacroParam(groupIdMacro(param, groupId));
		param.addParam(StringUtils.isEmpty(exceptionKey) ? "!exceptionKey" : exceptionKey);
		param.addParam(exceptionKey);
		param.addParam(StringUtils.isEmpty(creator) ? "!creator" : creator);
		param.addParam(creator);
		param.addParam(StringUtils.isEmpty(updateTimeFrom) ? "!updateTimeFrom" : updateTimeFrom);
		param.addParam(updateTimeFrom);
		param.addParam(StringUtils.isEmpty(updateTimeTo) ? "!updateTimeTo" : updateTimeTo);
		param.addParam(updateTimeTo);
		param.addParam("Y");
		// As in querySQLMapList, the updateTimeTo pair is bound again after "Y".
		param.addParam(StringUtils.isEmpty(updateTimeTo) ? "!updateTimeTo" : updateTimeTo);
		param.addParam(updateTimeTo);
		List<Map<String, Object>> mapList = getPersistenceService().queryMapListByKey("pzglQueryExceptionListByKey",
				param);
		
		StringBuffer resBuffer = new StringBuffer(mapList.size() * 64);
		for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			// One line per row in the form key=value ending in "\r\n"; a missing value prints as
			// "null".
			resBuffer.append(map.get("exceptionKey")).append("=").append(map.get("exception")).append("\r\n");
		}
		String fileContent = resBuffer.toString();
		return fileContent;
	}

	/**
	 * 按条件查询sql列表
	 * 
	 * @param sqlKey
	 * @param groupId
	 * @param editer
	 * @param updateTimeFrom
	 * @param updateTimeTo
	 * @param branchId
	 *            若同时传入值，只取分支中的值
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	@Service
	public String getSQLConfigContent(String sqlKey, String groupId, String editer, String updateTimeFrom,
			String updateTimeTo, String branchId, String coveredBranchId) throws SwordBaseCheckedException {
		Map<Object, Map<String,Object>> mapByKey = new HashMap<Object, Map<String,Object>>();
		List<Map<String, Object>> mapList;
		Iterator iterator;
		// The covered branch, when given, is loaded first so that its entries serve as defaults.
		if (!StringUtils.isEmpty(coveredBranchId)) { 
			//查询主线的内容
			mapList = querySQLMapList(sqlKey, groupId, editer, updateTimeFrom, updateTimeTo, coveredBranchId);
			for (iterator = mapList.iterator(); iterator.hasNext();) {
				Map map = (Map) iterator.next();
				mapByKey.put(map.get("sqlKey"), map);
			}
		}

		// 查询分支线上的内容 替换主线内容
		mapList = querySQLMapList(sqlKey, groupId, editer, updateTimeFrom, updateTimeTo, branchId);
		for (iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			mapByKey.put(map.get("sqlKey"), map);
		}

		return getSQLConfig(mapByKey);

	}

	
	@SuppressWarnings("unchecked")
	@Service
	public String getSQLConfigPublishContent(String groupId) throws SwordBaseCheckedException {
		// Rows are keyed by sqlKey, so when keys repeat the last row read is kept.
		Map<Object,Map<String,Object>>mapByKey = new HashMap<Object,Map<String,Object>>();
		SQLParam param = new SQLParam();
		param.addParam(groupId);
		List mapList = getPersistenceService().queryMapListByKey("pzglPublishSQLConfig", param);
		for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map)iterator.next();
			mapByKey.put(map.get("sqlKey"), map);
		}
		return getSQLConfig(mapByKey);

	}

	@SuppressWarnings("unchecked")
	private String getSQLConfig(Map<Object,Map<String,Object>>mapByKey) throws SwordBaseCheckedException {
		// Entries come out in HashMap order, which does not follow the query order and can differ
		// between runs.
		StringBuffer resBuffer = new StringBuffer(mapByKey.size() * 512);
		resBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<sql-full>\r\n");
		for (Iterator<Map<String,Object>> valueIterator = mapByKey.values().iterator(); valueIterator.hasNext();) {
			Map map = (Map) valueIterator.next();
			
			String rsql=null;
			String sql = null;
			String key = (String) map.get("sqlKey");
			String sqlValue = (String) map.get("sql");  
			
			
			
			// A "bsql" marker triggers a lookup by key, which binds the same key twice. If several
			// rows come back, the statement from the last one is used.
			if(sqlValue.equalsIgnoreCase("bsql")){
				
				SQLParam param = new SQLParam();
			
				param.addParam(key);
		
				param.addParam(key);
				
				
				List mapList = getPersistenceService().queryMapListByKey("querysqlbysqlkey",param);

				for(Iterator iterator=mapList.iterator();iterator.hasNext();){
					
					Map map1=(Map)iterator.next();
					
					String rowSql=(String) map1.get("sql");
					Clob bsql=(Clob) map1.get("bsql");       		        		          
					log.info(rowSql);  
					log.info(bsql);

					   
					// Text is read from the Clob only when the row also carries the marker and the
					// Clob is non-null; otherwise the plain sql value is taken.
					if(rowSql.equalsIgnoreCase("bsql") && bsql!=null){
						try {
							
							rsql=ClobToString(bsql);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						rsql=rowSql;
					}
					
				}
				
				
				
			}else{
				rsql=sqlValue;
			}
			
			try {
				// Ampersands, angle brackets and double quotes are turned into entities so the
				// statement can sit inside the sql attribute.
				sql = rsql.toString().replaceAll("&","&amp;").replaceAll(">","&gt;").replaceAll("<","&lt;").replaceAll("\"","&quot;");
				log.info(sql);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			

			
			String tableNames = (String) map.get("tableNames");
			String jcOperateType = (String) map.get("jcOperateType");
			String name = "";
			// Operation codes 01, 02 and 03 label the entry Add, Update or Delete; any other code
			// leaves an empty label, giving "<!--  -->".
			if ("01".equals(jcOperateType)) {
				name = "Add";
			}
			if ("02".equals(jcOperateType)) {
				name = "Update";
			}
			if ("03".equals(jcOperateType)) {
				name = "Delete";
			}
			
			resBuffer.append("<!-- ").append(name).append(" -->\r\n");
			// Key and table names are written without escaping; only the statement text is
			// escaped.
			resBuffer.append("<sql key=\"").append(key).append("\" sql=\"").append(sql).append("\" tables=\"")
					.append(tableNames).append("\" />").append("\r\n");
		
		}
		resBuffer.append("</sql-full>");

		String fileContent = resBuffer.toString();
		return fileContent;
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	@Service
	public String getSQLConfigPublishContentOper(String groupId) throws SwordBaseCheckedException {
		// Same as getSQLConfigPublishContent, but rows come from pzglPublishSQLConfigOper and
		// rendering goes through getSQLConfigOper.
		Map<Object,Map<String,Object>>mapByKey = new HashMap<Object,Map<String,Object>>();
		SQLParam param = new SQLParam();
		param.addParam(groupId);
		List mapList = getPersistenceService().queryMapListByKey("pzglPublishSQLConfigOper", param);
		for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map)iterator.next();
			mapByKey.put(map.get("sqlKey"), map);
		}
		return getSQLConfigOper(mapByKey);

	}
	
	@SuppressWarnings("unchecked")
	private String getSQLConfigOper(Map<Object,Map<String,Object>>mapByKey) throws SwordBaseCheckedException {
		StringBuffer resBuffer = new StringBuffer(mapByKey.size() * 512);
		resBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<sql-full>\r\n");
		for (Iterator<Map<String,Object>> valueIterator = mapByKey.values().iterator(); valueIterator.hasNext();) {
			Map map = (Map) valueIterator.next();
			
			String rsql=null;
			String sql = null;
			String key = (String) map.get("sqlKey");
			String sqlValue = (String) map.get("sql");  
			
			
			
			if(sqlValue.equalsIgnoreCase("bsql")){
				
				SQLParam param = new SQLParam();
			
				param.addParam(key);
		
				param.addParam(key);
				
				
				List mapList = getPersistenceService().queryMapListByKey("quertsqlbysqlkey",param);
				
				for(Iterator iterator=mapList.iterator();iterator.hasNext();){
					
					Map map1=(Map)iterator.next();
					
					String rowSql=(String) map1.get("sql");
					Clob bsql=(Clob) map1.get("bsql");       		        		          
					log.info(rowSql);  
					log.info(bsql);

					   
					if(rowSql.equalsIgnoreCase("bsql") && bsql!=null){
						try {
							
							rsql=ClobToString(bsql);
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else{
						rsql=rowSql;
					}
				}
				
				
				
			}else{
				rsql=sqlValue;
			}
			
			try {
				sql = rsql.toString().replaceAll("&","&amp;").replaceAll(">","&gt;").replaceAll("<","&lt;").replaceAll("\"","&quot;");
				log.info(sql);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			

			
			String tableNames = (String) map.get("tableNames");
			String jcOperateType = (String) map.get("jcOperateType");
			String name = "";
			if ("01".equals(jcOperateType)) {
				name = "Add";
			}
			if ("02".equals(jcOperateType)) {
				name = "Update";
			}
			if ("03".equals(jcOperateType)) {
				name = "Delete";
			}
			
			resBuffer.append("<!-- ").append(name).append(" -->\r\n");
			resBuffer.append("<sql key=\"").append(key).append("\" sql=\"").append(sql).append("\" tables=\"")
					.append(tableNames).append("\" />").append("\r\n");
		
		}
		resBuffer.append("</sql-full>");

		String fileContent = resBuffer.toString();
		return fileContent;
	}
	
	
	@SuppressWarnings("unchecked")
	@Service
	public String getExceptionConfigPublishContent(String groupId)
			throws SwordBaseCheckedException  {
		// The group ID is the only bound value; output has the same key=value form as
		// getExceptionConfigContent.
		SQLParam param = new SQLParam();
		param.addParam(groupId);
		List<Map<String, Object>> mapList = getPersistenceService().queryMapListByKey("pzglPublishExceptionConfig", param);
		StringBuffer resBuffer = new StringBuffer(mapList.size() * 64);
		for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			resBuffer.append(map.get("exceptionKey")).append("=").append(map.get("exception")).append("\r\n");
		}
		String fileContent = resBuffer.toString();
		return fileContent;
		
	}

	@SuppressWarnings("unchecked")
	@Service
	public String getExceptionConfigPublishContentOper(String groupId)
			throws SwordBaseCheckedException  {
		SQLParam param = new SQLParam();
		param.addParam(groupId);
		List<Map<String, Object>> mapList = getPersistenceService().queryMapListByKey("pzglPublishExceptionConfigOper", param);
		StringBuffer resBuffer = new StringBuffer(mapList.size() * 64);
		for (Iterator iterator = mapList.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			
			// Each entry is preceded by a properties comment line such as "# Add ", using the same
			// operation codes as the SQL export.
			String jcOperateType = (String) map.get("jcOperateType");
			String name = "";
			if ("01".equals(jcOperateType)) {
				name = "Add";
			}
			if ("02".equals(jcOperateType)) {
				name = "Update";
			}
			if ("03".equals(jcOperateType)) {
				name = "Delete";
			}
			
			resBuffer.append("# ").append(name).append(" \r\n");
			
			resBuffer.append(map.get("exceptionKey")).append("=").append(map.get("exception")).append("\r\n");
		}
		String fileContent = resBuffer.toString();
		return fileContent;
		
	}

	/**
	 * 写入文件到指定路径
	 * 
	 * @param fileIs
	 *            - 文件流
	 * @param filePath
	 *            - 文件路径
	 * @throws SwordBaseCheckedException
	 */
	private void writeFileToPath(InputStream fileIs, String filePath) throws SwordBaseCheckedException {
		// Copies the stream in blocks of up to 1024 bytes until read reports no more data, then
		// flushes. Any IOException is rethrown as SwordBaseCheckedException, and an existing file
		// at the path is overwritten.
		OutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = fileIs.read(buffer)) > 0) {
				os.write(buffer, 0, size);
			}
			os.flush();
		} catch (IOException e) {
			throw new SwordBaseCheckedException("写文件失败", e);
		} finally {
			// Both streams are closed only once the output stream was opened, and errors raised
			// while closing are ignored.
			if (os != null) {
				try {
					fileIs.close();
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
