/*
 * Stores XML voucher documents in the xmlpz data source and keeps index rows for them, moving each
 * document through status 1, 2, 3, then 4 or back to 2, with status 6 on the receiving side.
 * confirmSaveXMLToQzpz validates and commits documents, then calls the index service by name.
 * extractAndSerializeQzpzInfo writes status 2 rows to a file that saveToXMLHxpz reads back, and
 * handleXMLReceived records the outcome and calls saveZjDzbj. Reads resolve index rows through
 * getHxpzXMLIndexInfoList, then fetch each document locally or by a cross-node request. Services
 * guarded by checkZJNode run only where isZJNodeName accepts the node name.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordSequenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.persistence.handler.MapHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ServiceContainer
public class YspzXMLManageService {

	private SwordLogUtils log = SwordLogUtils.getLogger(YspzXMLManageService.class);
	
	/** xml数据暂存(刚导入) */ 
	public static final String XML_STATUS_TEMPORARY = "1";
	/** xml数据已转入区县数据服务器 */
	public static final String XML_STATUS_SAVE = "2";
	/** xml数据已发往总局 */
	public static final String XML_STATUS_SENT = "3";
	/** xml数据已接收 */
	public static final String XML_STATUS_RECEIVE = "4";
	/** xml数据已归档 */
	public static final String XML_STATUS_YGD = "5";
	/** xml数据已省级上传 */
	public static final String XML_STATUS_SJSC = "6";
	/** xml存储位置：省级凭证库 */
	public static final String XML_CCWZ_SJQZPZ = "0";
	/** xml存储位置：总局凭证库  */
	public static final String XML_CCWZ_ZJHXPZ = "1";
	/** xml电子化标记-未电子化  */
	public static final String XML_STATUS_DZ_WDZ = "0";
	/** xml电子化标记-电子化成功  */
	public static final String XML_STATUS_DZ_SUCCESS = "1";
	/** xml电子化标记-电子化失败  */
	public static final String XML_STATUS_DZ_FAILED = "2";
	
	/**
	 * Node name that isZJNodeName accepts besides names starting with C000; the cache lookup in
	 * extractAndSerializeQzpzInfo uses the same literal as part of its key.
	 */
	public static final String SWJGBM_ZJ = "00000000000";
	
	/** 凭证序列化文件中允许出现的JDK类型 */
	private static final Set<String> SERIALIZED_JDK_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.ArrayList", "java.util.LinkedList", "java.util.Date", "java.sql.Timestamp", "java.sql.Date",
			"java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Short",
			"java.lang.Byte", "java.lang.Double", "java.lang.Float", "java.lang.Boolean", "java.lang.Character",
			"java.math.BigDecimal", "java.math.BigInteger"));
	
	/**总局凭证库插入扩展信息SQL*/
	private static final String sqlInsert = "insert into yspz_xmlywglkzb"+
	"(yspz_xmllsh,lcslid,djxh,slswsx_dm,xmlpzhsj,hdslid,sjslid,ywuuid,dzbzdszl_dm,qdly_dm,lrr_dm,lrrq,sjgsdq,sjgsrq,yspzywylzd1)"+
	" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Joins extension rows (a) to index rows (t) on yspz_xmllsh and binds lcslid, hdslid, sjgsdq
	 * in that order. Like the four queries below, it returns every column of a plus the listed
	 * index columns, newest xmlpzhsj first, so LRR_DM, LRRQ, SJGSDQ and SJGSRQ read by
	 * IndexAndExtensionInfoHandler come from a.
	 */
	private static final String sqlQueryLHS = "select a.*, t.yspz_xmlccwz,t.yspz_xmlsjgssjjg," +
		"t.yspz_xmlywzj1, t.yspz_xmlywzj2, t.yspz_xmldzbj, t.yspz_xmldzrq, t.yspz_xmlbh, t.yspz_xmlsjlyqd, t.yspz_xmlzbzs" +
		" from yspz_xmlywglkzb a, yspz_xmlzjsyb t where a.yspz_xmllsh = t.yspz_xmllsh" +
		" and a.lcslid = ? and a.hdslid = ? and a.sjgsdq = ? order by a.xmlpzhsj desc ";
	
	/**
	 * Same join, filtered by sjslid then sjgsdq.
	 */
	private static final String sqlQuerySS = "select a.*, t.yspz_xmlccwz,t.yspz_xmlsjgssjjg," +
		"t.yspz_xmlywzj1, t.yspz_xmlywzj2, t.yspz_xmldzbj, t.yspz_xmldzrq, t.yspz_xmlbh, t.yspz_xmlsjlyqd, t.yspz_xmlzbzs" +
		" from yspz_xmlywglkzb a, yspz_xmlzjsyb t where a.yspz_xmllsh = t.yspz_xmllsh" +
		" and a.sjslid = ? and a.sjgsdq = ? order by a.xmlpzhsj desc ";
	
	/**
	 * Same join, filtered by lcslid then sjgsdq, with no hdslid condition.
	 */
	private static final String sqlQueryLS = "select a.*, t.yspz_xmlccwz,t.yspz_xmlsjgssjjg," +
		"t.yspz_xmlywzj1, t.yspz_xmlywzj2, t.yspz_xmldzbj, t.yspz_xmldzrq, t.yspz_xmlbh, t.yspz_xmlsjlyqd, t.yspz_xmlzbzs" +
		" from yspz_xmlywglkzb a, yspz_xmlzjsyb t where a.yspz_xmllsh = t.yspz_xmllsh" +
		" and a.lcslid = ? and a.sjgsdq = ? order by a.xmlpzhsj desc ";
	
	/**
	 * Same join, filtered by ywuuid then sjgsdq.
	 */
	private static final String sqlQueryYS = "select a.*, t.yspz_xmlccwz,t.yspz_xmlsjgssjjg," +
		"t.yspz_xmlywzj1, t.yspz_xmlywzj2, t.yspz_xmldzbj, t.yspz_xmldzrq, t.yspz_xmlbh, t.yspz_xmlsjlyqd, t.yspz_xmlzbzs" +
		" from yspz_xmlywglkzb a, yspz_xmlzjsyb t where a.yspz_xmllsh = t.yspz_xmllsh" +
		" and a.ywuuid = ? and a.sjgsdq = ? order by a.xmlpzhsj desc ";
	
	/**
	 * Same join, binding ywuuid, sjgsdq and dzbzdszl_dm in that order.
	 */
	private static final String sqlQueryYSD = "select a.*, t.yspz_xmlccwz,t.yspz_xmlsjgssjjg," +
		"t.yspz_xmlywzj1, t.yspz_xmlywzj2, t.yspz_xmldzbj, t.yspz_xmldzrq, t.yspz_xmlbh, t.yspz_xmlsjlyqd, t.yspz_xmlzbzs" +
		" from yspz_xmlywglkzb a, yspz_xmlzjsyb t where a.yspz_xmllsh = t.yspz_xmllsh" +
		" and a.ywuuid = ? and a.sjgsdq = ? and a.dzbzdszl_dm = ? order by a.xmlpzhsj desc ";
	
	
	/**
	 * 保存XML数据到区县凭证服务器
	 * @param sjgsdq 数据归属地区
	 * @param xmlDatas XML数据对象列表
	 * @throws SwordBaseCheckedException 
	 */
	@Service
	public List<XMLDataVO> batchSaveXMLToQzpz(String sjgsdq, List<XMLDataVO> xmlDatas) throws SwordBaseCheckedException{
		// Both checks run before any row is built, so an empty region or list writes nothing.
		if(isEmpty(sjgsdq)){
			throw new SwordBaseCheckedException("数据归属地区不能为空");
		}
		if(xmlDatas == null || xmlDatas.size() < 1){
			throw new SwordBaseCheckedException("保存的凭证列表不能为空");
		}
		// One timestamp is shared by every row in the batch and is used for both lrrq and sjgsrq.
		Date now = SwordDateUtils.getSystemCurrentTime().getTime();
		String sessionLrr_dm = SwordSessionUtils.getUserID();
		List<SQLParam> params = new ArrayList<SQLParam>(xmlDatas.size());
		SQLParam param = null;
		String data = null;
		String id = null;
		for(XMLDataVO xmlData : xmlDatas){
			param = new SQLParam();
			data = xmlData.getData();
			// One item with empty data aborts the whole batch, because the insert only runs after
			// the loop.
			if(isEmpty(data)){
				throw new SwordBaseCheckedException("XML(data)字段不能为空");
			}
			// The session user takes precedence; the item's own lrr_dm is read only when the
			// session has no user.
			String lrr_dm = sessionLrr_dm;
			if(isEmpty(lrr_dm)){
				if(isEmpty((lrr_dm = xmlData.getLrr_dm()))){
					throw new SwordBaseCheckedException("会话中当前登录人为空时，录入人员属性不能为空");
				}
			}
			// A fresh random id is generated for every item, replacing any id the VO already
			// carried.
			id = SwordSequenceUtils.generateRandomString();
			// Bind order must match pds_yspzxml_insertXmlData: ywzj1, ywzj2, code, data, lrr_dm,
			// lrrq, sjgsrq, sjgsdq, status, id. Null ywzj values are stored as empty strings.
			param.addParam(xmlData.getYwzj1()==null ? "" : xmlData.getYwzj1());
			param.addParam(xmlData.getYwzj2()==null ? "" : xmlData.getYwzj2());
			param.addParam(xmlData.getCode());
			param.addParam(xmlData.getData());
			param.addParam(lrr_dm);
			param.addParam(now);
			param.addParam(now);
			param.addParam(sjgsdq);
			param.addParam(XML_STATUS_TEMPORARY);
			param.addParam(id);
			params.add(param);
			
			// The caller's VOs are updated in place and the same list is returned. Passing these
			// ids to confirmSaveXMLToQzpz later makes it update the rows instead of inserting new
			// ones.
			xmlData.setId(id);
			xmlData.setLrr_dm(lrr_dm);
			xmlData.setLrrq(now);
			xmlData.setSjgsrq(now);
			xmlData.setSjgsdq(sjgsdq);
		}
		IPersistenceService dao = getPersistenceService();
		// Unlike confirmSaveXMLToQzpz, this method does not call commit itself.
		dao.executeBatchByKey("pds_yspzxml_insertXmlData",params);
		return xmlDatas;
	}



	/**
	 * 确认保存XML数据到区县凭证服务器
	 * 同时保存与总局凭证库关联的索引表数据
	 * 
	 * @param ywzj1 业务组别
	 * @param ywzj2 业务唯一标识
 	 * @param sjgsdq 数据归属地区
	 * @param sjlyqd 数据来源渠道
	 * @param xmlDataList XML数据对象列表
	 * @throws SwordBaseCheckedException 
	 */
	@Service
	public void confirmSaveXMLToQzpz(String ywzj1, String ywzj2, String sjgsdq, String sjlyqd, List<XMLDataVO> xmlDataList)
			throws SwordBaseCheckedException{
		// All five arguments are checked before any XSD validation or database access.
		if(isEmpty(ywzj1)){
			throw new SwordBaseCheckedException("业务主键一(业务组别)不能为空");
		}
		if(isEmpty(ywzj2)){
			throw new SwordBaseCheckedException("业务主键二(交易流水号)不能为空");
		}
		if(isEmpty(sjgsdq)){
			throw new SwordBaseCheckedException("数据归属地区不能为空");
		}
		if(isEmpty(sjlyqd)){
			throw new SwordBaseCheckedException("数据来源取到不能为空");
		}
		if(xmlDataList == null){
			throw new SwordBaseCheckedException("XMLDataVO 列表不能为空");
		}
		int voSize = xmlDataList.size();
		if(voSize == 0){
			throw new SwordBaseCheckedException("保存的凭证列表长度不能为0");
		}
		List<XMLIndexInfoVO> xmlIndexInfoList = new ArrayList<XMLIndexInfoVO>(voSize);
		Date now = SwordDateUtils.getSystemCurrentTime().getTime();
		String sessionLrr_dm = SwordSessionUtils.getUserID();
		// The node name is read once up front. getCurrentServerNodeName throws when it is empty,
		// so nothing is saved on a node without a name.
		String nodeName = getCurrentServerNodeName();
		// lrrq and sjgsrq share one timestamp across all items.
		Date lrrq = now;
		Date sjgsrq = now;
		List<SQLParam> insertParams = new ArrayList<SQLParam>();
		List<SQLParam> updateParams = new ArrayList<SQLParam>();
		String code;
		String xml;
		SQLParam param;
		String xmlDataId;
		for(XMLDataVO xmlData : xmlDataList){
			boolean exist = false;	//保存到区县凭证服务器的数据是否已经存在
			code = xmlData.getCode();
			xml = xmlData.getData();
			if(isEmpty(xml)){
				throw new SwordBaseCheckedException("XML编号:"+code+",XMLDataVO中的XML(data)属性不能为空");
			}
			String lrr_dm = sessionLrr_dm;
			if(isEmpty(lrr_dm)){
				if(isEmpty((lrr_dm = xmlData.getLrr_dm()))){
					throw new SwordBaseCheckedException("会话中当前登录人为空时，录入人员属性不能为空");
				}
			}
			String xsdFileName = code;	//校验XML数据内容是否符合xsd文件要求
			// For example, code "ABC" is validated against "ABC.xsd", while "abc.XSD" is used
			// unchanged; a null code is passed through as null.
			if(code != null && !code.toLowerCase().endsWith(".xsd")){
				xsdFileName += ".xsd";
			}
			// Validation runs per item inside the loop, so a failing document aborts the call
			// before any insert or update is executed.
			XSDValidator.validateXMLByXSD(false,xsdFileName,xml);
			
			xmlDataId = xmlData.getId();	//已有流水号时判断数据是否已经存在
			if(xmlDataId != null){
				// Only a count of exactly one counts as existing; otherwise the row is inserted
				// under the caller's id.
				exist = queryQzpzXMLDataExists(xmlDataId);
			}else{
				// An item without an id is always treated as new.
				xmlDataId = SwordSequenceUtils.generateRandomString();
			}
			
			//根据当前节点是总局节点还是省局节点，决定保存索引表中的[存储位置]字段的值
			String ccwz = XML_CCWZ_SJQZPZ;
			// Evaluated for every item: ZJ nodes record location 1, other nodes location 0.
			if(this.currentIsZJServer()){
				ccwz = XML_CCWZ_ZJHXPZ;
			}
			
			//保存到区县凭证服务器
			param = new SQLParam();
			param.addParam(ywzj1);
			param.addParam(ywzj2);
			param.addParam(code);
			param.addParam(xml);
			// Existing rows keep their original lrr_dm and lrrq. The update therefore binds eight
			// values (ywzj1, ywzj2, code, xml, sjgsrq, sjgsdq, status, id) against ten for an
			// insert, and the two statement keys must follow these orders.
			if(!exist){
				param.addParam(lrr_dm);
				param.addParam(lrrq);
			}
			param.addParam(sjgsrq);
			param.addParam(sjgsdq);
			// Both the insert and the update paths put the document at status 2.
			param.addParam(XML_STATUS_SAVE);
			param.addParam(xmlDataId);
			if(exist){
				updateParams.add(param);
			}else{
				insertParams.add(param);
			}
			//保存与总局凭证库关联的索引表数据
			XMLIndexInfoVO xmlIndexInfo = new XMLIndexInfoVO();
			xmlIndexInfo.setId(xmlDataId);
			xmlIndexInfo.setCode(code);
			xmlIndexInfo.setYwzj1(ywzj1);
			xmlIndexInfo.setYwzj2(ywzj2);
			xmlIndexInfo.setCcwz(ccwz);
			// Every index row records the size of the whole list; a three-item call gives each row
			// zbzs 3.
			xmlIndexInfo.setZbzs(voSize);
			xmlIndexInfo.setLrr_dm(lrr_dm);
			xmlIndexInfo.setLrrq(lrrq);
			xmlIndexInfo.setSjgsrq(sjgsrq);
			xmlIndexInfo.setSjgsdq(sjgsdq);
			xmlIndexInfo.setSjlyqd(sjlyqd);
			// sjgssjjg records the saving node, which getXMLDataVOFromZJ later uses to route reads
			// of this document.
			xmlIndexInfo.setSjgssjjg(nodeName);
			XMLExtensionInfoVO extensionVO = xmlData.getExtensionInfoVO();
			// The caller's extension VO is stamped in place. xmlpzhsj defaults to the save time
			// only when unset, and IndexAndExtensionInfoHandler builds an extension VO only when
			// XMLPZHSJ is non-null.
			if(extensionVO != null){
				extensionVO.setLrr_dm(lrr_dm);
				extensionVO.setLrrq(lrrq);
				extensionVO.setSjgsrq(sjgsrq);
				extensionVO.setSjgsdq(sjgsdq);
				if(extensionVO.getXmlpzhsj() == null){
					extensionVO.setXmlpzhsj(lrrq);
				}
				xmlIndexInfo.setExtensionInfoVO(extensionVO);
			}
			xmlIndexInfoList.add(xmlIndexInfo);
		}
		IPersistenceService dao = getPersistenceService();
		// Inserts run before updates, and empty batches are skipped. Both are committed before the
		// index service is called, so a failure in that call leaves the document rows saved at
		// status 2 without their index rows.
		if(insertParams.size() > 0){
			dao.executeBatchByKey("pds_yspzxml_insertXmlData",insertParams);
		}
		if(updateParams.size() > 0){
			dao.executeBatchByKey("pds_yspzxml_updateXmlData",updateParams);
		}
		//提交保存XML数据的事务
		dao.commit();
		//保存到总局凭证库的索引表
		SwordServiceUtils.callService("CDS_YSPZ_saveIndexInfoToHxpz",new Object[]{xmlIndexInfoList});
	}
	
	/**
	 * 保存凭证索引信息到总局凭证库
	 * @param xmlIndexInfos
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="CDS_YSPZ_saveIndexInfoToHxpz")
	public void saveIndexInfoToHxpz(Collection<XMLIndexInfoVO> xmlIndexInfos) throws SwordBaseCheckedException{
		// Throws unless the current node passes isZJNodeName, before any parameter is built.
		checkZJNode("CDS_YSPZ_saveIndexInfoToHxpz");
		// Capacities are taken from the input size, so a null collection throws
		// NullPointerException here.
		List<SQLParam> params = new ArrayList<SQLParam>(xmlIndexInfos.size());
		List<SQLParam> extensionParams = new ArrayList<SQLParam>(xmlIndexInfos.size());
		List<SwordSQL> sqls = new ArrayList<SwordSQL>(xmlIndexInfos.size());
		SQLParam param;
		SQLParam extensionParam;
		for(XMLIndexInfoVO xmlIndexInfo : xmlIndexInfos){
			// The document id serves as the index key and as the first column of the extension
			// insert, linking the two tables on yspz_xmllsh as the join queries expect.
			String yspz_xmllsh = xmlIndexInfo.getId();
			param = new SQLParam();
			// Twelve values in the order of cds_yspzxml_saveIndexInfoToZjpz; zbzs is boxed to Long
			// for binding.
			param.addParam(yspz_xmllsh);
			param.addParam(xmlIndexInfo.getYwzj1());
			param.addParam(xmlIndexInfo.getYwzj2());
			param.addParam(xmlIndexInfo.getCcwz());
			param.addParam(xmlIndexInfo.getCode());
			param.addParam(xmlIndexInfo.getLrr_dm());
			param.addParam(xmlIndexInfo.getLrrq());
			param.addParam(xmlIndexInfo.getSjgsrq());
			param.addParam(xmlIndexInfo.getSjgsdq());
			param.addParam(xmlIndexInfo.getSjlyqd());
			param.addParam(Long.valueOf(xmlIndexInfo.getZbzs()));
			param.addParam(xmlIndexInfo.getSjgssjjg());
			params.add(param);
			
			//扩展信息添加
			XMLExtensionInfoVO extensionInfoVO = xmlIndexInfo.getExtensionInfoVO();
			if(extensionInfoVO != null){
				// Runs before any statement is executed, so if checkInsertData throws, neither
				// table is touched for the whole collection.
				extensionInfoVO.checkInsertData();
				extensionParam = new SQLParam();
				// Fifteen values matching the column list of sqlInsert, from yspz_xmllsh to
				// yspzywylzd1.
				extensionParam.addParam(yspz_xmllsh);
				extensionParam.addParam(extensionInfoVO.getLcslid());
				extensionParam.addParam(extensionInfoVO.getDjxh());
				extensionParam.addParam(extensionInfoVO.getSlswsx_dm());
				extensionParam.addParam(extensionInfoVO.getXmlpzhsj());
				extensionParam.addParam(extensionInfoVO.getHdslid());
				extensionParam.addParam(extensionInfoVO.getSjslid());
				extensionParam.addParam(extensionInfoVO.getYwuuid());
				extensionParam.addParam(extensionInfoVO.getDzbzdszl_dm());
				extensionParam.addParam(extensionInfoVO.getQdly_dm());
				extensionParam.addParam(extensionInfoVO.getLrr_dm());
				extensionParam.addParam(extensionInfoVO.getLrrq());
				extensionParam.addParam(extensionInfoVO.getSjgsdq());
				extensionParam.addParam(extensionInfoVO.getSjgsrq());
				extensionParam.addParam(extensionInfoVO.getYwylzd1());
				extensionParams.add(extensionParam);
				// One SwordSQL per extension row keeps sqls and extensionParams the same length
				// and order for executeBatchBySQLs.
				sqls.add(new SwordSQL("yspzxml_insert_yspz_xmlywglkzb", sqlInsert, new String[]{"yspz_xmlywglkzb"}, -1));
			}
		}
		IPersistenceService dao = getPersistenceService();
		// Index rows are written before extension rows; a collection with no extension VOs skips
		// the second batch.
		if(params.size() > 0){
			dao.executeBatchByKey("cds_yspzxml_saveIndexInfoToZjpz",params);
		}
		if(extensionParams.size() > 0){
			dao.executeBatchBySQLs(sqls, extensionParams);
		}
	}

	/**
	 * 根据业务主键从总局获取凭证,可以指定获取的凭证的编码，不指定时，将获取对应编码的总局索引表中的所有数据
	 * 
	 * @param ywzj1 业务组别
	 * @param ywzj2 业务唯一标识
	 * @param xmlCode 凭证文件编号
	 * @param isFromZj 是否从总局取
	 * 
	 * @return 根据业务关键字从总局接口获取的凭证数据列表
	 * @throws SwordBaseCheckedException 
	 */
	@Service
	public List<XMLDataVO> getXMLPzInfo(String ywzj1, String ywzj2, String xmlCode, Boolean isFromZj) throws SwordBaseCheckedException{
		log.debug(new Object[]{"开始调用服务getXMLPzInfo: ",ywzj2});
		if(isEmpty(ywzj1)){
			throw new SwordBaseCheckedException("业务主键一(业务组别)不能为空");
		}
		if(isEmpty(ywzj2)){
			throw new SwordBaseCheckedException("业务主键二(交易流水号)不能为空");
		}
		/*
		 * 调用总局服务获得索引信息List<XMLIndexInfoVO>
		 * 查询条件是：业务主键一（业务组别）+业务主键二（交易流水号）+所属凭证类型
		 */
		Map<String,Object> map = new HashMap<String,Object>();
		// Keys zb and jyid select the first branch of getHxpzXMLIndexInfoList; a null xmlCode
		// there picks the query without the code filter.
		map.put("zb", ywzj1);
		map.put("jyid", ywzj2);
		map.put("xmlCode", xmlCode);
		@SuppressWarnings("unchecked")
		List<XMLIndexInfoVO> xmlIndexInfoList = (List<XMLIndexInfoVO>) SwordServiceUtils.callService("CDS_YSPZ_getHxpzXMLIndexInfoList",new Object[] {map});
		// An empty index result is an error here, while the other lookup services return an empty
		// list instead.
		if(xmlIndexInfoList.size() == 0){
			throw new SwordBaseCheckedException("总局索引表中未找到该信息ywzj1:"+
					ywzj1+",ywzj2:"+ywzj2
					+",xmlCode:"+xmlCode);
		}
		return queryXMLDataByIndexInfo(xmlIndexInfoList);
	}
	
	/**
	 * 根据xmlIndexInfo的List合集，查询得到对应的XMLDataVO数据集合
	 * @param xmlIndexInfoList
	 * @return
	 * @throws SwordBaseCheckedException 
	 */
	private List<XMLDataVO> queryXMLDataByIndexInfo(List<XMLIndexInfoVO> xmlIndexInfoList) throws SwordBaseCheckedException{
		List<XMLDataVO> xmlDataList = new ArrayList<XMLDataVO>(xmlIndexInfoList.size());
		XMLDataVO xmlDataVO;
		String ccwz;
		String xmllsh;
		String sjgssjjg;
		for(XMLIndexInfoVO xmlIndexInfo : xmlIndexInfoList){
			ccwz = xmlIndexInfo.getCcwz();		//存储位置
			xmllsh = xmlIndexInfo.getId();
			sjgssjjg = xmlIndexInfo.getSjgssjjg();
			// The local xmlpz source is tried first. Only a miss leads to the
			// YSPZ_ZJ_getXMLDataVOFromZJ call, which passes the index row's location and node.
			xmlDataVO = queryXmlDataFromLocalPZ(xmllsh);
			if(xmlDataVO == null){
				// getXMLDataVOFromZJ either returns a VO or throws in each of its branches.
				xmlDataVO = (XMLDataVO)SwordServiceUtils.callService("YSPZ_ZJ_getXMLDataVOFromZJ",new Object[] { xmllsh, ccwz, sjgssjjg});
			}
			// The extension data comes from the index row, replacing whatever the fetched VO held.
			// The result keeps the index list's order, which is newest xmlpzhsj first for the join
			// queries.
			xmlDataVO.setExtensionInfoVO(xmlIndexInfo.getExtensionInfoVO());
			xmlDataList.add(xmlDataVO);
		}
		return xmlDataList;
	}
	
	/**
	 * 根据流程实例id、数据归属地区查询凭证信息列表(通过此方法获取到的数据,只是xml凭证数据,不是索引信息列表)
	 * @param lcslid
	 * @param sjgsdq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="PDS_YSPZXML_getInfoByLcslidHdslidAndSjgsdq")
	public List<XMLDataVO> getInfoByLcslidHdslidAndSjgsdq(String lcslid,String hdslid1,String hdslid2,String sjgsdq) throws SwordBaseCheckedException
	{
		// hdslid1 and hdslid2 may be empty; they only decide which branch getHxpzXMLIndexInfoList
		// takes.
		if(isEmpty(lcslid) || isEmpty(sjgsdq))
		{
			throw new SwordBaseCheckedException("流程实例ID、数据归属地区均不能为空");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		// With both hdslid values empty, the lcslid+sjgsdq query runs. With hdslid1 set, the
		// hdslid1 query runs and hdslid2 is used only as a fallback. With only hdslid2 set, no
		// branch matches and the index service throws.
		map.put("lcslid", lcslid);
		map.put("hdslid1", hdslid1);
		map.put("hdslid2", hdslid2);
		map.put("sjgsdq", sjgsdq);
		@SuppressWarnings("unchecked")
		List<XMLIndexInfoVO> xmlIndexInfoList = (List<XMLIndexInfoVO>) SwordServiceUtils.callService("CDS_YSPZ_getHxpzXMLIndexInfoList",new Object[] {map});
		// Unlike getXMLPzInfo, finding no rows yields an empty list rather than an error.
		return queryXMLDataByIndexInfo(xmlIndexInfoList);
	}
	
	/**
	 * 根据事件实例id、数据归属地区返回对应的凭证数据列表(通过此方法获取到的数据,只是xml凭证数据,不是索引信息列表)
	 * @param sjslid
	 * @param sjgsdq
	 * @return 
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="PDS_YSPZXML_getInfoBySjslidAndSjgsdq")
	public List<XMLDataVO> getInfoBySjslidAndSjgsdq(String sjslid,String sjgsdq) throws SwordBaseCheckedException
	{
		if(isEmpty(sjslid) || isEmpty(sjgsdq))
		{
			throw new SwordBaseCheckedException("事件实例ID、数据归属地区均不能为空");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		// sjslid and sjgsdq select the second branch, which is tested before any lcslid or ywuuid
		// branch.
		map.put("sjslid", sjslid);
		map.put("sjgsdq", sjgsdq);
		@SuppressWarnings("unchecked")
		List<XMLIndexInfoVO> xmlIndexInfoList = (List<XMLIndexInfoVO>) SwordServiceUtils.callService("CDS_YSPZ_getHxpzXMLIndexInfoList",new Object[] {map});
		return queryXMLDataByIndexInfo(xmlIndexInfoList);
	}
	
	/**
	 * 根据业务对象大UUID、数据归属地区返回对应的凭证数据列表(通过此方法获取到的数据,只是xml凭证数据,不是索引信息列表)
	 * @param ywuuid
	 * @param dzbzdszlDm 电子标志代收种类代码(为空则获取所有类型的数据)
	 * @param sjgsdq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="PDS_YSPZXML_getInfoByYwuuidAndSjgsdq")
	public List<XMLDataVO> getInfoByYwuuidAndSjgsdq(String ywuuid, String dzbzdszlDm, String sjgsdq) throws SwordBaseCheckedException
	{
		if(isEmpty(ywuuid) || isEmpty(sjgsdq))
		{
			throw new SwordBaseCheckedException("业务UUID、数据归属地区均不能为空");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		// An empty dzbzdszlDm falls through to the plain ywuuid+sjgsdq query over all types;
		// otherwise the query also filters by dzbzdszl_dm.
		map.put("ywuuid", ywuuid);
		map.put("sjgsdq", sjgsdq);
		map.put("dzbzdszlDm", dzbzdszlDm);
		@SuppressWarnings("unchecked")
		List<XMLIndexInfoVO> xmlIndexInfoList = (List<XMLIndexInfoVO>) SwordServiceUtils.callService("CDS_YSPZ_getHxpzXMLIndexInfoList",new Object[] {map});
		return queryXMLDataByIndexInfo(xmlIndexInfoList);
	}
	
	/**
	 * Picks one index query from the map keys, testing branches in a fixed order so the first
	 * complete set wins: zb+jyid, sjslid+sjgsdq, lcslid+sjgsdq with both hdslid empty,
	 * lcslid+hdslid1+sjgsdq, ywuuid+sjgsdq+dzbzdszlDm, then ywuuid+sjgsdq. Any other combination
	 * throws. Only the zb+jyid branch returns rows without extension data.
	 */
	@SuppressWarnings("unchecked")
	@Service(serviceName="CDS_YSPZ_getHxpzXMLIndexInfoList")
	public List<XMLIndexInfoVO> getHxpzXMLIndexInfoList(Map<String, Object> map) throws SwordBaseCheckedException{
		checkZJNode("CDS_YSPZ_getHxpzXMLIndexInfoList");
		List<XMLIndexInfoVO> result = new ArrayList<XMLIndexInfoVO>();
		String[] tableNames = {"yspz_xmlywglkzb", "yspz_xmlzjsyb"};
		//获取入参
		String zb = (String)map.get("zb");
		// Each value is cast to String, so a non-String value under any of these keys throws
		// ClassCastException.
		String jyid = (String)map.get("jyid");
		String xmlCode = (String)map.get("xmlCode");
		String lcslid = (String)map.get("lcslid");
		String hdslid1 = (String)map.get("hdslid1");
		String hdslid2 = (String)map.get("hdslid2");
		String sjslid = (String)map.get("sjslid");
		String sjgsdq = (String)map.get("sjgsdq");
		String ywuuid = (String)map.get("ywuuid");
		String dzbzdszlDm = (String)map.get("dzbzdszlDm");
		// One SQLParam is filled by whichever branch runs; the hdslid branch clears and refills it
		// for its second query.
		SQLParam parameter = new SQLParam();
		
		//根据传入的条件查询符合条件的索引数据
		IPersistenceService dao = getPersistenceService();
		if(!isEmpty(zb) && !isEmpty(jyid)){
			parameter.addParam(zb);
			parameter.addParam(jyid);
			String sqlKey = "cds_yspzxml_queryHxpzXMLIndexInfoByYwzj";
			// Checked against null rather than isEmpty, so an empty xmlCode still selects the
			// query with the code filter.
			if(xmlCode != null){
				parameter.addParam(xmlCode);
				sqlKey = "cds_yspzxml_queryHxpzXMLIndexInfoByYwzjAndXmlCode";
			}
			// The key-based queries use IndexInfoHandler, which never attaches extension data.
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryByKey(sqlKey, parameter , new IndexInfoHandler()));
		}else if(!isEmpty(sjslid) && !isEmpty(sjgsdq)){
			parameter.addParam(sjslid);
			parameter.addParam(sjgsdq);
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtBySjslidAndSjgsdq", sqlQuerySS, tableNames, parameter , new IndexAndExtensionInfoHandler()));
		}else if((isEmpty(hdslid1) && isEmpty(hdslid2)) && !isEmpty(lcslid) && !isEmpty(sjgsdq)){
			parameter.addParam(lcslid);
			parameter.addParam(sjgsdq);
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtByLcslidAndSjgsdq", sqlQueryLS, tableNames, parameter , new IndexAndExtensionInfoHandler()));
		}else if(!isEmpty(lcslid) && !isEmpty(hdslid1) && !isEmpty(sjgsdq)){
			parameter.addParam(lcslid);
			parameter.addParam(hdslid1);
			parameter.addParam(sjgsdq);
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtByLcslidHdslidAndSjgsdq", sqlQueryLHS, tableNames, parameter , new IndexAndExtensionInfoHandler()));
			// The hdslid2 retry runs only when the hdslid1 query found nothing and hdslid2 is
			// non-null, so an empty-string hdslid2 is still bound.
			if(result.size() == 0 && hdslid2 != null){
				parameter.clearParams();
				parameter.addParam(lcslid);
				parameter.addParam(hdslid2);
				parameter.addParam(sjgsdq);
				result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtByLcslidHdslidAndSjgsdq", sqlQueryLHS, tableNames, parameter , new IndexAndExtensionInfoHandler()));
			}
		}else if(!isEmpty(dzbzdszlDm) && !isEmpty(ywuuid) && !isEmpty(sjgsdq)){
			parameter.addParam(ywuuid);
			parameter.addParam(sjgsdq);
			parameter.addParam(dzbzdszlDm);
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtByYwuuidSjgsdqAndDzbzdszlDm", sqlQueryYSD, tableNames, parameter , new IndexAndExtensionInfoHandler()));
		}else if(!isEmpty(ywuuid) && !isEmpty(sjgsdq)){
			parameter.addParam(ywuuid);
			parameter.addParam(sjgsdq);
			result.addAll((Collection<XMLIndexInfoVO>) dao.queryBySql("yspzxml_queryIndexAndExtByYwuuidAndSjgsdq", sqlQueryYS, tableNames, parameter , new IndexAndExtensionInfoHandler()));
		}else{
			// The map's text form is embedded in the message, so the keys that were passed can be
			// seen.
			throw new SwordBaseCheckedException("查询凭证调用参数不合法："+map);
		}
		return result;
	}
	
	/**
	 * Returns one document by id, read from the local xmlpz source or forwarded to another node.
	 * The local path is taken when sjgssjjg is a ZJ node name, equals the current node, or ccwz is
	 * 1. Otherwise ccwz must be 0 and the request goes to node sjgssjjg; any other ccwz throws.
	 * isZJNodeName throws on an empty sjgssjjg, so an index row without it fails before ccwz is
	 * checked.
	 */
	@Service(serviceName="YSPZ_ZJ_getXMLDataVOFromZJ")
	public XMLDataVO getXMLDataVOFromZJ(String xmllsh, String ccwz, String sjgssjjg) throws SwordBaseCheckedException{
		checkZJNode("YSPZ_ZJ_getXMLDataVOFromZJ");
		XMLDataVO xmlDataVO = null;
		String nodeName = getCurrentServerNodeName();
		if(isZJNodeName(sjgssjjg) || nodeName.equals(sjgssjjg) || XML_CCWZ_ZJHXPZ.equals(ccwz)){
			log.debug(new Object[]{"当前节点为：", nodeName, "，路由编码为：", sjgssjjg, ",开始查询本地凭证数据"});
			xmlDataVO = queryXmlDataFromQzpz(xmllsh);
		}else if(!XML_CCWZ_SJQZPZ.equals(ccwz)){
			throw new SwordBaseCheckedException("总局凭证库索引表XML流水号为:"+xmllsh+"的记录的[存储位置]字段中的值不正确，值为:"+ccwz);
		}else{
			log.debug("路由省局编码："+sjgssjjg);
			// The map carries xmllsh to PDS_yspzxml_queryXmlDataMapFromQzpz on the target node.
			// That service adds the VO under XMLDataVO and returns the same map.
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("xmllsh", xmllsh);
			@SuppressWarnings("unchecked")
			Map<String,Object> resMap = (Map<String,Object>)SwordServiceUtils.callService(
					"gdep_hxzg_common_request",new Object[] {nodeName, sjgssjjg, "PDS_yspzxml_queryXmlDataMapFromQzpz",param});
			// A null VO is reported along with every entry of the returned map, separated by HTML
			// line breaks, so the error shows what came back.
			xmlDataVO = (XMLDataVO) resMap.get("XMLDataVO");
			if(xmlDataVO == null){
				StringBuilder sBuilder = new StringBuilder("发起节点编码："+nodeName+"<br>\r\n")
					.append("目标节点代码："+sjgssjjg+"<br>");
				for(Map.Entry<String,Object> entry : resMap.entrySet()){
					sBuilder.append(entry.getKey()+":"+entry.getValue()).append("<br>\r\n");
				}
				throw new SwordBaseCheckedException("通过跨层查询凭证返回的returnMap中取到的XMLDataVO为空：<br>\r\n"+sBuilder);
			}
		}
		return xmlDataVO;
	}
	
	/**
	 * Same as queryXmlDataFromLocalPZ, except that a miss is logged with the node name and session
	 * id and then thrown instead of returning null.
	 */
	private XMLDataVO queryXmlDataFromQzpz(String xmllsh)
			throws SwordBaseCheckedException {
		XMLDataVO xmlVO = queryXmlDataFromLocalPZ(xmllsh);
		if(xmlVO == null){
			String sessionId = SwordServerContext.getSession().getSessionId();
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					new StringBuilder()
							.append("根据XML流水号:")
							.append(xmllsh)
							.append(",查询XML凭证数据结果集为空;")
							.append("报错节点为：")
							.append(SwordServerContext.getNodeName())
							.append(";报错会话ID为：")
							.append(sessionId).toString());
			log.error("凭证打印错误信息:", ex);
			throw ex;
		}
		return xmlVO;
	}

	/**
	 * Looks up one row by id and copies its camel-case keys onto a new VO. Returns null when the
	 * map is null or empty, which callers treat as the document not being stored locally.
	 */
	private XMLDataVO queryXmlDataFromLocalPZ(String xmllsh)
			throws SwordBaseCheckedException {
		SQLParam parameter = new SQLParam();
		parameter.addParam(xmllsh);
		Map<String,Object> xmlMap = this.getPersistenceService().queryMapByKey("pds_yspzxml_queryXmlDataByXmllsh", parameter);
		if(xmlMap != null && !xmlMap.isEmpty()){
			XMLDataVO xmlVO = new XMLDataVO();
			xmlVO.setId((String)xmlMap.get("yspzXmllsh"));
			xmlVO.setCode((String)xmlMap.get("yspzXmlbh"));
			xmlVO.setLrr_dm((String)xmlMap.get("lrrDm"));
			xmlVO.setLrrq((Date)xmlMap.get("lrrq"));
			xmlVO.setSjgsrq((Date)xmlMap.get("sjgsrq"));
			xmlVO.setSjgsdq((String)xmlMap.get("sjgsdq"));
			// processXMLData accepts either a String or a Clob for the XML column.
			Object xmlSj = xmlMap.get("yspzXmlsj");
			String xml = this.processXMLData(xmlSj);
			xmlVO.setData(xml);
			return xmlVO;
		}
		return null;
	}

	/**
	 * Returns null for a null value, the text for a String and the full content for a Clob, and
	 * throws for any other type. A SQLException from reading the Clob is wrapped with its message.
	 */
	private String processXMLData(Object xmlSj) throws SwordBaseCheckedException {
		String xml = null;
		if(xmlSj != null){
			if(xmlSj instanceof String){
				xml = (String)xmlSj;
			}else if(xmlSj instanceof Clob){
				try {
					xml = convertClobToString((Clob)xmlSj);
				} catch (SQLException e) {
					throw new SwordBaseCheckedException(e.getMessage(),e);
				}
			}else{
				throw new SwordBaseCheckedException("查询凭证数据字段返回不支持的类型:"+xmlSj.getClass().getName());
			}
		}
		return xml;
	}
	
	/**
	 * Cross-node entry point for getXMLDataVOFromZJ. It reads xmllsh from the map, adds the found
	 * VO under key XMLDataVO and returns the same map; a missing row throws rather than returning
	 * a map without the VO.
	 */
	@Service(serviceName="PDS_yspzxml_queryXmlDataMapFromQzpz")
	public Map<String,Object> queryXmlDataMapFromQzpz(Map<String,Object> map) throws SwordBaseCheckedException{
		String xmllsh = (String)map.get("xmllsh");
		XMLDataVO xmlDataVO = queryXmlDataFromQzpz(xmllsh);
		map.put("XMLDataVO", xmlDataVO);
		return map;
	}
	
	/**
	 * 查找省级凭证库数据是否存在，返回结果是1 返回true 否则返回false
	 * 
	 * @param yspz_xmllsh
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	private boolean queryQzpzXMLDataExists(String yspz_xmllsh) throws SwordBaseCheckedException{
		SQLParam parameter = new SQLParam();
		parameter.addParam(yspz_xmllsh);
		// The count column is cast to BigDecimal. A count of 2 reports false, the same as 0.
		int count = ((BigDecimal)getPersistenceService().queryColumnByKey("pds_yspzxml_queryXMLDataCountByXmllsh", parameter , 1)).intValue();
		return (count == 1);
	}
	
	

	/**
	 * 抽取、序列化省级凭证库未上传数据
	 * @param nodeFlag
	 * @param jyid
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public KcPzkVO extractAndSerializeQzpzInfo(String nodeFlag, String jyid) throws SwordBaseCheckedException{
		// src is both the lookup key for the output directory and the srcJg written to the result.
		String src = getCurrentServerNodeName();
		// The target code comes from the cache and the directory from a gdep service. Both are
		// fetched before either is checked, so the directory call runs even when the cache lookup
		// returns null.
		String dstJg = (String) SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", new Object[] {"A0000001000000002", "00000000000"});
		String filePath =(String)SwordServiceUtils.callService("gdep_getGdepDirectroyExPzkService",new Object[]{nodeFlag,src});
		if(dstJg == null){
			throw new SwordBaseCheckedException("缓存中查找不到总局税务机关代码，请检查参数表（CS_GY_XTCS,A0000001000000002,00000000000）配置情况");
		}
		if(isEmpty(filePath)){
			throw new SwordBaseCheckedException("获取跨层返回路径为空，入参：nodeFlag:"+nodeFlag+"; sourceId:"+src);
		}
		//拼一个文件名出来
		String fileName = SwordDateUtils.toDateTimeStr(13, SwordDateUtils.getSystemCurrentTime()) + ".hxpz";
		String fullFilePathAndName = filePath + File.separator + fileName;
		long s = System.nanoTime();
		ObjectOutputStream out = null;
		try {
			// FileOutputStream creates or truncates the file immediately, before any row is read.
			out = new ObjectOutputStream(new FileOutputStream(fullFilePathAndName));
			//抽取数据并序列化
			int count = 0;
			try {
				// One parameter holding status 2 is reused for every round. Each round moves its
				// rows to status 3 and commits, so a query on status 2 returns rows not yet
				// extracted.
				SQLParam param = new SQLParam();
				param.setDataSource(getDataSourceName());
				param.addParam(XML_STATUS_SAVE);
				// At most 100 rounds run, and a round yielding fewer than 1000 rows is taken as
				// the last. If the query returns at most 1000 rows per call, 2500 pending rows
				// take rounds of 1000, 1000 and 500.
				for(int i=0;i<100;i++){
					int tmp = extract(out,jyid,param);
					count += tmp;
					if(tmp < 1000){
						break;
					}
				}
			} catch (Exception e) {
				// A failure in the first round is rethrown. After earlier rounds it is only
				// logged, because those rounds already committed status 3 and their lists are in
				// the stream, so the file must still be finished.
				if(count == 0){
					throw e;
				}
				log.error("抽取数据时异常, 只序列化抽取成功的数据",e);
			}
			// The EOFObject ends saveToXMLHxpz's read loop. With no rows, no marker is written and
			// null is returned, while the finally block still closes the stream.
			if(count > 0){
				out.writeObject(new EOFObject());
			}else{
				return null;
			}
		} catch (Exception e) {
			// Any exception from the block, including a rethrown first-round failure, is wrapped
			// with its message.
			throw new SwordBaseCheckedException(e.getMessage(),e);
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				throw new SwordBaseCheckedException(e.getMessage(),e);
			}
		}
		// Converts nanoseconds to seconds; for example, 2,500,000,000 ns logs 2.5.
		log.debug(new Object[]{"执行时间：",Double.valueOf((System.nanoTime() - s)/1000000000.0),"秒"});
		// The size is read after close, so it includes the flushed stream and the end marker.
		File file  = new File(fullFilePathAndName);
		long fileSize = file.length();
		log.debug(new Object[]{"文件大小:",Long.valueOf(fileSize),"Byte"});
		// The result names the file to send and the two nodes involved: srcJg is this node and
		// dstJg is the cached target code.
		KcPzkVO kcPzkVO = new KcPzkVO();
		kcPzkVO.setFilePath(filePath);
		kcPzkVO.setFileName(fileName);
		kcPzkVO.setFileSize(fileSize);
		kcPzkVO.setSrcJg(src);
		kcPzkVO.setDstJg(dstJg);
		return kcPzkVO;
	}
	
	/**
	 * 序列化，
	 * 序列化成功写入日志表，
	 * 更新业务数据状态为已发送
	 * @param jyid
	 * @param param 查询条件
	 * @throws IOException
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	private int extract(ObjectOutputStream out, String jyid, SQLParam param) throws IOException, SwordBaseCheckedException {
		// One round: load rows for the parameters, log them against jyid, mark them status 3,
		// write the list to the stream and commit. Returns the row count, or 0 when nothing
		// matched.
		IPersistenceService dao = getPersistenceService();
		List<XMLDataVO> vos = (List<XMLDataVO>) dao.queryByKey("pds_yspzxml_queryXMLDataByZtxx",param,new ISwordResultHandler<List<XMLDataVO>>() {
			private static final long serialVersionUID = -3368350992770532578L;
			public List<XMLDataVO> handleResult(ResultSet rs) throws SQLException {
				if(rs == null){
					throw new SQLException("结果集为空");
				}
				// rs.getRow() only sets a starting capacity; the list grows as rows are read.
				List<XMLDataVO> xmlDataVOList = new ArrayList<XMLDataVO>(rs.getRow());
				XMLDataVO vo;
				while(rs.next()){
					vo = new XMLDataVO();
					vo.setId(rs.getString("YSPZ_XMLLSH"));
					vo.setCode(rs.getString("YSPZ_XMLBH"));
					Clob clobXml = rs.getClob("YSPZ_XMLSJ");
					// The Clob is read into a String while the result set is open, so the
					// serialized VO carries plain text.
					vo.setData(convertClobToString(clobXml));
					vo.setLrr_dm(rs.getString("LRR_DM"));
					vo.setLrrq(rs.getTimestamp("LRRQ"));
					vo.setSjgsrq(rs.getTimestamp("SJGSRQ"));
					vo.setSjgsdq(rs.getString("SJGSDQ"));
					vo.setYwzj1(rs.getString("YSPZ_XMLYWZJ1"));
					vo.setYwzj2(rs.getString("YSPZ_XMLYWZJ2"));
					xmlDataVOList.add(vo);
				}
				return xmlDataVOList;
			}
		});
		// Zero rows returns before any log, update or write, which ends the caller's loop.
		if(vos == null || vos.isEmpty()){
			return 0;
		}
		List<SQLParam> params = new ArrayList<SQLParam>(vos.size());
		SQLParam logParameter = null;
		Date now = SwordDateUtils.getSystemCurrentTime().getTime();
		// Log rows bind jyid, id, code, sjgsdq and one shared timestamp; handleXMLReceived later
		// finds these ids again by jyid.
		for(XMLDataVO vo : vos){
			logParameter = new SQLParam();
			logParameter.addParam(jyid);
			logParameter.addParam(vo.getId());
			logParameter.addParam(vo.getCode());
			logParameter.addParam(vo.getSjgsdq());
			logParameter.addParam(now);
			params.add(logParameter);
		}
		//写入日志表
		dao.executeBatchByKey("pds_yspzxml_insertSjXMLSendlog",params);
		// The same list is emptied and refilled with the status update parameters.
		params.clear();
		SQLParam parameter;
		for(XMLDataVO vo : vos){
			parameter = new SQLParam();
			parameter.addParam(XML_STATUS_SENT);	//改变已发送状态
			parameter.addParam(vo.getId());
			params.add(parameter);
		}
		//更新业务数据状态为已发送 
		dao.executeBatchByKey("pds_yspzxml_updateXmlZtxxByXmllsh", params);
		// The write happens after both batches but before the commit, so an IOException here
		// leaves this round uncommitted by this method.
		out.writeObject(vos);
		// reset clears the stream's back-reference table, so earlier lists are not kept reachable
		// through the stream and each round's list is written in full.
		out.reset();
		dao.commit();
		return vos.size();
	}
	
	/**
	 * 总局确认XML接收服务，省市服务，总局传过来处理结果后，则会调用此服务
	 * 
	 * @param jyids 传递过来的数据的凭证归集表的交易编号
	 * @param isSuccess 总局处理结果
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="PDS_YSPZ_handleXMLReceived")
	public void handleXMLReceived(Collection<String> jyids, Boolean isSuccess) throws SwordBaseCheckedException{
		// Success moves documents to status 4 and logs sfsccg 1; failure logs sfsccg 0.
		String ztxx = null;
		String sfsccg = null;
		// isSuccess is unboxed, so a null value throws NullPointerException before anything is
		// updated.
		if(isSuccess){
			ztxx = XML_STATUS_RECEIVE;
			sfsccg = "1";
		}else{
			//归集没能成功,状态置回已保存,以便重新上传
			ztxx = XML_STATUS_SAVE;
			sfsccg = "0";
		}
		SQLParam parameter = new SQLParam();
		IPersistenceService dao = getPersistenceService();
		// A set merges ids shared by several jyid values, so each document is updated once.
		Set<String> idSet = new HashSet<String>();
		for(String jyid : jyids){
			// One SQLParam is cleared and reused, first for the id lookup and then for the log
			// update of each jyid.
			parameter.clearParams();
			parameter.addParam(jyid);
			// Ids are read from the send log that extract wrote for this jyid.
			List<String> list = (List) dao.queryColumnListByKey("pds_yspzxml_queryXMLIDListFromLogByJyid",parameter,1);
			parameter.clearParams();
			// Each jyid's log row gets its own current time.
			parameter.addParam((Date)SwordDateUtils.getSystemCurrentTime().getTime());
			parameter.addParam(sfsccg);
			parameter.addParam(jyid);
			//更新上传日志表的接收时间和是否成功
			dao.executeUpdateBySql("yspzxml_updateSendStatus", "update YSPZ_XMLSJSCRZB set YSPZ_XMLSCJSSJ = ? , YSPZ_XMLSCSFCG = ? where YSPZ_XMLSCJYBH = ?",YspzConst.TABLENAMES_RZB, parameter);
			idSet.addAll(list);
		}
		// When no jyid has logged ids, neither the status update nor saveZjDzbj runs.
		if(idSet.size() < 1){
			return;
		}
		List<SQLParam> params = new ArrayList<SQLParam>(idSet.size());
		SQLParam param;
		for(String id : idSet){
			param = new SQLParam();
			param.addParam(ztxx);
			param.addParam(id);
			params.add(param);
		}
		//更新业务数据表
		dao.executeBatchByKey("pds_yspzxml_updateXmlZtxxByXmllsh", params);
		//保存总局电子标记
		SwordServiceUtils.callService("CDS_YSPZ_saveZjDzbj", new Object[]{idSet, isSuccess});
	}
	
	/**
	 * 根据XML流水号保存总局电子标记、电子日期信息
	 * @param idSet
	 * @param isSuccess
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName="CDS_YSPZ_saveZjDzbj")
	public void saveZjDzbj(Set<String> idSet, Boolean isSuccess) throws SwordBaseCheckedException{
		// On success, index rows get flag 1 and location 1; on failure, flag 2 and location 0. All
		// rows share one timestamp.
		checkZJNode("CDS_YSPZ_saveZjDzbj");
		String dzbj =XML_STATUS_DZ_FAILED;
		String ccwz = XML_CCWZ_SJQZPZ;//存储位置 0为省级凭证库
		if(isSuccess){
			dzbj = XML_STATUS_DZ_SUCCESS;
			ccwz = XML_CCWZ_ZJHXPZ;
		}
		Date dzrq = SwordDateUtils.getSystemCurrentTime().getTime();
		List<SQLParam> params = new ArrayList<SQLParam>(idSet.size());
		List<SQLParam> deleteParams = new ArrayList<SQLParam>(idSet.size());
		// Each id yields one update parameter (dzbj, dzrq, ccwz, id) and one delete parameter.
		for(String id : idSet){
			SQLParam param = new SQLParam();
			param.addParam(dzbj);
			param.addParam(dzrq);
			param.addParam(ccwz);
			param.addParam(id);
			params.add(param);
			SQLParam deleteParam = new SQLParam();
			deleteParam.addParam(id);
			deleteParams.add(deleteParam);
		}
		//更新索引表的数据
		IPersistenceService dao = getPersistenceService();
		// The index update always runs first; the delete below reuses the same id set.
		dao.executeBatchByKey("cds_yspzxml_updateZjDzInfoById", params);
		if(!isSuccess){
			//归集失败时删除对应的凭证数据
			dao.executeBatchByKey("pds_yspzxml_deleteXMLDataByXmllsh", deleteParams);
		}
	}

	/**
	 * 
	 * 反序列化XML流并保存至凭证库，本地调用服务
	 * 
	 * @param kcPzkVO 序列化文件的路径及文件名信息
	 * 
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void saveToXMLHxpz(KcPzkVO kcPzkVO) throws SwordBaseCheckedException {
		// Reads the file named by kcPzkVO and expects the layout extractAndSerializeQzpzInfo
		// writes: one List of XMLDataVO per round, then an EOFObject.
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(kcPzkVO.getFilePath() + File.separator + kcPzkVO.getFileName())){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class named in the stream is checked before loading, so an unlisted
					// type stops the read with InvalidClassException.
					if(!isSerializedPzClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "凭证序列化文件中不支持的类型");
					}
					return super.resolveClass(desc);
				}
			};
			Object obj;
			IPersistenceService dao = getPersistenceService();
			// The loop ends only at an EOFObject. A stream without one ends in EOFException, which
			// the catch below wraps, after earlier lists were already inserted.
			while(!((obj = in.readObject()) instanceof EOFObject)){
				@SuppressWarnings("unchecked")
				List<XMLDataVO> vos = (List<XMLDataVO>) obj;
				List<SQLParam> params = new ArrayList<SQLParam>(vos.size());
				List<SQLParam> idParams = new ArrayList<SQLParam>(vos.size());
				SQLParam param;
				SQLParam idParam;
				for(XMLDataVO xmlDataVO : vos){
					param = new SQLParam();
					idParam = new SQLParam();
					//参数顺序须与pds_yspzxml_insertXmlData中的字段顺序一致
					param.addParam(xmlDataVO.getYwzj1()==null ? "" : xmlDataVO.getYwzj1());
					param.addParam(xmlDataVO.getYwzj2()==null ? "" : xmlDataVO.getYwzj2());
					param.addParam(xmlDataVO.getCode());
					param.addParam(xmlDataVO.getData());
					param.addParam(xmlDataVO.getLrr_dm());
					param.addParam(xmlDataVO.getLrrq());
					param.addParam(xmlDataVO.getSjgsrq());
					param.addParam(xmlDataVO.getSjgsdq());
					// Imported rows take status 6 and keep the sender's id and stamps.
					param.addParam(XML_STATUS_SJSC);	//已省级上传
					param.addParam(xmlDataVO.getId());
					params.add(param);
					
					idParam.addParam(xmlDataVO.getId());
					idParams.add(idParam);
					//上传总局凭证时发现数据已经存在，
					//先删除已经存在的数据，再导入更新后的数据
					if(queryQzpzXMLDataExists(xmlDataVO.getId())){
						log.warn("上传总局凭证时发现数据已经存在("+xmlDataVO.getId()+"),开始执行删除操作,重新导入数据");
						dao.executeByKey("pds_yspzxml_deleteXMLDataByXmllsh", idParam);
					}
				}
				dao.executeBatchByKey("pds_yspzxml_insertXmlData",params);
			}
		} catch (Exception e) {
			// Every failure, including class rejection and database errors, is reported as the
			// same deserialization error with the cause attached.
			throw new SwordBaseCheckedException("反序列化对象失败！",e);
		}finally{
			try {
				if(in != null){
					in.close();
				}
			} catch (IOException e) {
				throw new SwordBaseCheckedException("序列化对象输入流关闭失败！",e);
			}
		}
	}
	
	/**
	 * 归档任务，完全后置，由省级服务进行任务调度
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	@Service(serviceName="YSPZ_SJ_archiveXML")
	public void archiveXML() throws SwordBaseCheckedException{
		long s = System.nanoTime();
		// Rows are moved in passes of up to 50000 ids, and each pass is split into IN lists of
		// 500.
		int pageSize = 50000;
		/**启用配置分页参数 */
		log.debug(new Object[]{"XML凭证归档,启用配置分页参数：PageSize=",Integer.valueOf(pageSize)});
		SQLParam parameter = new SQLParam();
		parameter.addParam(XML_STATUS_RECEIVE);
		IPersistenceService dao = getPersistenceService();
		// The count comes back through a MapHandler, and rowcount is cast to BigDecimal.
		Map<String,Object> countMap = (Map<String, Object>) dao.queryBySql("yspzxml_queryRowCountByZtxx", "select count(1) as rowcount from yspz_xmlsjb where yspz_xmlztxx = ?", new String[]{"yspz_xmlsjb"},parameter, (ISwordResultHandler) new MapHandler());
		//获取查询出的数据总记录数
		long totalCount = ((BigDecimal)countMap.get("rowcount")).longValue();
		//设置批次数
		long rowCount = totalCount;
		// Ceiling division: 120001 pending rows with pageSize 50000 give (120001+49999)/50000 = 3
		// passes.
		long pageCount = (rowCount+ pageSize -1) / pageSize;
		//设置每批次最大记录数
		parameter.addParam(Integer.valueOf(pageSize));
		List<String> tempXmllshList;
		for(long j=0; j<pageCount; j++){
			// Each pass reruns the same id query with status 4 and limit 50000. It moves forward
			// only because the copy and delete below take the returned rows out of the status 4
			// set.
			tempXmllshList = (List) dao.queryColumnListByKey("yspzxml_queryXmllshListByZtxxAndRownum", parameter,1);
			int intPageSize = 500;
			int intRowCount = tempXmllshList.size();
			// For 1200 ids this gives 3 chunks covering indexes 0-499, 500-999 and 1000-1199; the
			// last chunk always ends at intRowCount.
			int intPageCount = ( intRowCount + intPageSize -1 ) / intPageSize;
			//查询条件每次复用
			StringBuilder inParam = new StringBuilder(intPageSize*35);
			SQLParam param = new SQLParam();
			List<String> tempList = null;
			for(int i=0; i<intPageCount; i++){
				if(i==intPageCount-1){
					tempList = tempXmllshList.subList(intPageSize*i, intRowCount);
				}else{
					tempList = tempXmllshList.subList(intPageSize*i, intPageSize*(i+1));
				}
				if(tempList == null || tempList.size() == 0){
					continue;
				}
				for(String xmllsh : tempList){
					// Ids are quoted and comma-joined; ids a and b become 'a','b' once the
					// trailing comma is cut.
					inParam.append("'").append(xmllsh).append("',");
				}
				param.clearParams();
				// The joined list is added as a macro parameter and shared by the copy and delete
				// statements.
				param.addMacroParam(inParam.substring(0,inParam.length()-1));
				//本地调用走本地数据源
				dao.setDatasouceName(getDataSourceName());
				//遍历源头获取的记录集合，保存在归档表中
				dao.executeByKey("yspz_copyArchiveXML", param);
				//删除已保存在归档表中的数据
				dao.executeByKey("yspz_deleteArchivedXML",param);
				//提交事物(由于是分批次所以无法保证源头中的同一条记录同时存在于两个表中的一致性，这里是无法进行控制的)
				dao.commit();
				// Emptied after the commit, so the next chunk's list starts fresh.
				inParam.delete(0,inParam.length());
			}
			//批次结束后将集合对象释放
			tempXmllshList.clear();
			tempXmllshList = null;
		}
		// Logs the count taken before the passes, not the number of rows actually moved.
		log.debug(new Object[]{"共："+totalCount+"条记录，执行时间：",Double.valueOf((System.nanoTime() - s)/1000000000.0),"秒"});
	}
	
	/**
	 * 获取类的通用操作实例,使用凭证数据源
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	private IPersistenceService getPersistenceService()
			throws SwordBaseCheckedException {
		// Each call fetches the persistence service and points it at the xmlpz data source, so
		// every method here reads and writes that source.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		dao.setDatasouceName(getDataSourceName());
		return dao;
	}
	
	private String getDataSourceName() throws SwordBaseCheckedException{
		return "xmlpz";
	}
	
	/**
	 * Only null and the empty string count as empty; whitespace does not.
	 */
	private boolean isEmpty(String str){
		return str == null || "".equals(str);
	}
	
	/**
	 * Decides which class names the ObjectInputStream in saveToXMLHxpz may resolve. EOFObject and
	 * XMLDataVO, both in this package, pass the package prefix test.
	 */
	private static boolean isSerializedPzClass(String className){
		// Two-character names starting with '[' are one-dimensional primitive arrays such as "[B".
		// Object arrays like "[Ljava.lang.String;" are longer and fall through to the checks
		// below.
		if(className.length() == 2 && className.charAt(0) == '['){
			return true;
		}
		// Only the listed JDK types and classes under com.zaldavan.sword. may be resolved. Any other
		// class in the file makes resolveClass throw InvalidClassException, which aborts the whole
		// import.
		return SERIALIZED_JDK_CLASSES.contains(className) || className.startsWith("com.zaldavan.sword.");
	}
	
	/** 序列化文件的结束标记 */
	protected static final class EOFObject implements Serializable {
		/**
		 * A fixed value, so the writing and reading sides agree on the marker class version.
		 */
		private static final long serialVersionUID = 1L;
	 }

	
	/**
	 * Maps rows from the key-based index queries to index VOs without extension data; a null
	 * result set throws SQLException.
	 */
	private class IndexInfoHandler implements
			ISwordResultHandler<List<XMLIndexInfoVO>> {
		private static final long serialVersionUID = 1L;

		public List<XMLIndexInfoVO> handleResult(ResultSet rs) throws SQLException {
			if(rs == null){
				throw new SQLException("结果集为空");
			}
			List<XMLIndexInfoVO> xmlIndexInfoList = new ArrayList<XMLIndexInfoVO>(rs.getRow());
			XMLIndexInfoVO xmlIndexInfo;
			while(rs.next()){
				xmlIndexInfo = new XMLIndexInfoVO();
				xmlIndexInfo.setId(rs.getString("YSPZ_XMLLSH"));
				xmlIndexInfo.setYwzj1(rs.getString("YSPZ_XMLYWZJ1"));
				xmlIndexInfo.setYwzj2(rs.getString("YSPZ_XMLYWZJ2"));
				xmlIndexInfo.setCode(rs.getString("YSPZ_XMLBH"));
				xmlIndexInfo.setCcwz(rs.getString("YSPZ_XMLCCWZ"));
				xmlIndexInfo.setLrr_dm(rs.getString("LRR_DM"));
				xmlIndexInfo.setLrrq(rs.getTimestamp("LRRQ"));
				xmlIndexInfo.setSjgsrq(rs.getTimestamp("SJGSRQ"));
				xmlIndexInfo.setSjgsdq(rs.getString("SJGSDQ"));
				xmlIndexInfo.setSjlyqd(rs.getString("YSPZ_XMLSJLYQD"));
				// zbzs is read with getLong, so a NULL column becomes 0.
				xmlIndexInfo.setZbzs(rs.getLong("YSPZ_XMLZBZS"));
				xmlIndexInfo.setSjgssjjg(rs.getString("YSPZ_XMLSJGSSJJG"));
				xmlIndexInfoList.add(xmlIndexInfo);
			}
			return xmlIndexInfoList;
		}
	}
	
	/**
	 * Maps rows of the joined queries. The index fields are read by the same column names as
	 * IndexInfoHandler, and the extension VO reuses LRR_DM, LRRQ, SJGSDQ and SJGSRQ from the same
	 * row.
	 */
	class IndexAndExtensionInfoHandler implements
			ISwordResultHandler<List<XMLIndexInfoVO>> {
		private static final long serialVersionUID = -1803039190265034509L;

		public List<XMLIndexInfoVO> handleResult(ResultSet rs) throws SQLException {
			if(rs == null){
				throw new SQLException("结果集为空");
			}
			List<XMLIndexInfoVO> xmlIndexInfoList = new ArrayList<XMLIndexInfoVO>(rs.getRow());
			XMLIndexInfoVO xmlIndexInfo;
			XMLExtensionInfoVO extInfoVO;
			while(rs.next()){
				xmlIndexInfo = new XMLIndexInfoVO();
				xmlIndexInfo.setId(rs.getString("YSPZ_XMLLSH"));
				xmlIndexInfo.setYwzj1(rs.getString("YSPZ_XMLYWZJ1"));
				xmlIndexInfo.setYwzj2(rs.getString("YSPZ_XMLYWZJ2"));
				xmlIndexInfo.setCode(rs.getString("YSPZ_XMLBH"));
				xmlIndexInfo.setCcwz(rs.getString("YSPZ_XMLCCWZ"));
				xmlIndexInfo.setLrr_dm(rs.getString("LRR_DM"));
				xmlIndexInfo.setLrrq(rs.getTimestamp("LRRQ"));
				xmlIndexInfo.setSjgsrq(rs.getTimestamp("SJGSRQ"));
				xmlIndexInfo.setSjgsdq(rs.getString("SJGSDQ"));
				xmlIndexInfo.setSjlyqd(rs.getString("YSPZ_XMLSJLYQD"));
				xmlIndexInfo.setZbzs(rs.getLong("YSPZ_XMLZBZS"));
				xmlIndexInfo.setSjgssjjg(rs.getString("YSPZ_XMLSJGSSJJG"));
				// An extension VO is attached only when XMLPZHSJ is non-null; otherwise the row
				// yields a plain index VO.
				if(rs.getTimestamp("XMLPZHSJ") != null){
					extInfoVO = new XMLExtensionInfoVO();
					extInfoVO.setLcslid(rs.getString("LCSLID"));
					extInfoVO.setDjxh(rs.getBigDecimal("DJXH"));
					extInfoVO.setSlswsx_dm(rs.getString("SLSWSX_DM"));
					extInfoVO.setHdslid(rs.getString("HDSLID"));
					extInfoVO.setSjslid(rs.getString("SJSLID"));
					extInfoVO.setYwuuid(rs.getString("YWUUID"));
					extInfoVO.setDzbzdszl_dm(rs.getString("DZBZDSZL_DM"));
					extInfoVO.setQdly_dm(rs.getString("QDLY_DM"));
					extInfoVO.setXmlpzhsj(rs.getTimestamp("XMLPZHSJ"));
					extInfoVO.setLrr_dm(rs.getString("LRR_DM"));
					extInfoVO.setLrrq(rs.getTimestamp("LRRQ"));
					extInfoVO.setXgr_dm(rs.getString("XGR_DM"));
					extInfoVO.setXgrq(rs.getTimestamp("XGRQ"));
					extInfoVO.setSjgsdq(rs.getString("SJGSDQ"));
					extInfoVO.setSjgsrq(rs.getTimestamp("SJGSRQ"));
					extInfoVO.setYwylzd1(rs.getString("YSPZYWYLZD1"));
					xmlIndexInfo.setExtensionInfoVO(extInfoVO);
				}
				xmlIndexInfoList.add(xmlIndexInfo);
			}
			return xmlIndexInfoList;
		}
	}
	
	/**
	 * Returns null for a null Clob; otherwise returns the text read line by line through
	 * getClobString.
	 */
	private String convertClobToString(Clob clob) throws SQLException{
		String result = null;
		if(clob != null){
			Reader rsReader = clob.getCharacterStream();
			result = getClobString(rsReader);
		}
		return result;
	}
	
	private String getClobString (Reader rsReader) throws SQLException{
		if(rsReader == null){
			return null;
		}
		BufferedReader reader = new BufferedReader(rsReader);
		String c = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// Lines are rejoined with \r\n whatever their original terminators; "a\nb\n" becomes
			// "a\r\nb\r\n" before the trim below leaves "a\r\nb".
			while((c = reader.readLine()) != null){
				buffer.append(c).append("\r\n");
			}
			// The final \r\n is cut only when the buffer is longer than 2, so content that is a
			// single empty line stays "\r\n", and an empty Clob gives "".
			if(buffer.length() > 2){
				buffer.setLength(buffer.length()-2);
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage(),e);
		}finally{
			// The Clob reader is closed before the wrapper; a failure while closing replaces the
			// result with a SQLException.
			try {
				if(rsReader != null)
				rsReader.close();
				if(reader != null)
				reader.close();
			} catch (IOException ex) {
				throw new SQLException(ex.getMessage(),ex);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Used by confirmSaveXMLToQzpz to choose ccwz; throws when the node name is empty.
	 */
	private boolean currentIsZJServer() throws SwordBaseCheckedException{
		return isZJNodeName(getCurrentServerNodeName());
	}

	private boolean isZJNodeName(String nodeName) throws SwordBaseCheckedException {
		// An empty name throws rather than returning false, so callers cannot silently treat it as
		// a non-ZJ node.
		if(isEmpty(nodeName)){
			throw new SwordBaseCheckedException("判断是否总局节点编码时传入参数不能为空");
		}
		return nodeName.startsWith("C000") || SWJGBM_ZJ.equals(nodeName);
	}
	
	private String getCurrentServerNodeName() throws SwordBaseCheckedException{
		// Throws instead of returning an empty name, so every caller can compare or route with the
		// result directly.
		String nodeName = SwordServerContext.getNodeName();
		if(isEmpty(nodeName)){
			throw new SwordBaseCheckedException("获取节点编码为空,请联系配置管理员检查当前节点sword.xml中nodeName是否为空");
		}
		return nodeName;
	}
	
	/**
	 * Guard at the top of every CDS_ and YSPZ_ZJ_ service here, so those services fail at once on
	 * other nodes.
	 */
	private void checkZJNode(String serviceName) throws SwordBaseCheckedException{
		if(!isZJNodeName(getCurrentServerNodeName())){
			throw new SwordBaseCheckedException("当前服务["+serviceName+"]只能在总局前置执行");
		}
	}
}
