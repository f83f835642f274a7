/*
 * Stores voucher XML rows in YSPZ_XMLSJB_NEW and finds them again by their serial (yspz_xmllsh)
 * across server nodes. Temporary saves insert rows with status "1". Confirmed saves validate each
 * XML against an XSD, insert or update rows with status "2", commit, and then pass index rows and
 * optional persist objects to the YSPZ_ZJ_saveIndexInfoToZjpz service, which writes
 * YSPZ_XMLZJSYB_NEW. Lookups run the other way: the ZJ-side service reads each index row's ccwz
 * and sjgssjjg, loads ccwz "1" rows itself, sends ccwz "0" rows to their owning node in one
 * request per node, and hands back to the caller the rows it owns.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordSequenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.persistence.handler.MapHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@ServiceContainer
public class YspzXMLBusinessService {

	/**
	 * Logger used by queryByKc to log the target node and by queryXmlDataFromQzpz to log an error
	 * before rethrowing it.
	 */
	private SwordLogUtils log;

	public YspzXMLBusinessService() {
		log = SwordLogUtils.getLogger(YspzXMLBusinessService.class);
	}

	/**
	 * 暂存一张凭证，不用校验XSD
	 * 
	 * @param xmlData
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_tempSaveXMLPz")
	public XMLDataVO tempSaveXMLPz(XMLDataVO xmlData) throws SwordBaseCheckedException {
		// Wraps the VO in a one-element list so that all checks and SQL building live in
		// tempBatchSaveXMLPz. That method returns the same list, so get(0) is this same VO, now
		// holding its new id, lrr_dm and dates.
		List<XMLDataVO> xmlDatas = new ArrayList<XMLDataVO>();
		xmlDatas.add(xmlData);

		xmlDatas = tempBatchSaveXMLPz(xmlDatas);

		return xmlDatas.get(0);
	}

	/**
	 * 暂存多张凭证，不用校验XSD
	 * 
	 * @param xmlDatas
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_tempBatchSaveXMLPz")
	public List<XMLDataVO> tempBatchSaveXMLPz(List<XMLDataVO> xmlDatas) throws SwordBaseCheckedException {
		// Null or empty input is rejected before any time or session lookup, so nothing is
		// written.
		if (xmlDatas == null || xmlDatas.size() < 1) {
			throw new SwordBaseCheckedException("保存的凭证列表不能为空");
		}

		// The timestamp and the session user are read once and shared by every row, so all rows in
		// one batch get the same lrrq and sjgsrq.
		Date now = SwordDateUtils.getSystemCurrentTime().getTime();
		String sessionLrr_dm = SwordSessionUtils.getUserID();

		List<SQLParam> params = new ArrayList<SQLParam>(xmlDatas.size());
		List<SwordSQL> sqls = new ArrayList<SwordSQL>(xmlDatas.size());
		// Every VO is checked inside the loop before the batch runs. If the third VO fails,
		// nothing is inserted, but the first two VOs have already been given ids.
		for (XMLDataVO xmlData : xmlDatas) {
			if (xmlData == null) {
				throw new SwordBaseCheckedException("XML凭证VO不能为空");
			}
			String data = xmlData.getData();
			String sjgsdq = xmlData.getSjgsdq();
			String ywfl_dm = xmlData.getYwfl_dm();

			if (YspzUtils.isEmpty(data)) {
				throw new SwordBaseCheckedException("XML(data)字段不能为空");
			}

			// The session user takes priority. The VO's own lrr_dm is used only when the session
			// has none: for example, an empty session and a VO lrr_dm of "U1" give "U1".
			String lrr_dm = sessionLrr_dm;
			if (YspzUtils.isEmpty(lrr_dm)) {
				// 会话中当前登录人为空时，取XMLDataVO中的录入人属性
				lrr_dm = xmlData.getLrr_dm();
				if (YspzUtils.isEmpty(lrr_dm)) {
					throw new SwordBaseCheckedException("会话中当前登录人为空时，录入人员属性不能为空");
				}
			}
			if (YspzUtils.isEmpty(sjgsdq)) {
				throw new SwordBaseCheckedException("数据归属地区不能为空");
			}
			if (YspzUtils.isEmpty(ywfl_dm)) {
				throw new SwordBaseCheckedException("业务分类代码");
			}

			// A temporary save always gets a fresh random serial, even when the VO already carries
			// an id.
			String xmllsh = SwordSequenceUtils.generateRandomString();
			xmlData.setId(xmllsh);
			xmlData.setLrr_dm(lrr_dm);
			xmlData.setLrrq(now);
			xmlData.setSjgsrq(now);
			xmlData.setSjgsdq(sjgsdq);

			// The parameter order must match the nine placeholders of the insert below: code,
			// data, lrr_dm, lrrq, sjgsrq, sjgsdq, status, ywfl_dm, serial.
			SQLParam param = new SQLParam();
			param.addParam(xmlData.getCode());
			param.addParam(data);
			param.addParam(lrr_dm);
			param.addParam(now);
			param.addParam(now);
			param.addParam(sjgsdq);
			// 暂存数据，凭证状态信息为1
			param.addParam("1");
			param.addParam(ywfl_dm);
			param.addParam(xmllsh);
			params.add(param);

			// One SwordSQL is added per row, so sqls and params stay the same length and are
			// paired by index in executeBatchBySQLs.
			sqls.add(new SwordSQL("pds_yspzxml_insertXmlData_new",
					"insert into YSPZ_XMLSJB_NEW (yspz_xmlbh,yspz_xmlsj,lrr_dm,lrrq,sjgsrq,"
							+ "sjgsdq,yspz_xmlztxx,ywfl_dm,yspz_xmllsh) values(?,?,?,?,?,?,?,?,?)",
							YspzConst.TABLENAMES_SJB, -1));

		}
		IPersistenceService dao = YspzUtils.getPersistenceService();
		// No commit call follows the batch here, whereas confirmBatchSaveXMLPz calls dao.commit()
		// explicitly.
		dao.executeBatchBySQLs(sqls, params);
		return xmlDatas;
	}

	/**
	 * 校验并保存一张XML凭证，同时在总局保存其索引信息及凭证主体信息
	 *
	 * @param xmlData
	 *            XML凭证
	 * @param pos
	 *            凭证主体信息
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_confirmSaveXMLPz")
	public XMLDataVO confirmSaveXMLPz(XMLDataVO xmlData, Collection<? extends IPersistObject> pos)
			throws SwordBaseCheckedException {
		// Delegates to the batch method with a one-element list. pos is passed on unchanged and is
		// handed, together with the index rows, to the ZJ index service.
		List<XMLDataVO> xmlDataList = new ArrayList<XMLDataVO>();
		xmlDataList.add(xmlData);
		return confirmBatchSaveXMLPz(xmlDataList, pos).get(0);
	}

	/**
	 * 校验并保存多张XML凭证，同时在总局保存其索引信息及凭证主体信息。
	 * 当前节点是总局时存储位置为1，否则为0；索引中的数据归属机构为当前节点
	 *
	 * @param xmlDataList
	 *            XML凭证列表
	 * @param pos
	 *            凭证主体信息
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_confirmBatchSaveXMLPz")
	public List<XMLDataVO> confirmBatchSaveXMLPz(List<XMLDataVO> xmlDataList, Collection<? extends IPersistObject> pos)
			throws SwordBaseCheckedException {
		if (xmlDataList == null) {
			throw new SwordBaseCheckedException("XMLDataVO 列表不能为空");
		}
		// Null and empty lists are rejected separately, each with its own message, before anything
		// is read or written.
		int voSize = xmlDataList.size();
		if (voSize == 0) {
			throw new SwordBaseCheckedException("保存的凭证列表长度不能为0");
		}
		List<XMLIndexInfoVO> xmlIndexInfoList = new ArrayList<XMLIndexInfoVO>(voSize);

		Date now = SwordDateUtils.getSystemCurrentTime().getTime();
		String sessionLrr_dm = SwordSessionUtils.getUserID();
		String nodeName = null;
		String ccwz = null;
		// 如果当前是总局节点，则存储位置为总局
		nodeName = YspzUtils.getCurrentServerNodeName();
		ccwz = "0";
		if (YspzUtils.currentIsZJServer()) {// 总局
			ccwz = "1";
		}

		// Inserts and updates are kept in separate lists, so each executeBatchBySQLs call receives
		// only one statement shape.
		List<SQLParam> insertParams = new ArrayList<SQLParam>();
		List<SQLParam> updateParams = new ArrayList<SQLParam>();
		List<SwordSQL> insertSqls = new ArrayList<SwordSQL>();
		List<SwordSQL> updateSqls = new ArrayList<SwordSQL>();

		// The checks, XSD validation and existence lookup all run per VO before any write. One bad
		// VO therefore stops the whole batch with nothing written.
		for (XMLDataVO xmlData : xmlDataList) {
			if (xmlData == null) {
				throw new SwordBaseCheckedException("XML凭证VO不能为空");
			}
			String code = xmlData.getCode();
			String xml = xmlData.getData();
			String sjgsdq = xmlData.getSjgsdq();
			String ywfl_dm = xmlData.getYwfl_dm();
			String xmlDataId = xmlData.getId();
			boolean exist = false;

			if (YspzUtils.isEmpty(xml)) {
				throw new SwordBaseCheckedException("XML凭证数据不能为空,对应XML(data)属性");
			}

			String lrr_dm = sessionLrr_dm;
			if (YspzUtils.isEmpty(lrr_dm)) {
				lrr_dm = xmlData.getLrr_dm();
				if (YspzUtils.isEmpty(lrr_dm)) {
					throw new SwordBaseCheckedException("会话中当前登录人为空时，录入人员属性不能为空");
				}
			}
			if (YspzUtils.isEmpty(sjgsdq)) {
				throw new SwordBaseCheckedException("数据归属地区不能为空");
			}
			if (YspzUtils.isEmpty(ywfl_dm)) {
				throw new SwordBaseCheckedException("业务分类代码不能为空");
			}

			// -------------------------------- 校验 ----------------------------------
			// 先校验XML是否符合XSD，XSD文件名由编号得出
			String xsdFileName = code;
			// The XSD name is the code with ".xsd" appended, unless the trimmed, lower-cased code
			// already ends with it. For example, "A01" becomes "A01.xsd", while "A01.XSD " is kept
			// exactly as given. A null code stays null and is passed to the validator as is.
			if (code != null) {
				if (!(code.trim().toLowerCase().endsWith(".xsd"))) {
					xsdFileName += ".xsd";
				}
			}
			// Validation runs before the id is decided, so a VO whose XML fails never receives a
			// generated id.
			XSDValidator.validateXMLByXSD(false, xsdFileName, xml);
			// -------------------------------- 校验 ----------------------------------

			if (xmlDataId != null) {
				// A VO that arrives with an id, such as one returned by tempSaveXMLPz, is updated
				// when queryQzpzXMLDataExists reports that id as present. Otherwise it is inserted
				// under that same id. Only a VO without an id gets a new random one.
				exist = YspzUtils.queryQzpzXMLDataExists(xmlDataId);
			} else {
				xmlDataId = SwordSequenceUtils.generateRandomString();
				xmlData.setId(xmlDataId);
			}

			SQLParam param = new SQLParam();
			param.addParam(code);
			param.addParam(xml);
			param.addParam(lrr_dm);
			param.addParam(now);
			param.addParam(now);
			param.addParam(sjgsdq);
			// 正式数据，凭证状态信息为2
			param.addParam("2");
			param.addParam(ywfl_dm);
			// The update has eleven placeholders: the eight shared values, then xgr_dm and xgrq,
			// then the serial for the where clause. xgr_dm is read directly from the session,
			// while lrr_dm may have fallen back to the VO's value.
			if (exist) {
				// 如果数据存在则进行修改 赋值修改人代码(xgr_dm)、修改日期(xgrq)、数据流水号(yspz_xmllsh)
				param.addParam(SwordSessionUtils.getUserID());
				param.addParam(now);
				param.addParam(xmlDataId);
				updateParams.add(param);

				updateSqls.add(new SwordSQL("pds_yspzxml_updateXmlData_new",
						"update YSPZ_XMLSJB_NEW set yspz_xmlbh=?,yspz_xmlsj=?,lrr_dm=?,lrrq=?,sjgsrq=?,"
								+ "sjgsdq=?,yspz_xmlztxx=?,ywfl_dm=?,xgr_dm=?,xgrq=? where yspz_xmllsh=?",
								YspzConst.TABLENAMES_SJB, -1));
			} else {
				// An insert takes the serial as its ninth value, using the same column list as
				// tempBatchSaveXMLPz.
				param.addParam(xmlDataId);
				insertParams.add(param);
				insertSqls.add(new SwordSQL("pds_yspzxml_insertXmlData_new",
						"insert into YSPZ_XMLSJB_NEW (yspz_xmlbh,yspz_xmlsj,lrr_dm,lrrq,sjgsrq,"
								+ "sjgsdq,yspz_xmlztxx,ywfl_dm,yspz_xmllsh) values(?,?,?,?,?,?,?,?,?)",
								YspzConst.TABLENAMES_SJB, -1));
			}

			// 同步XML索引表数据
			XMLIndexInfoVO xmlIndexInfo = new XMLIndexInfoVO();
			// The index row reuses the data row's serial, so the ZJ index and this node's data
			// table match on yspz_xmllsh.
			xmlIndexInfo.setId(xmlDataId);
			xmlIndexInfo.setCode(code);
			xmlIndexInfo.setCcwz(ccwz);
			xmlIndexInfo.setLrr_dm(lrr_dm);
			xmlIndexInfo.setLrrq(now);
			xmlIndexInfo.setSjgsrq(now);
			xmlIndexInfo.setSjgsdq(sjgsdq);
			xmlIndexInfo.setSjgssjjg(nodeName);
			xmlIndexInfo.setYwfl_dm(ywfl_dm);

			xmlIndexInfoList.add(xmlIndexInfo);
		}

		IPersistenceService dao = YspzUtils.getPersistenceService();
		// Each batch runs only when it has rows. Inserts run before updates.
		if (insertParams.size() > 0) {
			dao.executeBatchBySQLs(insertSqls, insertParams);
		}
		if (updateParams.size() > 0) {
			dao.executeBatchBySQLs(updateSqls, updateParams);
		}
		// 重要:提交当前所有的修改操作
		dao.commit();

		// 在总局保存索引信息及凭证主体信息
		SwordServiceUtils.callService("YSPZ_ZJ_saveIndexInfoToZjpz",
				new Object[] { xmlIndexInfoList, pos });

		return xmlDataList;
	}

	/**
	 * @description 总局数据库保存XML索引信息，并冗余一份凭证主体信息
	 * @param xmlIndexInfos
	 * @param pos
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_ZJ_saveIndexInfoToZjpz")
	public void saveIndexInfoToHxpz(Collection<XMLIndexInfoVO> xmlIndexInfos, Collection<? extends IPersistObject> pos)
			throws SwordBaseCheckedException {

		String serviceName = "YSPZ_ZJ_saveIndexInfoToZjpz";
		// checkZJNode is called with this method's service name before any SQL is built or
		// executed.
		YspzUtils.checkZJNode(serviceName);

		// 1.在总局保存所有节点的索引信息
		List<SQLParam> params = new ArrayList<SQLParam>(xmlIndexInfos.size());
		List<SwordSQL> sqls = new ArrayList<SwordSQL>(xmlIndexInfos.size());
		// Each index VO becomes one insert with nine values in column order: serial, ccwz, code,
		// lrr_dm, lrrq, sjgsrq, sjgsdq, sjgssjjg, ywfl_dm.
		for (XMLIndexInfoVO xmlIndexInfo : xmlIndexInfos) {

			String yspz_xmllsh = xmlIndexInfo.getId();
			SQLParam param = new SQLParam();
			param.addParam(yspz_xmllsh);
			param.addParam(xmlIndexInfo.getCcwz());
			param.addParam(xmlIndexInfo.getCode());
			param.addParam(xmlIndexInfo.getLrr_dm());
			param.addParam(xmlIndexInfo.getLrrq());
			param.addParam(xmlIndexInfo.getSjgsrq());
			param.addParam(xmlIndexInfo.getSjgsdq());
			param.addParam(xmlIndexInfo.getSjgssjjg());
			param.addParam(xmlIndexInfo.getYwfl_dm());

			params.add(param);

			sqls.add(new SwordSQL("cds_yspzxml_saveIndexInfoToZjpz_new",
					"insert into YSPZ_XMLZJSYB_NEW "
							+ " (yspz_xmllsh,yspz_xmlccwz,yspz_xmlbh,lrr_dm,lrrq,sjgsrq,sjgsdq,yspz_xmlsjgssjjg,"
							+ "ywfl_dm) values(?,?,?,?,?,?,?,?,?)",
							YspzConst.TABLENAMES_SYB, -1));
		}
		IPersistenceService dao = YspzUtils.getPersistenceService();
		if (params.size() > 0) {
			dao.executeBatchBySQLs(sqls, params);
		}

		// pos is optional. Null or empty skips insertPOs; otherwise the objects are inserted
		// through the same dao as the index rows.
		if (pos != null && pos.size() > 0) {
			dao.insertPOs(pos);
		}
	}

	/**
	 * 查询凭证XML信息
	 *
	 * @param xmllsh
	 *            XML流水号
	 * @param queryServiceName
	 *            XML流水号查询服务名字
	 * @param queryServiceParams
	 *            XML流水号查询服务参数
	 * @return 凭证信息
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_queryXMLPzInfo")
	public XMLDataVO queryXMLPzInfo(String xmllsh, String queryServiceName, Object[] queryServiceParams)
			throws SwordBaseCheckedException {
		// Either a serial or a query service name is required. With a null serial the list stays
		// empty, and the ZJ side finds the serials through the named service.
		if (xmllsh == null && queryServiceName == null) {
			// XML流水号为空时，需要xml流水号查询服务名
			throw new SwordBaseCheckedException("流水号为空时，查询XML流水号服务名不允许为空");
		}
		List<String> xmllshs = new ArrayList<String>();
		if (xmllsh != null) {
			xmllshs.add(xmllsh);
		}
		// Only the first element of the combined result is returned. If the named service yields
		// several serials, the other rows are fetched but then dropped.
		return queryXMLPzInfo(xmllshs, queryServiceName, queryServiceParams).get(0);
	}

	/**
	 * 查询凭证XML信息集合
	 *
	 * @param xmllshs
	 *            XML流水号集合
	 * @param queryServiceName
	 *            XML流水号查询服务名字
	 * @param queryServiceParams
	 *            XML流水号查询服务参数
	 * @return 凭证信息
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_XML_queryXMLPzInfos")
	public List<XMLDataVO> queryXMLPzInfo(Collection<String> xmllshs, String queryServiceName,
			Object[] queryServiceParams) throws SwordBaseCheckedException {

		// Same precondition as the single-serial form, except that an empty collection also counts
		// as missing.
		if ((xmllshs == null || xmllshs.size() == 0) && queryServiceName == null) {
			// XML流水号为空时，需要xml流水号查询服务名
			throw new SwordBaseCheckedException("流水号为空时，查询XML流水号服务名不允许为空");
		}

		// The current node name is sent as fromNodeName, so the ZJ side can hand back the serials
		// that this node stores itself.
		Map<String, Object> map = (Map<String, Object>) SwordServiceUtils.callService(
				"YSPZ_ZJ_getXMLDataFromZJ",
				new Object[] { xmllshs, queryServiceName, queryServiceParams, YspzUtils.getCurrentServerNodeName() });
		List<String> goBackQueryXmllshs = (List<String>) map.get("goBackQueryXmllshs");
		List<XMLDataVO> xmlDateVOList = (List<XMLDataVO>) map.get("xmlDateVOList");

		// 数据存于发起节点的流水号由本节点自行查询
		for (String xmllsh : goBackQueryXmllshs) {
			// Handed-back serials are loaded from this node's table and appended after the rows
			// the ZJ side returned, so the output order does not follow the input order.
			xmlDateVOList.add(queryXmlDataFromQzpz(xmllsh));
		}

		return xmlDateVOList;
	}

	/**
	 * 在总局账套中查询凭证数据，只能在总局节点执行。
	 *
	 * @param xmllshs
	 *            XML流水号
	 * @param queryServiceName
	 *            xml流水号查询服务名称
	 * @param queryServiceParams
	 *            参数
	 * @param fromNodeName
	 *            发起节点编码
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_ZJ_getXMLDataFromZJ")
	public Map<String, Object> getXMLDataVOFromZJ(Collection<String> xmllshs, String queryServiceName,
			Object[] queryServiceParams, String fromNodeName) throws SwordBaseCheckedException {

		String serviceName = "YSPZ_ZJ_getXMLDataFromZJ";
		// The guard runs first, with this method's own service name.
		YspzUtils.checkZJNode(serviceName);

		// When no serials are given, the named query service supplies them. A String result
		// becomes a one-element set, a Collection is used as returned, and any other result,
		// including null, is rejected.
		if (xmllshs == null || xmllshs.size() == 0) {
			// 根据参数，调用参数指定的查询服务，获取xmllshs集合
			xmllshs = new HashSet<String>();
			if (queryServiceName == null) {
				throw new SwordBaseCheckedException("流水号为空时，查询XML流水号服务名不允许为空");
			}
			Object result = SwordServiceUtils.callService(queryServiceName, queryServiceParams);
			if (result instanceof String) {
				xmllshs.add((String) result);
			} else {
				if (!(result instanceof Collection<?>)) {
					throw new SwordBaseCheckedException("调用服务返回类型只支持String类型或者"
							+ "Collection<String>类型，并且不能为空");
				}
				xmllshs = (Collection<String>) result;
			}
			// An empty serial list fails with a message that lists each query parameter followed
			// by a comma: for example, parameters {"a", 3} give "[a,3,]".
			if (xmllshs.size() == 0) {
				StringBuilder m = new StringBuilder();
				Object[] cqueryServiceParams = null;
				if (queryServiceParams != null) {
					cqueryServiceParams = queryServiceParams.clone();
					m.append("[");
					for (Object o : cqueryServiceParams) {
						m.append(o).append(",");
					}
					m.append("]");
				}
				throw new SwordBaseCheckedException("调用服务" + queryServiceName + "返回集合为空,参数:" + m);
			}
		}
		// A null serial is rejected before any index query is made.
		if (xmllshs.contains(null)) {
			throw new SwordBaseCheckedException("XML流水号列表中不能包含空元素");
		}

		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, List<String>> queryByKcMetaInfo = new HashMap<String, List<String>>();
		List<String> localQueryXmllshs = new ArrayList<String>();
		List<String> goBackQueryXmllshs = new ArrayList<String>();
		// Serials are looked up one at a time in YSPZ_XMLZJSYB_NEW. A serial with no index row
		// fails the whole call.
		for (String xmllsh : xmllshs) {

			IPersistenceService dao = YspzUtils.getPersistenceService();
			SQLParam parameter = new SQLParam();
			parameter.addParam(xmllsh);
			XMLIndexInfoVO indexInfo = (XMLIndexInfoVO) dao.queryBySql("querySybByXmllsh",
					"select * from YSPZ_XMLZJSYB_NEW where yspz_xmllsh = ? ", YspzConst.TABLENAMES_SYB, parameter,
					new IndexInfoHandler());

			if (indexInfo == null) {
				throw new SwordBaseCheckedException("未找到XML流水号为" + xmllsh + "对应的索引信息");
			}

			// ccwz chooses the route. With fromNodeName "N1": a "1" row goes to localQueryXmllshs;
			// a "0" row with sjgssjjg "N1" goes back to the caller; a "0" row with sjgssjjg "N2"
			// is grouped under "N2", so that node gets one request for all its serials. Any other
			// value throws.
			String ccwz = indexInfo.getCcwz();
			// 存储位置0：数据存于其他节点
			if ("0".equals(ccwz)) {
				String sjgssjjg = indexInfo.getSjgssjjg();
				if (sjgssjjg.equals(fromNodeName)) {
					// 数据存于发起节点，交回发起节点查询，不再向其发起服务调用
					goBackQueryXmllshs.add(xmllsh);
					continue;
				}
				if (queryByKcMetaInfo.containsKey(sjgssjjg)) {
					queryByKcMetaInfo.get(sjgssjjg).add(xmllsh);
				} else {
					List<String> queryByQcXmllshs = new ArrayList<String>();
					queryByQcXmllshs.add(xmllsh);
					queryByKcMetaInfo.put(sjgssjjg, queryByQcXmllshs);
				}
			}
			// 存储位置1：数据存于总局
			else if ("1".equals(ccwz)) {
				localQueryXmllshs.add(xmllsh);
			} else {
				throw new SwordBaseCheckedException(
						"总局凭证库索引表XML流水号为:" + xmllsh + "的记录的[存储位置]字段中的值不正确，值为:" + ccwz);
			}
		}

		// Rows stored here are read first. Each node's group is then appended in the HashMap's
		// iteration order.
		List<XMLDataVO> xmlDateVOList = new ArrayList<XMLDataVO>();

		for (String xmllsh : localQueryXmllshs) {
			xmlDateVOList.add(queryXmlDataFromQzpz(xmllsh));
		}
		// This node's name is sent to queryByKc as the requesting node for every group.
		String nodeName = YspzUtils.getCurrentServerNodeName();

		List<XMLDataVO> xmlList;// 临时存储从一个节点查询到的凭证List
		for (Map.Entry<String, List<String>> entry : queryByKcMetaInfo.entrySet()) {
			xmlList = queryByKc(entry.getValue(), nodeName, entry.getKey());
			xmlDateVOList.addAll(xmlList);
		}

		// Both lists are returned under the keys that queryXMLPzInfo reads back.
		result.put("goBackQueryXmllshs", goBackQueryXmllshs);
		result.put("xmlDateVOList", xmlDateVOList);
		return result;
	}

	/**
	 * 通过公共跨层请求服务，调用数据归属节点的 YSPZ_SJ_queryXmlDataMapFromQzpz 服务，
	 * 一次查询该节点上的全部流水号对应的凭证信息。
	 *
	 * @param xmllshs
	 * @param nodeName
	 * @param sjgssjjg
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	private List<XMLDataVO> queryByKc(Collection<String> xmllshs, String nodeName, String sjgssjjg)
			throws SwordBaseCheckedException {

		log.debug("路由省局编码：" + sjgssjjg);

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("xmllshs", xmllshs);

		// The shared request service receives the requesting node, the target node, the service to
		// run there, and a parameter map. On the target, queryXmlDataMapFromQzpz reads "xmllshs"
		// from that map and stores its results under "XMLDataVOList", the key read next.
		Map<String, Object> resMap = (Map<String, Object>) SwordServiceUtils.callService("gdep_hxzg_common_request",
				new Object[] { nodeName, sjgssjjg, "YSPZ_SJ_queryXmlDataMapFromQzpz", param });

		List<XMLDataVO> xmlDataList = (List<XMLDataVO>) resMap.get("XMLDataVOList");

		// A missing list becomes an exception whose message gives both node codes and every entry
		// of the response map, separated by <br> breaks.
		if (xmlDataList == null) {
			StringBuilder sBuilder = new StringBuilder("通过跨层查询凭证返回的returnMap中取到的XMLDataVOList为空：<br>\r\n");
			sBuilder.append("发起节点编码：").append(nodeName).append("<br>\r\n");
			sBuilder.append("目标节点代码：").append(sjgssjjg).append("<br>");
			for (Map.Entry<String, Object> entry : resMap.entrySet()) {
				sBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("<br>\r\n");
			}
			throw new SwordBaseCheckedException(sBuilder.toString());
		}

		return xmlDataList;
	}

	/**
	 * 根据传入的凭证流水号列表查询本地凭证XML数据，结果以 XMLDataVOList 放回传入的map
	 *
	 * @param map
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_SJ_queryXmlDataMapFromQzpz")
	public Map<String, Object> queryXmlDataMapFromQzpz(Map<String, Object> map) throws SwordBaseCheckedException {

		// The map must hold a collection of serials under "xmllshs". The same map is returned with
		// "XMLDataVOList" added, so any other entries pass through unchanged.
		@SuppressWarnings("unchecked")
		Collection<String> xmllshs = (Collection<String>) map.get("xmllshs");

		List<XMLDataVO> xmlDataVOList = new ArrayList<XMLDataVO>();

		// A serial with no row throws from queryXmlDataFromQzpz, so the call returns either every
		// requested row or none.
		for (String xmllsh : xmllshs) {
			XMLDataVO xmlDataVO = this.queryXmlDataFromQzpz(xmllsh);
			xmlDataVOList.add(xmlDataVO);
		}

		map.put("XMLDataVOList", xmlDataVOList);

		return map;
	}

	private XMLDataVO queryXmlDataFromQzpz(String xmllsh) throws SwordBaseCheckedException {
		// Turns a null from the local query into an exception that names this node and the session
		// id. The exception is logged, then thrown.
		XMLDataVO xmlVO = queryXmlDataFromLocalPZ(xmllsh);
		if (xmlVO == null) {
			String sessionId = SwordServerContext.getSession().getSessionId();
			SwordBaseCheckedException ex = new SwordBaseCheckedException(
					"根据XML流水号:" + xmllsh + "查询XML凭证数据结果集为空;" + "报错节点为：" + SwordServerContext.getNodeName() + ";报错会话ID为："
							+ sessionId);
			log.error("凭证打印错误信息:", ex);
			throw ex;
		}
		return xmlVO;
	}

	/**
	 * 根据流水号查询本地凭证XML数据
	 *
	 * @param xmllsh
	 * @return 未查到时返回null
	 * @throws SwordBaseCheckedException
	 */
	private XMLDataVO queryXmlDataFromLocalPZ(String xmllsh) throws SwordBaseCheckedException {

		SQLParam parameter = new SQLParam();
		parameter.addParam(xmllsh);
		IPersistenceService dao = YspzUtils.getPersistenceService();
		// The keys read below (yspzXmllsh, yspzXmlbh, lrrDm, …) must match the ones MapHandler
		// produces for this table's columns.
		Map<String, Object> xmlMap = (Map<String, Object>) dao.queryBySql("pds_yspzxml_queryXmlDataByXmllsh_new",
				"select * from YSPZ_XMLSJB_NEW where yspz_xmllsh = ?", YspzConst.TABLENAMES_SJB, parameter,
				new MapHandler());

		// A null or empty map means no row was found, and the method returns null. A found row
		// fills id, code, lrr_dm, both dates, sjgsdq and data; ywfl_dm is not set.
		if ((xmlMap != null && !xmlMap.isEmpty())) {
			XMLDataVO xmlVO = new XMLDataVO();
			xmlVO.setId((String) xmlMap.get("yspzXmllsh"));
			xmlVO.setCode((String) xmlMap.get("yspzXmlbh"));
			xmlVO.setLrr_dm((String) xmlMap.get("lrrDm"));
			xmlVO.setLrrq((Date) xmlMap.get("lrrq"));
			xmlVO.setSjgsrq((Date) xmlMap.get("sjgsrq"));
			xmlVO.setSjgsdq((String) xmlMap.get("sjgsdq"));

			Object xmlSj = xmlMap.get("yspzXmlsj");
			// The raw column value is passed through YspzUtils.processXMLData to obtain the XML
			// string stored in data.
			String xml = YspzUtils.processXMLData(xmlSj);
			xmlVO.setData(xml);

			return xmlVO;
		}
		return null;
	}

	/**
	 * 索引信息结果集处理器
	 *
	 */
	class IndexInfoHandler implements ISwordResultHandler<XMLIndexInfoVO> {

		private static final long serialVersionUID = -1803039190265034509L;

		@Override
		public XMLIndexInfoVO handleResult(ResultSet rs) throws SQLException {
			if (rs == null) {
				throw new SQLException("结果集为空");
			}
			// Reads only the first row of the result set, fetching columns by upper-case name and
			// both dates as timestamps. With no row it returns null, which getXMLDataVOFromZJ
			// reports as a missing index.
			XMLIndexInfoVO xmlIndexInfo = null;
			if (rs.next()) {
				xmlIndexInfo = new XMLIndexInfoVO();
				xmlIndexInfo.setId(rs.getString("YSPZ_XMLLSH"));
				xmlIndexInfo.setCode(rs.getString("YSPZ_XMLBH"));
				xmlIndexInfo.setCcwz(rs.getString("YSPZ_XMLCCWZ"));
				xmlIndexInfo.setLrr_dm(rs.getString("LRR_DM"));
				xmlIndexInfo.setLrrq(rs.getTimestamp("LRRQ"));
				xmlIndexInfo.setSjgsrq(rs.getTimestamp("SJGSRQ"));
				xmlIndexInfo.setSjgsdq(rs.getString("SJGSDQ"));
				xmlIndexInfo.setSjgssjjg(rs.getString("YSPZ_XMLSJGSSJJG"));
				xmlIndexInfo.setYwfl_dm(rs.getString("YWFL_DM"));
			}
			return xmlIndexInfo;
		}

	}
}
