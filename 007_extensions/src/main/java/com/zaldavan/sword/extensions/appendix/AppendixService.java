/*
 * Stores attachment rows in YSPZ_FJSJB and keeps an index row per ywzb/jyid pair, which is read
 * and written only on a ZJ node (a node whose name starts with "C000" or equals SWJGBM_ZJ).
 * Attachments are inserted with APPENDIX_STATUS_ADD and promoted to APPENDIX_STATUS_SAVE by
 * bcAppendixToQz, which also writes the index through saveIndexInfoToHxFj. Saved rows are then
 * paged into a serialized file and marked sent by extractAndSerializeQzFjInfo, loaded on the ZJ
 * side by saveToHxAppendix, and reconciled by handleAppendixReceived and updateDzfjInfo. Reads go
 * through getFJDataVOFromZJ, which uses the index's storage location to query locally or forward
 * the request to the owning node. All database access shares one lazily created persistence
 * service on the "xmlpz" datasource.
 */
package com.zaldavan.sword.extensions.appendix;

import com.zaldavan.sword.extensions.appendix.vo.AppendixIndexVO;
import com.zaldavan.sword.extensions.appendix.vo.AppendixVO;
import com.zaldavan.sword.extensions.xmloperation.xml.KcPzkVO;
import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordResultHandler;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordSequenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: AppendixService.java
 * </p>
 * <p>
 * Description: 附件服务类,提供附件数据的上传和读取的服务操作。
 * </p>
 */
@ServiceContainer
public class AppendixService {

	private SwordLogUtils log = SwordLogUtils.getLogger(AppendixService.class);

	/**
	 * Null until getPersistenceService first runs; always read it through that method so the
	 * datasource name has been set.
	 */
	private IPersistenceService dao = null;

	/**
	 * 附件状态-暂存
	 */
	public final static String APPENDIX_STATUS_ADD = "1";
	/**
	 * 附件状态-保存
	 */
	public final static String APPENDIX_STATUS_SAVE = "2";
	/**
	 * 附件状态-发送
	 */
	public final static String APPENDIX_STATUS_SENT = "3";
	/**
	 * 附件状态-省局上存
	 */
	public final static String APPENDIX_STATUS_SJSC = "6";
	/**
	 * 附件状态-删除
	 */
	public final static String APPENDIX_STATUS_DELETED = "7";

	/**
	 * 存储位置-省局前置
	 */
	public final static String APPENDIX_CCWZ_SJQZPZ = "0";
	/**
	 * 存储位置-总局核心
	 */
	public final static String APPENDIX_CCWZ_ZJHXPZ = "1";

	/**
	 * 对账状态-未对账
	 */
	public final static String APPENDIX_STATUS_DZ_NOTDZ = "0";
	
	/**
	 * 对账状态-成功
	 */
	public final static String APPENDIX_STATUS_DZ_SUCCESS = "1";
	/**
	 * 对账状态-失败
	 */
	public final static String APPENDIX_STATUS_DZ_FAILED = "2";
	/**
	 * 税务机关编码-总局
	 */
	public static final String SWJGBM_ZJ = "00000000000";

	/**
	 * 将未保存的附件保存到前置库
	 * 
	 * @param ywzb
	 *<br>
	 *            业务组别
	 * @param ywid
	 *<br>
	 *            业务数据ID
	 * @param sjgsdq
	 *<br>
	 *            数据归属地区
	 * @param fjMc
	 *<br>
	 *            附件名称信息列表
	 * @param bufs
	 *<br>
	 *            附件内容信息列表,与fjMc一一对应
	 * @return String[]
	 *<br>
	 *         返回增加附件的附件ID列表
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public String[] zcAppendixToQz(String ywzb, String ywid,
			String sjgsdq, String[] fjMc, byte[][] bufs)
			throws SwordBaseCheckedException {

		// Each required argument is checked in turn, and the first empty one raises an exception,
		// so nothing is inserted on bad input.
		if (this.isEmpty(ywzb)) {
			throw new SwordBaseCheckedException("业务组别不能为空");
		}
		if (this.isEmpty(ywid)) {
			throw new SwordBaseCheckedException("业务ID不能为空");
		}
		if (this.isEmpty(sjgsdq)) {
			throw new SwordBaseCheckedException("数据归属地区不能为空");
		}

		// Names and contents must both be present and equal in length, because zcAppendixData
		// pairs fjMc[i] with bufs[i] by position.
		if (fjMc == null || fjMc.length == 0) {
			throw new SwordBaseCheckedException("附件名称不能为空");
		}
		if (bufs == null || bufs.length == 0) {
			throw new SwordBaseCheckedException("缺少附件数据");
		}
		if (fjMc.length != bufs.length) {
			throw new SwordBaseCheckedException("附件名称和文件二进制数组个数不相等");
		}
		// The returned ids come back in the same order as fjMc, so callers can match each id to
		// the name they sent.
		String[] fjidArray = zcAppendixData(ywzb, ywid, sjgsdq, fjMc, bufs);
		return fjidArray;
	}

	/**
	 * 将未保存的附件以暂存状态保存到库中 (底层通用保存方法,总局和省局都可以调用)
	 * @param ywzb
	 * @param ywid
	 * @param sjgsdq
	 * @param fjMc
	 * @param bufs
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public String[] zcAppendixData(String ywzb, String ywid,
			String sjgsdq, String[] fjMc, byte[][] bufs)
			throws SwordBaseCheckedException {
		// No argument checks are done here; bufs sets the row count, so fjMc must have at least
		// bufs.length entries, and a null bufs throws NullPointerException.
		List<SQLParam> paramList = new ArrayList<SQLParam>(bufs.length);

		String[] fjidArray = new String[bufs.length];

		// One timestamp is taken for the whole batch, so every row gets the same value in both
		// date slots.
		Date lrrq = SwordDateUtils.getSystemCurrentTime().getTime();
		String lrr = SwordSessionUtils.getUserID();

		for (int i = 0; i < bufs.length; i++) {
			// The ten parameters are added in the column order expected by yspzfj_insertFjData:
			// id, name, content blob, ywzb, ywid, lrr, date, sjgsdq, date, status; reordering them
			// would store values in the wrong columns.
			SQLParam parameParam = new SQLParam();
			// 使用随机数作为文件ID
			String fjId = SwordSequenceUtils.generateRandomString();
			parameParam.addParam(fjId);
			parameParam.addParam(fjMc[i]);
			parameParam.addBlobParam(bufs[i]);
			parameParam.addParam(ywzb);
			parameParam.addParam(ywid);
			parameParam.addParam(lrr);
			parameParam.addParam(lrrq);
			parameParam.addParam(sjgsdq);
			parameParam.addParam(lrrq);
			parameParam.addParam(APPENDIX_STATUS_ADD);
			paramList.add(parameParam);

			// The id is recorded locally as well, because the batch insert does not return keys.
			fjidArray[i] = fjId;
		}

		// All rows go in one batch; if it throws, the exception propagates and the generated ids
		// are never returned.
		getPersistenceService().executeBatchByKey(
				"yspzfj_insertFjData", paramList);

		return fjidArray;
	}

	/**
	 * 将附件按指定状态保存到总局库中 (总局服务)
	 * @param ywzb
	 * @param ywid
	 * @param sjgsdq
	 * @param fjMc
	 * @param bufs
	 * @param sjlyqd
	 * @param ztxx
	 * @param saveIndex 是否保存索引信息
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_ZJ_zcAppendixData")
	public String[] zcAndBcAppendixData(String ywzb, String ywid,
			String sjgsdq, String[] fjMc, byte[][] bufs,String sjlyqd,String ztxx,Boolean saveIndex)
			throws SwordBaseCheckedException {
		// 检查当前执行的服务器是否是总局，若不是总局则报错
		this.checkZJNode("YSPZ_ZJ_zcAppendixData");
		
		// Builds the same row layout as zcAppendixData, but with the caller's ztxx as the status,
		// so rows can be stored directly as saved or deleted.
		List<SQLParam> paramList = new ArrayList<SQLParam>(bufs.length);

		String[] fjidArray = new String[bufs.length];

		Date lrrq = SwordDateUtils.getSystemCurrentTime().getTime();
		String lrr = SwordSessionUtils.getUserID();

		for (int i = 0; i < bufs.length; i++) {
			SQLParam parameParam = new SQLParam();
			// 使用随机数作为文件ID
			String fjId = SwordSequenceUtils.generateRandomString();
			parameParam.addParam(fjId);
			parameParam.addParam(fjMc[i]);
			parameParam.addBlobParam(bufs[i]);
			parameParam.addParam(ywzb);
			parameParam.addParam(ywid);
			parameParam.addParam(lrr);
			parameParam.addParam(lrrq);
			parameParam.addParam(sjgsdq);
			parameParam.addParam(lrrq);
			parameParam.addParam(ztxx);
			paramList.add(parameParam);

			fjidArray[i] = fjId;
		}

		getPersistenceService().executeBatchByKey(
				"yspzfj_insertFjData", paramList);
		
		//判断是否存储索引信息到索引库
		if(saveIndex){
			// saveIndex is unboxed here, so passing null throws NullPointerException. The
			// follow-up promotes only rows still in APPENDIX_STATUS_ADD, so rows just stored with
			// another status keep it, and the index row is still written.
			this.updateFjStateAndSaveIndexInfo(ywid, ywzb,sjlyqd);
		}

		return fjidArray;
	}

	/**
	 * 将暂存的附件保存到前置库(客户端调用)
	 * 将省局前置中状态为暂存的附件处理为保存状态，并保存索引信息到总局核心索引库
	 *<br>此方法应该由客户端在保存的时候调用
	 * @param ywid
	 *<br>
	 *            业务ID
	 * @param ywzb
	 *<br>
	 *            业务组别
	 * @param sjlyqd
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void bcAppendixToQz(String ywid, String ywzb,String sjlyqd)
			throws SwordBaseCheckedException {
		// 检查业务ID不能为空
		if (this.isEmpty(ywid)) {
			// ywid, ywzb and sjlyqd must all be non-empty before the index lookup is attempted.
			throw new SwordBaseCheckedException("业务ID不能为空");
		}
		// 检查业务组别不能为空
		if (this.isEmpty(ywzb)) {
			throw new SwordBaseCheckedException("业务组别不能为空");
		}
		// 检查数据来源渠道不能为空
		if (this.isEmpty(sjlyqd)) {
			throw new SwordBaseCheckedException("数据来源渠道不能为空");
		}
		
		//检查总局是否存在总局索引
		AppendixIndexVO indexInfo = (AppendixIndexVO) SwordServiceUtils.callService("getAppendixIndex",
				new Object[]{ywzb,ywid});
		
		// With no index row, local ADD rows are promoted and a new index is created. With an
		// existing index, the local ADD rows are instead copied to the ZJ node as saved and then
		// removed here.
		if(indexInfo==null){
			this.updateFjStateAndSaveIndexInfo(ywid,ywzb,sjlyqd);
		}else{
			//总局已经存在该索引表记录，将本地附件提交到总局后删除本地暂存附件
			List<AppendixVO> voList = new ArrayList<AppendixVO>();
			// The local query skips status 7 rows; only rows still in APPENDIX_STATUS_ADD are
			// resent. The argument order here is jyid, ywzb, fjid.
			for (AppendixVO localVo : this.getQzAppendixByJyId(ywid, ywzb,null)) {
				if (APPENDIX_STATUS_ADD.equals(localVo.getFjzt())) {
					voList.add(localVo);
				}
			}
			
			// fjMc, bufs and tempFjids are parallel arrays indexed like voList.
			String[] fjMc = new String[voList.size()];
			byte[][] bufs = new byte[voList.size()][];
			
			// Only one sjgsdq can be passed on, so the value from the first attachment that has
			// one is used for all of them.
			String sjgsdq = null;
			
			String[] tempFjids = new String[voList.size()];
			
			for (int i = 0; i < voList.size(); i++) {
				AppendixVO vo =  voList.get(i);
				tempFjids[i]= vo.getFjid();
				fjMc[i] = vo.getFjmcxx();
				bufs[i] = vo.getFjnrxx();
				//取第一个附件的数据归属地区
				if(sjgsdq == null)
					sjgsdq=vo.getSjgsdq();
			}
			
			//保存到总局并覆盖总局索引库记录
			if (voList.size() > 0) {
				// The ZJ service generates new random ids, stores the rows as
				// APPENDIX_STATUS_SAVE, and with saveIndex true rewrites the index through
				// updateFjStateAndSaveIndexInfo.
				SwordServiceUtils.callService("YSPZ_ZJ_zcAppendixData",new Object[]{ywzb,ywid,sjgsdq,fjMc,bufs,sjlyqd,APPENDIX_STATUS_SAVE,true});
				// Local temporary copies are deleted only after the remote call returned; if that
				// call throws, they stay in ADD status.
				this.deleteTempAppendixByFjId(tempFjids);
			}
		}
	}
	/**
	 * 将附件状态由暂存改为保存，并将索引信息上传至总局
	 * 
	 * @param ywid
	 * @param ywzb
	 * @param sjlyqd
	 * @throws SwordBaseCheckedException 
	 */
	public void updateFjStateAndSaveIndexInfo(String ywid, String ywzb,String sjlyqd) throws SwordBaseCheckedException {
		// The parameters follow the placeholders of the UPDATE below: new status, ywzb, ywid, then
		// the status a row must currently have.
		SQLParam param = new SQLParam();
		//将状态由暂存改为保存
		param.addParam(APPENDIX_STATUS_SAVE);
		param.addParam(ywzb);
		param.addParam(ywid);
		param.addParam(APPENDIX_STATUS_ADD);
		
		getPersistenceService().executeUpdateBySql(
				"yspzfj_updateFjFromAddToSave",
				"UPDATE YSPZ_FJSJB SET YSPZFJZTXX = ? WHERE YSPZYWZJ_1 = ? and YSPZYWZJ_2 = ? and YSPZFJZTXX = ? ",
				new String[] {"YSPZ_FJSJB" } , param);
		
		//上传总局核心索引库
		param.clearParams();
		// The same SQLParam is reused after clearParams for the lookup of the index fields.
		param.addParam(ywzb);
		param.addParam(ywid);
		// saveIndexInfoToHxFj reads sjgsrq and sjgsdq from this map, so they must come from the
		// yspzfj_getFjInfo result; the remaining keys are added below.
		Map<String,Object> indexInfoMap =  getPersistenceService().queryMapByKey("yspzfj_getFjInfo", param);
		if(indexInfoMap!=null&&!indexInfoMap.isEmpty()){
			//验证当前环节是否是总局环节
			String ccwz = null;
			// The storage location follows the node running this code: for example, on a node
			// named "C000..." ccwz becomes APPENDIX_CCWZ_ZJHXPZ, and on any other non-ZJ name it
			// becomes APPENDIX_CCWZ_SJQZPZ.
			if(isZJNodeName(getCurrentServerNodeName())){
				ccwz = APPENDIX_CCWZ_ZJHXPZ;
			}else{
				ccwz = APPENDIX_CCWZ_SJQZPZ;
			}
			//保存索引时加入存储位置、上送数据节点编码、数据来源渠道信息
			indexInfoMap.put("ccwz", ccwz);
			indexInfoMap.put("sjgssjjg", this.getCurrentServerNodeName());
			indexInfoMap.put("sjlyqd", sjlyqd);
			//增加便于直接通过交易ID这个已知条件检索附件的数据插入
			indexInfoMap.put("jyid",ywid);
			indexInfoMap.put("ywzb",ywzb);
			//通过调用总局服务保存索引
			SwordServiceUtils.callService("saveIndexInfoToHxFj", new Object[]{indexInfoMap});
			
		}else{
			// Reached when no rows match ywzb and ywid; the status update above has already been
			// issued by this point.
			throw new SwordBaseCheckedException("查询不到该附件信息,业务ID："+ywid+",若附件列表中已经没有附件无需调用保存接口");
		}
	}
	
	/**
	 * 保存附件索引信息至总局核心索引库(只能在总局执行)
	 * 
	 * @param indexInfoMap
	 *<br>索引信息存储map对象，索引信息结构如下：<br>
	 *   业务组别<br>
	 *	 业务数据ID<br>
	 *	数据归属日期<br>
	 *  数据归属地区<br>
	 *  数据来源渠道<br>
	 *  数据归属税局节点编号<br>
	 *  存储位置
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void saveIndexInfoToHxFj(Map<String, Object> indexInfoMap) throws SwordBaseCheckedException  {
		//判断当前存储位置是否是总局核心存储 若不是则报错
		this.checkZJNode("saveIndexInfoToHxFj");
		
		// The insert key is the default; it is switched to the update key when an index row
		// already exists.
		String sqlKey="yspzfj_saveAppendixIndex";
		SQLParam param = new SQLParam();;
		//验证当前总局核心库中是否存在该索引记录
		param.addParam(indexInfoMap.get("ywzb"));
		param.addParam(indexInfoMap.get("jyid"));
		
		// The existence check uses the same ywzb and jyid pair that the update later uses in its
		// WHERE clause.
		List<Map<String,Object>> mapList = getPersistenceService().queryMapListByKey("yspzfj_queryZjfjIndexInfoByYwzj", param);
		
		param.clearParams();
		//设置基础插入数据
		param.addParam(indexInfoMap.get("ywzb"));
		param.addParam(indexInfoMap.get("jyid"));
		param.addParam(indexInfoMap.get("sjgsrq"));
		param.addParam(indexInfoMap.get("sjgsdq"));
		param.addParam(indexInfoMap.get("sjlyqd"));
		param.addParam(indexInfoMap.get("sjgssjjg"));
		param.addParam(SwordSessionUtils.getUserID());
		param.addParam(SwordDateUtils.getSystemCurrentTime().getTime());
		
		// An insert adds ccwz as its ninth value. An update instead appends ywzb and jyid as key
		// values and passes no ccwz, so an existing row keeps its storage location.
		if(mapList==null||mapList.isEmpty()){
			//若不存在，则插入新数据，并加入存储位置
			param.addParam(indexInfoMap.get("ccwz"));
		}else{
			//若存在数据，则按业务主键更新原有记录
			sqlKey = "yspzfj_updateAppendixIndexByYwzj";
			param.addParam(indexInfoMap.get("ywzb"));
			param.addParam(indexInfoMap.get("jyid"));
		}
		
		getPersistenceService().executeByKey(sqlKey, param);
	}
	
	/**
	 * 删除附件（根据附件id批量删除，只能在总局执行）
	 * <br>附件归属的数据节点不是总局时，通过跨层调用归属节点的删除服务
	 * @param fjId 附件表里的主键id
	 * @return void
	 * @throws SwordBaseCheckedException 
	 */
	@Service
	public void deleteAppendix(String ywzb, String jyid, Boolean isFromZj,String[] fjId) throws SwordBaseCheckedException  {
		
		// 检查当前执行的服务器是否是总局，若不是总局则报错
		this.checkZJNode("deleteAppendix");
		
		// Runs only on a ZJ node, and at least one fjid is required.
		if (fjId == null || fjId.length == 0) {
			throw new SwordBaseCheckedException("fjId参数不能为空");
		}
		
		//需要以删除状态保存到总局的附件名称和内容
		List<String> fjMcArray = new ArrayList<String>();
		List<byte[]> fjnrArray=new ArrayList<byte[]>();
		String sjgsdq=null;
		
		List<AppendixVO> toDeleteList = new ArrayList<AppendixVO>();
		List<String> toDeleteFjid = new ArrayList<String>();
		
		// Each id is looked up separately. getAppendixInfo filters only by fjid when one is given
		// and falls back to the ZJ lookup when nothing is found locally; ids that are found
		// nowhere are skipped.
		for (String afjid : fjId) {
			List<AppendixVO> voList = this.getAppendixInfo(ywzb, jyid, afjid,true);
			
			AppendixVO vo = null;
			if(voList != null && !voList.isEmpty() && (vo =voList.get(0))!=null){
				//判断此删除附件是否为已发送且存储在省局前置的附件
				if(APPENDIX_STATUS_SENT.equals(vo.getFjzt())&&APPENDIX_CCWZ_SJQZPZ.equals(vo.getCcwz())){
					//在总局上根据fjid进行查询，若存在，则将省局上存状态的附件改为删除状态；不存在，则以删除状态保存到总局
					if(this.queryZjAppendixExists(afjid)){
						SQLParam param = new SQLParam();
						param.addParam(APPENDIX_STATUS_DELETED);
						param.addParam(afjid);
						param.addParam(APPENDIX_STATUS_SJSC);
						
						getPersistenceService().executeUpdateBySql(
								"yspzfj_updateFjFromAddToSave",
								"UPDATE YSPZ_FJSJB SET YSPZFJZTXX = ? WHERE YSPZFJLSH = ? and YSPZFJZTXX = ?",
								new String[] { "YSPZ_FJSJB" }, param);
					}else{
						// Otherwise the name and content are collected so that a deleted-status
						// copy can be stored on the ZJ node below.
						fjMcArray.add(vo.getFjmcxx());
						fjnrArray.add(vo.getFjnrxx());
						if(sjgsdq==null){
							sjgsdq=vo.getSjgsdq();
						}
					}
				}else{
					//其余附件放入待删除的对象集合
					toDeleteList.add(vo);
					// Every other found attachment is removed outright by id further down.
					toDeleteFjid.add(afjid);
				}
			}
		}
		
		//将需要标记为删除的附件以删除状态保存到总局
		if(fjMcArray.size()>0){
			// Stored with APPENDIX_STATUS_DELETED and new random ids. Index saving is off, and
			// sjlyqd is read only when saveIndex is true.
			SwordServiceUtils.callService("YSPZ_ZJ_zcAppendixData", new Object[]{ywzb,jyid,sjgsdq,fjMcArray.toArray(new String[fjMcArray.size()]) ,
					fjnrArray.toArray(new byte[fjnrArray.size()][]) , sjgsdq,APPENDIX_STATUS_DELETED, false});
		}
				
		//查询总局索引表，取出附件的归属税局编码
		AppendixIndexVO indexInfo = (AppendixIndexVO) SwordServiceUtils.callService("getAppendixIndex",
				new Object[]{ywzb,jyid});
		
		// A missing index throws after the status updates and deleted-copy inserts above have
		// already been issued.
		if(indexInfo==null){
			throw new SwordBaseCheckedException("总局索引表中未找到该附件信息ywzj1:"+ywzb+",ywzj2:"+jyid);
		}else {
			// sjgssjjg is the owning node code stored in the index row.
			String sjgssjjg = indexInfo.getYspz_xmlsjgssjjg();
			//删除待删除的附件数据
			this.deleteAppendixByFjId(toDeleteFjid.toArray(new String[toDeleteFjid.size()]));
			
			//如果附件的数据归属节点不是总局，并且不等于总局编码，则通过跨层调用进行删除
			if(!isZJNodeName(sjgssjjg)&&!"00000000000".equals(sjgssjjg)){
				Map<String, Object> param = new HashMap<String, Object>();
				// The full input fjId array is sent, not only toDeleteFjid, so the owning node
				// deletes every requested id.
				param.put("fjid", fjId);
				//通过 跨层 调用省局的 删除服务
				callServiceByKc(sjgssjjg,"YSPZ_SJ_deleteAppendixByFjId" , param,new String[]{"deleteNumber"});
			}
		}
	}
	
	/**
	 *删除附件（根据附件id批量删除）
		@param Map<String,Object> 输入参数map，map中的键
		<br><br>
		String[] fjid 附件id
		@return Map<String,Object>
		<br>返回删除附件条数
	  	@throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_SJ_deleteAppendixByFjId")
	public Map<String,Object> deleteAppendixByFjId(Map<String,Object> map)throws SwordBaseCheckedException{
		// Expects a String[] under "fjid"; any other type throws ClassCastException, and a missing
		// key fails with NullPointerException in the helper.
		String[] fjidArray = (String[])map.get("fjid");

		// The count is returned under "deleteNumber", the key that callServiceByKc is given in
		// deleteAppendix.
		Integer deleteNumber = this.deleteAppendixByFjId(fjidArray);
		
		Map<String,Object> res = new HashMap<String,Object>();
		res.put("deleteNumber", deleteNumber);
		return res;
	}
	
	/**
	 * 删除库中已存在的附件（总局或省局附件同用）
	 * (底层删除方法，删除错误时由直接调用处处理)
	 * @param fjidArray
	 * @return Integer 删除附件个数<br/>
	 * @throws SwordBaseCheckedException
	 */
	private Integer deleteAppendixByFjId(String[] fjidArray) throws SwordBaseCheckedException {
		// Ids are deleted one statement at a time with a reused SQLParam, and the values returned
		// by executeByKey are summed; for example, three ids that match one row each give 3.
		SQLParam parameter = new SQLParam();
		int deleteNumber = 0;
		for (int i = 0; i < fjidArray.length; i++) {
			parameter.clearParams();
			parameter.addParam(fjidArray[i]);
			deleteNumber+=getPersistenceService().executeByKey(
					"yspzfj_deleteAppendixByFjId", parameter);
			
		}
		return deleteNumber;
	}
	
	/**
	 * 删除暂存的附件
	 * 只删除状态为暂存的附件
	 * @param fjidArray
	 *<br>
	 *            待删除的附件ID数组
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void deleteTempAppendixByFjId(String[] fjidArray)
			throws SwordBaseCheckedException {
		// An empty or null array is rejected before any statement runs.
		if (fjidArray == null || fjidArray.length == 0) {
			throw new SwordBaseCheckedException("删除暂存附件时,附件ID不能为空");
		}
		List<SQLParam> params = new ArrayList<SQLParam>(fjidArray.length);
		for (String fjid : fjidArray) {
			// Each batch row carries the id plus APPENDIX_STATUS_ADD as its two parameters for
			// yspzfj_deleteAppendixByFjIdAndFjzt.
			SQLParam param = new SQLParam();
			param.addParam(fjid);
			param.addParam(AppendixService.APPENDIX_STATUS_ADD);
			params.add(param);
		}
		getPersistenceService().executeBatchByKey(
				"yspzfj_deleteAppendixByFjIdAndFjzt", params);
	}

	/**
	 * 查询附件信息（根据业务组别、交易ID、FJID查询附件信息，含二进制数据）
	 * 
	 * (总局和省局同用，存在业务区分)
	 * @param ywzb（业务组别）
	 * @param jyid（业务ID）
	 * @param fjid
	 * <br>可选，为空则查找全部
	 * 
	 * @return List<AppendixVO>
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public List<AppendixVO> getAppendixInfo(String ywzb, String jyid,String fjid,Boolean isFromZj)
			throws SwordBaseCheckedException {
		
		// ywzb and jyid are both required even when fjid is given, although the local lookup then
		// filters by fjid alone.
		if (this.isEmpty(ywzb)) {
			throw new SwordBaseCheckedException("业务组别不能为空");
		}
		if (this.isEmpty(jyid)) {
			throw new SwordBaseCheckedException("交易ID不能为空");
		}

			// 1、在本地库中查询附件（不含删除状态）
			List<AppendixVO> appendixDataList  = this.getQzAppendixByJyId(jyid,ywzb,fjid);
			// The ZJ node is consulted only when the local query found nothing; a non-empty local
			// result is returned as is.
			if (appendixDataList == null || appendixDataList.size() == 0) {
				Set<AppendixVO> appendixs = new HashSet<AppendixVO>(appendixDataList);
				
				// The current node name is sent so the ZJ node can decide whether to forward the
				// request or let this node answer.
				String currentServerNodeName = this.getCurrentServerNodeName();
				// 2、再在总局服务上查询附件
				Map<String,Object> resMap  = 
						(Map<String, Object>) SwordServiceUtils.callService("YSPZ_ZJ_getFJDataVOFromZJ",
								new Object[]{ywzb,jyid,fjid,true,currentServerNodeName});
				appendixDataList = (List<AppendixVO>)resMap.get("appendixDataList");
				String sjgssjjg =(String)resMap.get("sjgssjjg");
				
				// When the index names this node as owner, the ZJ result is merged with a fresh
				// local query. Duplicates are dropped only as far as AppendixVO's equals and
				// hashCode treat them as equal, and the set does not keep order.
				if(currentServerNodeName.equals(sjgssjjg)){
					//数据归属节点就是当前节点，合并本地查询结果
					appendixs.addAll(appendixDataList);
					appendixs.addAll(this.getQzAppendixByJyId(jyid, ywzb,fjid));
					appendixDataList = new ArrayList<AppendixVO> (appendixs);
				}	
			}
			return appendixDataList;
	}
	
	/**
	 * 查询附件信息(根据业务组别、交易ID查询附件信息，不含二进制数据)
	 * (总局和省局同用，存在业务区分)
	 * @param ywzb
	 *<br>
	 *            业务组别
	 * @param jyid
	 *<br>
	 *            业务ID
	 * @param isFromZj
	 * @return List<AppendixVO>
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public List<AppendixVO> getAppendixInfoWithoutStream(String ywzb, String jyid,Boolean isFromZj)
			throws SwordBaseCheckedException {
		if (this.isEmpty(ywzb)) {
			throw new SwordBaseCheckedException("业务组别不能为空");
		}
		if (this.isEmpty(jyid)) {
			throw new SwordBaseCheckedException("交易ID不能为空");
		}
		
		// Unlike getAppendixInfo, the ZJ node is always asked first, with no fjid and withData
		// false.
		String currentServerNodeName = this.getCurrentServerNodeName();
		// 在总局服务上查询附件
		Map<String,Object> resMap  = 
				(Map<String, Object>) SwordServiceUtils.callService("YSPZ_ZJ_getFJDataVOFromZJ",
						new Object[]{ywzb,jyid,null,false,currentServerNodeName});
		List<AppendixVO> appendixDataList = (List<AppendixVO>)resMap.get("appendixDataList");
		String sjgssjjg =(String)resMap.get("sjgssjjg");
		
		// A local merge happens only when this node is the owner recorded in the index.
		if(currentServerNodeName.equals(sjgssjjg)){
			//数据归属节点就是当前节点，合并本地查询结果
			Set<AppendixVO> appendixs = new HashSet<AppendixVO>(appendixDataList);
			
			appendixs.addAll(this.getQzAppendixByJyId(jyid, ywzb,null));
			
			appendixDataList = new ArrayList<AppendixVO> (appendixs);
		}
			
		return appendixDataList;
	}
	
	/**
	 * Runs on a ZJ node and answers from the index: rows stored at the ZJ node are read locally,
	 * and rows stored elsewhere are fetched from the owning node unless that node made the
	 * request, in which case this node's own table is read. It returns a map with
	 * "appendixDataList" and "sjgssjjg", and it throws when the index row is missing or its ccwz
	 * is neither known value. withData chooses whether content bytes are loaded.
	 */
	@Service(serviceName = "YSPZ_ZJ_getFJDataVOFromZJ")
	public Map<String,Object> getFJDataVOFromZJ(String ywzb, String jyid, String fjid,Boolean withData,String fromNodeName)
			throws SwordBaseCheckedException {
		
		// checkZJNode already throws on a non-ZJ node, so the later isZJNodeName check cannot fail
		// after it.
		this.checkZJNode("YSPZ_ZJ_getFJDataVOFromZJ");
		
		//封装返回数据信息到resultMap里面
		Map<String,Object> result = new HashMap<String,Object>();
		
		// 在总局上查询附件索引
		AppendixIndexVO indexInfo = (AppendixIndexVO) SwordServiceUtils.callService("getAppendixIndex",
				new Object[]{ywzb,jyid});
		
		// Without an index row there is no owner or location to route by, so the request fails.
		if(indexInfo==null){
			throw new SwordBaseCheckedException("未找到该附件信息ywzj1:"+ywzb+",ywzj2:"+jyid);
		}else {
			String sjgssjjg = indexInfo.getYspz_xmlsjgssjjg();
			//获取存储位置，是省局还是总局，若存储在省局，则按省局编码路由出去
			String ccwz = indexInfo.getGs3_ccwz();
			String nodeName = this.getCurrentServerNodeName();
			
			//判断当前环节是否是总局环节，不是总局直接报错
			if(!this.isZJNodeName(nodeName)){
				throw new SwordBaseCheckedException("服务YSPZ_ZJ_getFJDataVOFromZJ应当在总局端调用，请联系系统管理员提前进行配置");
			}
			List<AppendixVO> appendixDataList = new ArrayList<AppendixVO>();
			// For APPENDIX_CCWZ_SJQZPZ the data is forwarded only when fromNodeName differs from
			// the owner; when they match, this node's own table is queried.
			if(APPENDIX_CCWZ_SJQZPZ.equals(ccwz)){
				//若数据存储在省局上，则判断是否需要路由到归属省局
				if(!fromNodeName.equals(sjgssjjg)){	
					log.debug(new Object[]{"路由省局编码：",sjgssjjg});
					//请求发起节点与附件的数据归属节点不同
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("ywzb", ywzb);
					param.put("jyid", jyid);
					param.put("fjid", fjid);
					String serviceName = "YSPZ_SJ_getQzAppendixByJyIdWithoutStream";
					// withData is unboxed, so null throws NullPointerException; true selects the
					// remote service that also returns content.
					if(withData)
						serviceName = "YSPZ_SJ_getQzAppendixByJyId";
					//按节点编码跨层调用
					Map<String,Object> resMap = this.callServiceByKc(sjgssjjg,serviceName , param, new String[]{"FJDataVOList"});
					
					List<AppendixVO> remoteAppendixDataList  = (List<AppendixVO>) resMap.get("FJDataVOList");
					
					// appendixDataList is still empty here, so the set only removes duplicates
					// within the remote list.
					Set<AppendixVO> appendixs = new HashSet<AppendixVO>(appendixDataList);
					
					appendixs.addAll(remoteAppendixDataList);
					
					appendixDataList = new ArrayList<AppendixVO>(appendixs);
					
				}else{
					//请求发起节点就是数据归属节点，直接在本地查询
					if(withData)
						appendixDataList.addAll(this.getQzAppendixByJyId(jyid, ywzb,fjid));
					else
						appendixDataList.addAll(this.getQzAppendixByJyIdWithoutStream(jyid, ywzb,fjid));
				}
			} else if (AppendixService.APPENDIX_CCWZ_ZJHXPZ.equals(ccwz)) {
				//若数据存储在总局，则直接在总局上查询
				if(withData)
					appendixDataList.addAll(this.getQzAppendixByJyId(jyid, ywzb,fjid));
				else
					appendixDataList.addAll(this.getQzAppendixByJyIdWithoutStream(jyid, ywzb,fjid));
			} else {
				// Any other ccwz value, including null, is rejected.
				throw new SwordBaseCheckedException("总局凭证库索引表ywzj1:"+ywzb+",ywzj2:"+jyid+"记录[存储位置]字段中的值不正确，值为:"+ccwz);
			}
			// getAppendixInfo and getAppendixInfoWithoutStream read these two keys back.
			result.put("appendixDataList", appendixDataList);
			result.put("sjgssjjg", sjgssjjg);
		}
		return result;
	}
	
	/**
	 * 将保存状态的附件数据提取并序列化到文件<br>
	 * @param nodeFlag 目标机关节点代码
	 * @param transportJyid 交换ID
	 * @return KcPzkVO 序列化文件信息，无数据时为null
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public KcPzkVO extractAndSerializeQzFjInfo(String nodeFlag, String transportJyid)
			throws SwordBaseCheckedException {
		String src = this.getCurrentServerNodeName();
		
		// The destination code comes from the cache; a null result stops the export before any
		// file is created.
		String dstJg = (String) SwordCacheUtils.getDefaultValueFromKV("CS_GY_XTCS", new Object[]{"A0000001000000002","00000000000"});
		
		if (dstJg == null) {
			throw new SwordBaseCheckedException("缓存中查找不到总局税务机关代码，请检查参数表（CS_GY_XTCS,A0000001000000002,00000000000）配置情况");
		}
		// The output directory is resolved from nodeFlag and this node's name; a null path aborts
		// the export.
		String filePath = 
				(String) SwordServiceUtils.callService("gdep_getGdepDirectroyExPzkService", 
						new Object[]{nodeFlag,src});
		if (filePath == null) {
			throw new SwordBaseCheckedException("获取跨层返回路径为空，入参：nodeFlag:"+nodeFlag+"; sourceOrgId:"+src);
		}
		// The file name is the current time formatted with pattern code 13, plus the ".hxfj"
		// suffix.
		String fileName = SwordDateUtils.toDateTimeStr(13, SwordDateUtils.getSystemCurrentTime())+".hxfj"; 
		String fullFilePathAndName = filePath+File.separator+fileName;
		
		SQLParam param = new SQLParam();
		//查询附件状态为保存的交易ID
		param.addParam("2");
		// Only jyids that have attachments in status "2", the same value as APPENDIX_STATUS_SAVE,
		// are exported.
		List<String> jyIdList = (List<String>) getPersistenceService().queryByKey("yspzfj_queryJyidsByFjztxx", param, new ISwordResultHandler<List<String>>() {
			private static final long serialVersionUID = -7550785640066402364L;
			@Override
			public List<String> handleResult(ResultSet rs) throws SQLException {
				List<String> values = new ArrayList<String>(rs.getRow());
				if(rs!=null){
					while (rs.next()) {
						values.add(rs.getString("JYID"));
					}
				}
				return values;
			}
		});
		
		long s = System.nanoTime();
		ObjectOutputStream out = null;
		int intPageSize = 10;	//每页交易ID条数
		int intRowCount = jyIdList.size();
		// Ceiling division: for example, 25 ids give (25+9)/10 = 3 pages covering [0,10), [10,20)
		// and [20,25).
		int intPageCount = (intRowCount + intPageSize - 1) / intPageSize;
		KcPzkVO kcPzkVO = null;
		// With no saved rows no file is written and null is returned.
		if (!jyIdList.isEmpty()) {
			try {
				//将附件数据序列化到文件
				out = new ObjectOutputStream(new FileOutputStream(fullFilePathAndName));
				//按页循环提取数据至文件中
				for (int i = 0; i < intPageCount; i++) {
					List<String> tempList =null;
					// The last page ends at intRowCount, so a partial final page is not read past
					// the end of the list.
					if (i == (intPageCount - 1)) {
						// 最后一页，截止到总条数
						tempList =jyIdList.subList(intPageSize*i, intRowCount);
					} else {
						tempList = jyIdList.subList(intPageSize*i, intPageSize*(i+1));
					}
					// Each page is written as one List<AppendixVO> and its rows are marked sent.
					// After the loop an EOFObject marks the end, which saveToHxAppendix reads as
					// its stop signal.
					extract(out,transportJyid, tempList);
				}
				//输出一个结束标志对象
				out.writeObject(new EOFObject());
			} catch (FileNotFoundException e1) {
				throw new SwordBaseCheckedException(e1.getMessage(),e1);
			} catch (IOException e1) {
				throw new SwordBaseCheckedException(e1.getMessage(),e1);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					throw new SwordBaseCheckedException(e.getMessage(),e);
				}
			}		
			
			log.debug(new Object[]{"执行时间：",(System.nanoTime() - s) / 1000000000.0,"秒"});
			
			// The size is read after the stream was closed in finally, so it includes all written
			// data.
			File file = new File(fullFilePathAndName);
			long fileSize = file.length();
			log.debug(new Object[]{"文件大小:",fileSize,"Byte"});
			
			kcPzkVO = new KcPzkVO();
			kcPzkVO.setFilePath(filePath);
			kcPzkVO.setFileName(fileName);
			kcPzkVO.setFileSize(fileSize);
			kcPzkVO.setSrcJg(src);
			kcPzkVO.setDstJg(dstJg);
		}
		
		return kcPzkVO;
	}
	
	/**
	 * 根据交易ID提取保存状态的附件信息并写入输出流，
	 * 同时记录发送日志并将附件状态改为发送
	 * @param out
	 * @param transportJyid
	 * @param paramList
	 * @throws IOException
	 * @throws SwordBaseCheckedException
	 */
	private void extract(ObjectOutputStream out, String transportJyid, List<String> paramList) throws IOException, SwordBaseCheckedException {
		// The first parameter is status "2"; the quoted id list is then added as a macro
		// parameter.
		SQLParam param = new SQLParam();
		param.addParam("2");
		StringBuilder inParam = new StringBuilder(paramList.size() * 35);
		for(String fjid : paramList) {
			// Each value is wrapped in single quotes with embedded quotes doubled: for example, A
			// and O'B become 'A','O''B',.
			inParam.append("'").append(String.valueOf(fjid).replace("'", "''")).append("',");
		}
		// The trailing comma is removed. Pages passed in by extractAndSerializeQzFjInfo always
		// hold at least one id, so the else branch is not reached from there.
		if (inParam.length() > 0) {
			param.addMacroParam(inParam.substring(0, inParam.length() - 1));
			List<AppendixVO> pos = (List<AppendixVO>) getPersistenceService().queryByKey("yspzfj_extractFromSjByJyidsAndFjzt", param, new ISwordResultHandler<List<AppendixVO>>() {
				private static final long serialVersionUID = -3368350992770532578L;
				@Override
				public List<AppendixVO> handleResult(ResultSet rs) throws SQLException {
					List<AppendixVO> voList = new ArrayList<AppendixVO>();		//返回对象
					AppendixVO vo = null;
					while (rs.next()) {
						vo = new AppendixVO();
						vo.setFjid(rs.getString("YSPZFJLSH"));//附件ID
						vo.setFjmcxx(rs.getString("YSPZFJMCXX"));//附件名称
						vo.setFjnrxx(rs.getBytes("YSPZFJNRXX"));//附件内容
						vo.setSjgsrq(rs.getDate("SJGSRQ"));	//数据归属日期
						vo.setSjgsdq(rs.getString("SJGSDQ"));	//数据归属地区
						// The status is set to "2" rather than read, because the query was already
						// limited to that status.
						vo.setFjzt("2");	//附件状态
						vo.setYwzb(rs.getString("YSPZYWZJ_1"));	//业务组别
						vo.setJyid(rs.getString("YSPZYWZJ_2"));	//业务ID
						vo.setLrrDm(rs.getString("LRR_DM"));	//录入人代码
						vo.setLrrq(rs.getDate("LRRQ"));	//录入日期
						voList.add(vo);
					}
					return voList;
				}
			});
			
			// paramList2 holds the log rows (transportJyid, fjid, timestamp), and paramList3 holds
			// the status changes to "3" for the same ids.
			List<SQLParam> paramList2 = new ArrayList<SQLParam>();
			List<SQLParam> paramList3 = new ArrayList<SQLParam>();
			Date now = SwordDateUtils.getSystemCurrentTime().getTime();
			
			for (AppendixVO vo : pos) {
				//写入交易日志
				SQLParam logParameter = new SQLParam();
				String fjid = vo.getFjid();
				logParameter.addParam(transportJyid);
				logParameter.addParam(fjid);
				logParameter.addParam(now);
				paramList2.add(logParameter);
				//修改发送状态
				SQLParam idParam = new SQLParam();
				idParam.addParam("3");
				idParam.addParam(fjid);
				paramList3.add(idParam);
			}
			// Log rows and status changes are issued before the page is written to the stream, so
			// a later write failure leaves them in place.
			getPersistenceService().executeBatchByKey("yspzfj_insertFjfsrzb", paramList2);
			getPersistenceService().executeBatchByKey("yspzfj_updatefjStatusByFjid", paramList3);
			//写入文件
			out.writeObject(pos);
			// reset clears the stream's record of written objects, so each later page is written
			// in full and earlier pages are not kept referenced.
			out.reset();
		} else {
			throw new SwordBaseCheckedException("抽取上传交易ID数据不能为空");
		}
	}
	
	/**
	 * 根据交易ID处理附件下发对账信息<br>
	 * 若回执返回状态为成功则删除附件，否则将附件状态还原为保存<br>
	 * @param jyids
	 * @param isSuccess
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void handleAppendixReceived(Collection<String> jyids, Boolean isSuccess) throws SwordBaseCheckedException {
		// A null or empty collection returns at once without touching the database.
		if (jyids == null || jyids.size() == 0) {
			return;
		} else {
			SQLParam parameter = new SQLParam();
			Set<String> idSet	= new HashSet<String>();
			StringBuilder inParam = new StringBuilder(1024);
			for (String jyid : jyids) {
				// The same quoting as in extract builds the IN list of jyids used for the final
				// ywid lookup.
				inParam.append("'").append(String.valueOf(jyid).replace("'", "''")).append("',");
				parameter.clearParams();
				parameter.addParam(jyid);
				// For each jyid, the attachment ids are looked up from the send log that extract
				// wrote.
				List<String> list = (List<String>) getPersistenceService().queryByKey("yspzfj_queryFjidsFromLogByJyid", parameter, new ISwordResultHandler<List<String>>() {
					private static final long serialVersionUID = -7550785640066402364L;
					@Override
					public List<String> handleResult(ResultSet rs) throws SQLException {
						List<String> values = new ArrayList<String>(rs.getRow());
						while (rs.next()) {
							values.add(rs.getString("YSPZFJLSH"));
						}
						return values;
					}
				});
				// A set is used so an id logged under several jyids is handled once.
				idSet.addAll(list);
			}
			// If no logged attachments are found, the ZJ index is not updated either.
			if(idSet.size()<1)
				return;
			
			// isSuccess is unboxed, so null throws NullPointerException. On failure, rows return
			// to "2" so a later export picks them up again.
			if (!isSuccess) {
				//失败则更新所有附件发送状态为“保存”.
				List<SQLParam> paramList = new ArrayList<SQLParam>();
				for(String fjid : idSet) {
					SQLParam param = new SQLParam();
					param.addParam("2");
					param.addParam(fjid);
					paramList.add(param);
				}
				getPersistenceService().executeBatchByKey("yspzfj_updatefjStatusByFjid", paramList);
			} else {
				//成功则将发送的附件记录删除
				String[] fjidArray = new String[idSet.size()];
				// On success the local rows are deleted by id, since the ZJ side now holds them.
				fjidArray = idSet.toArray(fjidArray);
				this.deleteAppendixByFjId(fjidArray);
			}
			// inParam is non-empty whenever jyids was, so the index update always follows once ids
			// were found.
			if (inParam.length() > 0) {
				parameter.clearParams();
				parameter.addMacroParam(inParam.substring(0, inParam.length()-1));
				// The first column of each result row becomes the ywid list used to address index
				// rows.
				List<String> ywidList = (List) getPersistenceService().queryColumnListByKey("yspzfj_queryYwidFromTransportJyids", parameter, 1);
				SwordServiceUtils.callService("updateDzfjInfo", new Object[]{ywidList,idSet,isSuccess});
			}
		}
	}
	
	/**
	 * 更新总局索引表里的对账信息(只能在总局执行)
	 * @param ywidList
	 * @param fjidList
	 * @param isSuccess
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public void updateDzfjInfo(Collection<String> ywidList, Collection<String> fjidList, Boolean isSuccess)
			throws SwordBaseCheckedException {
		//检查当前执行的服务器是否是总局，若不是总局则报错
		this.checkZJNode("updateDzfjInfo");
		
		// On failure the ZJ copies with these ids are deleted. On success every id must exist, and
		// the first missing one throws before any index row is changed.
		if (!isSuccess) {
			//对账失败时删除总局上的对应附件
			this.deleteAppendixByFjId(fjidList.toArray(new String[fjidList.size()]));
		} else {
			//对账成功时，检查总局是否存在对应的附件，若不存在则报错
			for(String fjid : fjidList) {
				if(!queryZjAppendixExists(fjid)){
					throw new SwordBaseCheckedException("附件[fjid: "+fjid+"]对账成功时在总局中并不存在，请联系管理员定位问题。");
				}
			}
		}
		
		//更新总局索引表里的对账标记
		String dzbj = AppendixService.APPENDIX_STATUS_DZ_FAILED;
		String ccwz = AppendixService.APPENDIX_CCWZ_SJQZPZ;
		if (isSuccess) {
			dzbj = AppendixService.APPENDIX_STATUS_DZ_SUCCESS;
			ccwz =AppendixService.APPENDIX_CCWZ_ZJHXPZ;
		}
		
		Date dzrq = SwordDateUtils.getSystemCurrentTime().getTime();
		// Each batch row supplies dzbj, dzrq, ccwz and then the ywid that selects the index row.
		List<SQLParam> params = new ArrayList<SQLParam>(ywidList.size());
		for(String ywid : ywidList) {
			SQLParam param = new SQLParam();
			param.addParam(dzbj);
			param.addParam(dzrq);
			param.addParam(ccwz);
			param.addParam(ywid);
			params.add(param);
		}
		//由ywid来更新
		getPersistenceService().executeBatchByKey(
				"yspzfj_updateIndexDzInfoByJyid", params);
	}

	/**
	 * Reads a file written by extractAndSerializeQzFjInfo from the path in kcPzkVO, one
	 * List<AppendixVO> per page until the EOFObject marker, and inserts each attachment whose fjid
	 * is not yet in the local table with APPENDIX_STATUS_SJSC and its original id. Because
	 * existing ids are skipped, loading the same file again inserts nothing new. Failures to read
	 * or close are rethrown as SwordBaseCheckedException.
	 */
	@Service
	public void saveToHxAppendix(KcPzkVO kcPzkVO) throws SwordBaseCheckedException {
		// 读取跨层返回路径中的文件
		ObjectInputStream in = null;
		try {
			String filePath = kcPzkVO.getFilePath() + File.separator + kcPzkVO.getFileName();
	
			log.debug(new Object[]{"开始反序列化文件：", filePath});
			in = new ObjectInputStream(new FileInputStream(filePath));
	
			Object obj = null;
			// 核心反序列化文件对象
			List<SQLParam> hxParamList = new ArrayList<SQLParam>();
	
			// Stops at the EOFObject marker; a file without one runs into end of stream, and the
			// resulting IOException is rethrown below.
			while (!((obj = in.readObject()) instanceof EOFObject)) {
				@SuppressWarnings("unchecked")
				List<AppendixVO> vos = (List<AppendixVO>) obj;
				for (AppendixVO vo : vos) {
					String fjid = vo.getFjid();
					//通过fjid对总局附件进行查重
					if (!queryZjAppendixExists(fjid)) {
						SQLParam hxParam = new SQLParam();
						hxParam.addParam(fjid);// 附件ID
						hxParam.addParam(vo.getFjmcxx());// 附件名称
						hxParam.addBlobParam(vo.getFjnrxx());// 附件内容
						hxParam.addParam(vo.getYwzb());// 业务组别
						hxParam.addParam(vo.getJyid());// 业务ID
						hxParam.addParam(vo.getLrrDm());// 录入人代码
						hxParam.addParam(vo.getLrrq());// 录入日期
						hxParam.addParam(vo.getSjgsdq());// 数据归属地区
						hxParam.addParam(vo.getSjgsrq());// 数据归属日期
						hxParam.addParam(AppendixService.APPENDIX_STATUS_SJSC);// 附件状态
						hxParamList.add(hxParam);
					}
					SQLParam idParam = new SQLParam();
					idParam.addParam(fjid);
				}
				//批量插入数据
				getPersistenceService().executeBatchByKey("yspzfj_insertFjData", hxParamList);
				hxParamList.clear();
			}
	
		} catch (ClassNotFoundException e) {
			// The missing class is added to the message text rather than kept as the cause.
			throw new SwordBaseCheckedException("反序列化对象失败，未找到反序列化的类型" + e);
		} catch (IOException e){
		    throw new SwordBaseCheckedException("反序列化对象失败！", e); 
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				throw new SwordBaseCheckedException("序列化对象输入流关闭失败！" + e.getMessage());
			}
		}
	}
		
	/**
	 * 查询附件是否存在
	 * @param fjid 查询的附件ID
	 * @return true：附件存在  false：不存在
	 * @throws SwordBaseCheckedException 
	 */
	private boolean queryZjAppendixExists(String fjid) throws SwordBaseCheckedException {
		// Any row with this fjid counts, whatever its status, including deleted ones.
		SQLParam parameter = new SQLParam();
		parameter.addParam(fjid);
		List<Map<String,Object>> list = (List<Map<String,Object>>) getPersistenceService().queryMapListByKey(
				"yspzfj_getAppendixDataByFjid", parameter);
		if(list.size()==0){
			return false;
		}
		return true;
	}

	/**
	 * 根据业务组别和交易ID从总局索引表查询附件索引信息(只能在总局执行)
	 * @param ywzb
	 * @param jyid
	 * @return 返回附件索引VO
	 * @throws SwordBaseCheckedException
	 */
	@Service
	public AppendixIndexVO getAppendixIndex(String ywzb, String jyid)
			throws SwordBaseCheckedException {
		// Index rows are read only on a ZJ node.
		checkZJNode("getAppendixIndex");
		SQLParam parameter = new SQLParam();
		parameter.addParam(ywzb);
		parameter.addParam(jyid);
		return (AppendixIndexVO) getPersistenceService().queryByKey(
				"yspzfj_queryZjfjIndexInfoByYwzj", parameter, new ISwordResultHandler<AppendixIndexVO>() {
					private static final long serialVersionUID = -1803039190265034509L;
					@Override
					public AppendixIndexVO handleResult(ResultSet rs) throws SQLException {
						AppendixIndexVO vo = null;
						// Only the first matching row is mapped; no row gives null, which callers
						// treat as "no index".
						if(rs.next()){
							vo = new AppendixIndexVO();
							vo.setGs3_ccwz(rs.getString("YSPZCCWZ"));// 存储位置
							vo.setGs3_dzbj(rs.getString("YSPZDZBJ"));// 对账标记
							vo.setGs3_dzrq(rs.getDate("YSPZDZRQ"));// 对账日期
							vo.setSjgsdq(rs.getString("SJGSDQ"));// 数据归属地区
							vo.setSjgsrq(rs.getDate("SJGSRQ"));// 数据归属日期
							vo.setGs3_sjlyqd(rs.getString("YSPZSJLYQD"));// 数据来源渠道
							vo.setGs3_ywzj1(rs.getString("YSPZYWZJ_1"));// 业务主键1
							vo.setGt3_jyid(rs.getString("YSPZYWZJ_2"));// 业务主键2
							vo.setYspz_xmlsjgssjjg(rs.getString("YSPZSJGSSJJG"));
						}
						return vo;
					}
						
		});
	}

	/**
	 * 根据交易ID和业务组别从本地库查询附件数据信息(含二进制数据)
	 * @param map
	 *<br>
	 *            jyid 业务ID，ywzb 业务组别，
	 *            fjid 可选条件，若不为空，则根据fjid直接查询某附件的信息
	 * @return Map<String,Object>
	 *<br>
	 *            查询结果放在FJDataVOList中
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_SJ_getQzAppendixByJyId")
	public Map<String,Object> getQzAppendixByJyId(Map<String,Object> map) 
			throws SwordBaseCheckedException{
		// The same input map is returned with the list added under "FJDataVOList".
		String jyid= (String) map.get("jyid");
		String ywzb= (String) map.get("ywzb");
		String fjid= (String) map.get("fjid");
		
		List<AppendixVO> voList = this.getQzAppendixByJyId(jyid, ywzb, fjid);
		map.put("FJDataVOList", voList);
		return map;
	}

	private List<AppendixVO> getQzAppendixByJyId(String jyid, String ywzb,
			String fjid) throws SwordBaseCheckedException {

		String sqlKey = null;
		String sql = null;
		SQLParam parameter = new SQLParam();
		// An empty fjid selects all rows of the ywzb/jyid pair. Otherwise fjid alone is the
		// filter, and both queries exclude status 7.
		if (isEmpty(fjid)) {
			sqlKey = "yspzfj_getAppendixDataByYwzj_sql";
			sql = "select * from YSPZ_FJSJB t where yspzywzj_1 = ? and yspzywzj_2 = ? and YSPZFJZTXX != 7";
			parameter.addParam(ywzb);
			parameter.addParam(jyid);
		} else {
			sqlKey = "yspzfj_getAppendixDataByFjid_sql";
			sql = "select * from YSPZ_FJSJB t where t.YSPZFJLSH = ? and YSPZFJZTXX != 7";
			parameter.addParam(fjid);
		}
		return (List<AppendixVO>) getPersistenceService().queryBySql(sqlKey,sql,
				new String[]{"YSPZ_FJSJB"} ,  parameter, new ISwordResultHandler<List<AppendixVO>>() {
					private static final long serialVersionUID = -3368350992770532578L;
					@Override
					public List<AppendixVO> handleResult(ResultSet rs) throws SQLException {
						// ccwz reflects the node running the query, not a stored column, so every
						// row in one result gets the same value.
						String ccwz = AppendixService.APPENDIX_CCWZ_SJQZPZ;
						try {
							if(isZJNodeName(getCurrentServerNodeName()))
								ccwz =AppendixService.APPENDIX_CCWZ_ZJHXPZ;
						} catch (SwordBaseCheckedException e) {
							// handleResult can only throw SQLException, so the node-lookup error
							// is wrapped in one.
							throw new SQLException(e);
						}
						List<AppendixVO> voList = new ArrayList<AppendixVO>(rs.getRow());		//返回对象
						AppendixVO vo = null;
						while (rs.next()) {
							vo = new AppendixVO();
							vo.setFjid(rs.getString("YSPZFJLSH"));
							vo.setFjmcxx(rs.getString("YSPZFJMCXX"));
							vo.setFjnrxx(rs.getBytes("YSPZFJNRXX"));
							vo.setSjgsrq(rs.getDate("SJGSRQ"));	
							vo.setSjgsdq(rs.getString("SJGSDQ"));	
							vo.setFjzt(rs.getString("YSPZFJZTXX"));	
							vo.setYwzb(rs.getString("YSPZYWZJ_1")); 
							vo.setJyid(rs.getString("YSPZYWZJ_2")); 
							vo.setLrrDm(rs.getString("LRR_DM"));	
							vo.setLrrq(rs.getDate("LRRQ"));	
							vo.setXgrDm(rs.getString("XGR_DM"));	
							vo.setXgrq(rs.getDate("XGRQ"));	
							vo.setCcwz(ccwz);
							voList.add(vo);
						}
						return voList;
					}
				});
	}
	
	/**
	 * 根据交易ID与业务组别从本地库查询附件信息（不含二进制数据）
	 * @param map
	 *<br> jyid 业务ID，ywzb 业务组别，fjid 附件ID
	 * @return Map<String,Object>
	 *<br> 查询结果放在FJDataVOList中
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "YSPZ_SJ_getQzAppendixByJyIdWithoutStream")
	public Map<String,Object> getQzAppendixByJyIdWithoutStream(Map<String,Object> map) 
			throws SwordBaseCheckedException{
		// Mirrors the data-loading map service but returns rows without content, under the same
		// "FJDataVOList" key.
		String jyid= (String) map.get("jyid");
		String ywzb= (String) map.get("ywzb");
		String fjid= (String) map.get("fjid");
		
		List<AppendixVO> voList = this.getQzAppendixByJyIdWithoutStream(jyid, ywzb, fjid);
		map.put("FJDataVOList", voList);
		return map;
	}

	@Service
	public List<AppendixVO> getQzAppendixByJyIdWithoutStream(String jyid, String ywzb,
			String fjid) throws SwordBaseCheckedException {
		
		//按业务组别和交易ID查询
		SQLParam parameter = new SQLParam();
		parameter.addParam(ywzb);
		parameter.addParam(jyid);
		
		// The content column is not read, so fjnrxx and ccwz stay unset on the returned objects.
		return (List<AppendixVO>) getPersistenceService().queryByKey("yspzfj_getAppendixDataWithoutStream", parameter, new ISwordResultHandler<List<AppendixVO>>() {
					private static final long serialVersionUID = -3368350992770532578L;
					@Override
					public List<AppendixVO> handleResult(ResultSet rs) throws SQLException {
						List<AppendixVO> voList = new ArrayList<AppendixVO>(rs.getRow());		//返回对象
						AppendixVO vo = null;
						while (rs.next()) {
							vo = new AppendixVO();
							vo.setFjid(rs.getString("YSPZFJLSH"));
							vo.setFjmcxx(rs.getString("YSPZFJMCXX"));
							vo.setSjgsrq(rs.getDate("SJGSRQ"));
							vo.setSjgsdq(rs.getString("SJGSDQ"));
							vo.setFjzt(rs.getString("YSPZFJZTXX"));
							vo.setYwzb(rs.getString("YSPZYWZJ_1")); 
							vo.setJyid(rs.getString("YSPZYWZJ_2")); 
							vo.setLrrDm(rs.getString("LRR_DM"));
							vo.setLrrq(rs.getDate("LRRQ"));
							vo.setXgrDm(rs.getString("XGR_DM"));
							vo.setXgrq(rs.getDate("XGRQ"));
							voList.add(vo);
						}
						return voList;
					}
				});
	}

	private IPersistenceService getPersistenceService()
			throws SwordBaseCheckedException {
		// Created on first use, and the datasource name is set once at that time.
		if (dao == null) {
			dao = SwordPersistenceUtils.getPersistenceService();
			dao.setDatasouceName("xmlpz");
		}
		return dao;
	}
	
	/**
	 * 通过跨层调用目标节点上的服务
	 *<br> 总局省局同用
	 * @param targetBm
	 * @param serviceName
	 * @param param
	 * <br>参数Map 
	 * @param keys
	 * <br>需要校验的key的数组，其中有key为空时抛出异常
	 * @return Map<String,Object>
	 * @throws SwordBaseCheckedException 
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> callServiceByKc(String targetBm, String serviceName,
			Map<String, Object> param,String[] keys) throws SwordBaseCheckedException {
		// The request is sent through gdep_hxzg_common_request with the source node, target code,
		// service name and parameter map in that order.
		String nodeName = this.getCurrentServerNodeName();
		 //发起方节点编码,目标节点编码,服务名,参数Map
		Map<String,Object> resMap = 
				(Map<String, Object>) SwordServiceUtils.callService("gdep_hxzg_common_request", new Object[]{
						nodeName,
						targetBm,
						serviceName,
						param
					});
		//只要参数相应的key不为空 就不报错
		for(String key : keys) {
			if(key==null) {
				StringBuilder sBuilder = new StringBuilder("发起节点编码："+this.getCurrentServerNodeName()+"<br>\r\n");
				sBuilder.append("目标节点代码："+targetBm+"<br>");
				
				// The error text lists the source node, the target node and every entry of the
				// returned map.
				for(Map.Entry<String, Object> entry : resMap.entrySet()) {
					sBuilder.append(entry.getKey()+":"+entry.getValue()).append("<br>\r\n");
				}
				
				throw new SwordBaseCheckedException("通过跨层查询凭证返回的returnMap中取到的"+ key+"为空："+"<br>\r\n"+sBuilder);
			}
		}
		return resMap;
	}

	private boolean isEmpty(String str) {
		// Only null and "" count as empty; a blank string of spaces passes.
		return str == null || "".equals(str);
	}

	/**
	 * <b>用于序列化对象结束符</b>
	 */
	protected static final class EOFObject implements Serializable {
		/**
		 * The fixed serialVersionUID lets the writer and the reader agree on the class; the marker
		 * is recognised by instanceof, not by content.
		 */
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * 获取当前执行请求的服务器编码
	 * @return
	 * @throws SwordBaseCheckedException 
	 */
	private String getCurrentServerNodeName() throws SwordBaseCheckedException{
		// The name comes from the server context, and an empty value is an error rather than a
		// default.
		String nodeName =SwordServerContext.getNodeName();
		if(this.isEmpty(nodeName)){
			throw new SwordBaseCheckedException("获取节点编码为空");
		}
		return nodeName;
	}
	
	/**
	 * 判断是否是总局节点
	 * @param nodeName
	 * @return
	 * @throws SwordBaseCheckedException 
	 */
	private boolean isZJNodeName(String nodeName) throws SwordBaseCheckedException{
		if(this.isEmpty(nodeName)){
			throw new SwordBaseCheckedException("判断是否总局节点编码时传入参数不能为空");
		}
		// For example, "C000123" and SWJGBM_ZJ return true, and any other non-empty name returns
		// false.
		return nodeName.startsWith("C000")||AppendixService.SWJGBM_ZJ.equals(nodeName);
	}
	
	/**
	 * 检查当前节点是否为总局节点
	 * @param serviceName
	 * @throws SwordBaseCheckedException 
	 */
	private void checkZJNode(String serviceName) throws SwordBaseCheckedException {
		// serviceName is used only in the error message.
		if(!isZJNodeName(this.getCurrentServerNodeName())){
			throw new SwordBaseCheckedException("当前服务["+serviceName+"]只能在总局前置执行");
		}
	}
}
