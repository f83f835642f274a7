/*
 * Provides the org/dept service operations that import, save, delete and query departments
 * together with their member links and gw (post) links. Departments form a tree: each row's
 * p_dept_tree_id points at its parent's dept_tree_id, and the row coded "root" sits at the top.
 * After writing rows, importDept and saveDept both rebuild the ou data for the whole tree by
 * passing Util.initDeptOu(dao, "root") to updateBatch. validateDeptCode is shared by import, save
 * and the validateDeptCode operation. getDeptMhSql builds the fuzzy-search SQL for both getDeptMh
 * and getDeptMhForGrid.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.dao.DeptDao;
import com.zaldavan.sword.common.org.dao.LogDao;
import com.zaldavan.sword.common.org.entity.OrgDept;
import com.zaldavan.sword.common.org.entity.OrgDeptGw;
import com.zaldavan.sword.common.org.entity.OrgDeptGwUser;
import com.zaldavan.sword.common.org.entity.OrgDeptUser;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordInfo;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ServiceContainer(value="org/dept", memo="组织-部门相关")
public class DeptService {

	/**
	 * 部门相关信息验证
	 * @param dept
	 * @return
	 */
	public String validateDeptInfo(OrgDept dept){
		// Returns "" when both code and name are present. Otherwise it returns the message for the
		// first missing field, checking code first, so a department missing both reports only the
		// missing code. Callers treat "" as valid.
		String msg = "";
		if (SwordStringUtils.isEmpty(dept.getDeptCode())) {
			msg = "部门编号不能为空";
		}else if (SwordStringUtils.isEmpty(dept.getDeptName())) {
			msg = "部门名称不能为空";
		}
		return msg;
	}
	/**
	 * 部门导入
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="importDept", memo="部门导入")
	public ISwordResponse importDept(ISwordRequest iReq,List<OrgDept> list) throws Exception{
		// All rows share one persistence service, so an earlier row inserted in this loop is
		// visible to the duplicate check for a later row.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject importInfo = new JSONObject();;
		String msg = "";
		String errorMessage = "";
		List<OrgDept> importErrorList=new ArrayList<OrgDept>();
		//行号
		int index =1;
		//循环导入部门，跳过有错误的部门
		for(OrgDept dept:list){
			// index is incremented before use, so the first department in list is reported as row
			// 2, the second as row 3, and so on.
			index+=1;
			msg = validateDeptInfo(dept);
			if(!"".equals(msg)){
				// Messages accumulate as HTML fragments ending in <br/>. The failed department
				// goes into importErrorList, and the loop moves on, so one bad row never stops the
				// rest.
				errorMessage+="第"+index+"行"+msg+"<br/>";
				importErrorList.add(dept);
				continue;
			}
			//判断部门编号是否重复
			boolean flag = validateDeptCode(dao,dept.getDeptCode(),"");
			if(!flag){
				errorMessage+="第"+index+"行编号重复："+dept.getDeptCode()+"/"+dept.getDeptName()+"<br/>";
				importErrorList.add(dept);
				continue;
			}
			//设置部门的层级树
			if("".equals(dept.getDeptTreeId()) || dept.getDeptTreeId() ==null){
				dept.setDeptTreeId(dept.getDeptCode());
			}
			//非root部门且未指定父部门时，父部门树id置为root
			if (SwordStringUtils.isEmpty(dept.getPDeptTreeId()) && !"root".equals(dept.getDeptCode())) {
				dept.setPDeptTreeId("root");
			}
			// Each imported row gets a fresh uuid and is inserted, never updated.
			dept.setDeptUuid(Util.creatUUID());
			dao.insert(dept);
		}
		//更新ou_dept_id
		dao.updateBatch(Util.initDeptOu(dao, "root"));
		importInfo.put("message", errorMessage);
		importInfo.put("operateInfo", "部门导入");
		importInfo.put("errorList", importErrorList);
		// The model carries message, operateInfo and errorList; an empty message means no row
		// failed.
		dRes.setModel(importInfo);
		return dRes;
	}
	
	/**
	 * 删除部门
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="delDept", memo="部门删除")
	public ISwordResponse delDept(ISwordRequest iReq, OrgDept dept) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// status stays false unless every delete and the log write complete.
		json.put("status", false);
		try {
			//查看是否包含子部门，如果没有就删除
			List<Map<String, Object>> deptList = dao.findAllBySql("select dept_code from org_dept where p_dept_tree_id=?", dept.getDeptTreeId());
			// Any child row blocks the delete and returns status false with a message instead of
			// an exception. Otherwise member links, gw-member links and gw links are deleted
			// before the department row itself.
			if (deptList.size()>0) {
				json.put("message", "请先移除该部门下的子部门.");
			}else {
				//删除人员关系
				dao.deleteBySql("DELETE FROM org_dept_user WHERE dept_uuid=?", dept.getDeptUuid());
				//删除岗位人员
				dao.deleteBySql("DELETE FROM org_dept_gw_user WHERE dept_uuid=?", dept.getDeptUuid());
				//删除岗位
				dao.deleteBySql("DELETE FROM org_dept_gw WHERE dept_uuid=?", dept.getDeptUuid());
				//删除当前部门
				dao.deleteBySql("DELETE FROM org_dept WHERE dept_uuid=?", dept.getDeptUuid());
				//记录日志
				OrgLog log = new OrgLog();
				log.setOperateInfo("部门删除");
				log.setLogInfo("删除部门:"+dept.getDeptName()+"/"+dept.getDeptCode());
				LogDao logDao = new LogDao();
				logDao.createLog(log);
				json.put("status", true);
				json.put("message", "删除成功.");
			}
			dRes.setModel(json);
		} catch (Exception e) {
			// Any failure is printed and rethrown as a plain Exception with a fixed message; the
			// original exception is not attached as its cause.
			e.printStackTrace();
			throw new Exception("人员删除") ;
		}
		return dRes;
	}
	
	/**
	 * 根据部门UUID获取部门信息
	 * @param iReq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getDeptByDeptUuid", memo="根据部门UUID获取部门json对象")
	public ISwordResponse getDeptByDeptUuid(ISwordRequest iReq) throws SwordBaseCheckedException{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		DeptDao deptDao = new DeptDao();
		// The deptUuid request value goes straight to DeptDao, and whatever it returns becomes the
		// model.
		dRes.setModel(deptDao.getDeptByDeptUuid(iReq.getData("deptUuid")));
		return dRes;
	}
	
	/**
	 * 通过部门UUID查询出部门下的所有人员
	 * @param iReq{"deptUuid":" xxxxxxxxx"}
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getUsersByDeptUuid", memo="通过部门UUID查询出部门下的所有人员")
	public ISwordResponse getUsersByDeptUuid(ISwordRequest iReq) throws SwordBaseCheckedException{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		DeptDao deptDao = new DeptDao();
		// The model is DeptDao's member list for the deptUuid request value, passed through
		// unchanged.
		dRes.setModel(deptDao.getUsersByDeptUuid(iReq.getData("deptUuid")));
		return dRes;
	}
	
	/**
	 * 通过部门UUID获取部门基本信息,部门成员、部门岗位UUID
	 * @param iReq{"deptUuid":" xxxxxxxxx"}
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getAllDeptInfoByUuid", memo="通过部门UUID获取所有部门信息")
	public ISwordResponse getAllDeptInfoByUuid(ISwordRequest iReq) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// The LEFT JOIN keeps departments with no leader; leader and leader_code are then null.
		String sql = "select d.*,u.user_name as leader,u.user_code as leader_code from org_dept as d LEFT JOIN org_user u ON d.leader_uuid=u.user_uuid where dept_uuid=?";
		List<Object> param=new ArrayList<Object>();
		param.add(iReq.getData("deptUuid"));
		// The result keys are read back in camelCase below, e.g. pDeptTreeId for p_dept_tree_id.
		Map<String, Object> deptMap = dao.findOneBySql(sql, param.toArray());
		
		// 查询上级部门信息
		if (deptMap.get("pDeptTreeId") != null) {
			OrgDept pDept = (OrgDept) dao.findOneBySql(OrgDept.class,
					"SELECT dept_tree_id,dept_name,dept_code from org_dept WHERE dept_tree_id=?",
					deptMap.get("pDeptTreeId"));
			if (pDept != null) {
				deptMap.put("pDeptTreeId", pDept.getDeptTreeId());
				deptMap.put("pDeptName", pDept.getDeptName());
				deptMap.put("pDeptCode", pDept.getDeptCode());
			}
		}

		json.put("DeptInfo", deptMap);
		String uSql = "SELECT u.*,du.uuid,du.jz FROM org_user u,org_dept d, org_dept_user du "+
					"where u.user_uuid=du.user_uuid and du.dept_uuid=d.dept_uuid and d.dept_uuid=?";
		// Reuses param, which holds only the deptUuid. Each member row also carries du.uuid, the
		// id of the member link, and jz.
		json.put("Members", dao.findAllBySql(uSql, param.toArray()));
		List<Map<String, String>> Gw = new ArrayList<Map<String, String>>();
		// One extra query runs per gw link, so the cost grows with the number of posts in the
		// department.
		List<OrgDeptGw> dgList = dao.findAllBySql(OrgDeptGw.class, "SELECT * from org_dept_gw WHERE dept_uuid=?", param.toArray());
		String gwUserSql = "SELECT u.user_name,u.user_code,u.user_uuid,gw.gw_name,gw.gw_code,gw.gw_uuid,gwu.uuid from org_user u,org_gw gw,org_dept_gw_user gwu " +
						   "WHERE gwu.dept_uuid=? AND gwu.gw_uuid=? and gwu.user_uuid=u.user_uuid and gw.gw_uuid=gwu.gw_uuid;";
		for (OrgDeptGw deptGw : dgList) {
			List<Object> paramNew=new ArrayList<Object>();
			paramNew.add(deptGw.getDeptUuid());
			paramNew.add(deptGw.getGwUuid());
			List<Map<String, Object>> maps = dao.findAllBySql(gwUserSql, paramNew.toArray());
			// A gw link with no matching users is left out of GW entirely.
			if (maps.size()>0) {
				String members="";
				String userUuids="";
				String deptGwUserUuid="";
				for (Map<?, ?> map : maps) {
					//组装岗位中的人员列表
					//通过";"相隔
					//例如：用户名/用户编号;用户名/用户编号;
					members+=map.get("userName")+"/"+map.get("userCode")+";";
					// userUuids and deptGwUserUuid line up with members by position, and each
					// entry ends in ";". For example, two users give "a/1;b/2;", "u1;u2;" and
					// "l1;l2;".
					userUuids+=map.get("userUuid")+";";
					deptGwUserUuid+=map.get("uuid")+";";
				}
				//gwCode,gwUuid,gwName,gwExtend,members放到一个map中
				Map<String, String> m=new HashMap<String, String>();
				m.put("uuid", deptGw.getUuid());
				// The gw fields are taken from the first row because every row of this query
				// shares the same gw_uuid.
				m.put("gwCode", (String)maps.get(0).get("gwCode"));
				m.put("gwUuid", (String)maps.get(0).get("gwUuid"));
				m.put("gwName", (String)maps.get(0).get("gwName"));
				// Concatenating with "" turns a null extend into the text "null".
				m.put("gwExtend", deptGw.getExtend() + "");
				m.put("gwMembers", members);
				m.put("gwMembersUuid", userUuids);
				m.put("deptGwUserUuid", deptGwUserUuid);
				//将m放到返回结果中
				Gw.add(m);
			}
		}
		json.put("GW", Gw);
		dRes.setModel(json);
		return dRes;
	}


	/**
	 * OrgDept list查询,返回非分页数据
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="getAllDept", memo="获取部门列表(不分页)")
	public ISwordResponse getAllDept(ISwordRequest iReq)throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String deptCode = "";
		String like = "";
		List<Object> param = new ArrayList<Object>();

		// When both are sent, deptCode overrides code.
		if (!SwordStringUtils.isEmpty(iReq.getData("code"))){
			deptCode = iReq.getData("code");
		}
		if(!SwordStringUtils.isEmpty(iReq.getData("deptCode"))){
			deptCode =  iReq.getData("deptCode");
		}
		if(!"".equals(deptCode)){
			like = "and ou_dept_code like ?";
			// The pattern matches any ou_dept_code containing a dot followed by the code, e.g.
			// deptCode A1 gives "%.A1%". Any _ or % in the code act as wildcards.
			param.add("%."+deptCode+"%");
		}
		// "where 1=1" lets the optional clause be appended with a leading "and" whether or not it
		// is present.
		String sql = "select * from org_dept where 1=1 "+like+" ORDER BY sort ASC";
		List<OrgDept> result = dao.findAllBySql(OrgDept.class, sql, param.toArray());
		dRes.setModel(result);
		return dRes;
	}

	/**
	 * OrgDept list查询,返回分页数据
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="getAllDeptForGrid", memo="获取部门列表(分页)")
	public ISwordResponse getAllDeptForGrid(ISwordRequest iReq)throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String sql = "select * from org_dept ORDER BY sort ASC";
		// The query has no placeholders, so Page gets null parameters and takes its paging from
		// the request.
		dRes.setModel(new Page(iReq).getData(sql,null));
		return dRes;
	}
	
	/**
	 * 得到查询所有部门的sql和参数
	 * @param iReq
	 * @return
	 */
	public Map<String,Object> getDeptMhSql(ISwordRequest iReq) {
		
		Map<String,Object>  map = new HashMap<String,Object>();
		List<Object> param = new ArrayList<Object>();
	    StringBuffer sb = new StringBuffer("select dept.*,u.user_name as leader from org_dept as dept LEFT JOIN org_user u ON u.user_uuid=dept.leader_uuid where");
		String mhParam = iReq.getData("param");
		if(mhParam!=null){
			sb.append(" or dept_code like ? ESCAPE '|' ");
			// Each "_" becomes "|_" so, with ESCAPE '|', it matches a literal underscore. A "%" in
			// the input is not escaped and still acts as a wildcard.
			param.add("%" + mhParam.replace("_", "|_") + "%");
			sb.append(" or dept_name like ? ESCAPE '|' ");
			param.add("%" + mhParam.replace("_", "|_") +"%");
		}
		// With no param the SQL has no "like", so " 1=1" completes the where. param becomes null
		// to tell callers there is nothing to bind.
		if(sb.toString().indexOf("like")==-1){
			sb.append(" 1=1");
			param = null;
		}
		map.put("sql", sb.toString().replace("where or", "where"));
		map.put("param", param);
		return map;
	}
	
	/**
	 * OrgDept list查询,返回非分页数据
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="getDeptMh", memo="模糊查询部门")
	public ISwordResponse getDeptMh(ISwordRequest iReq)throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String,Object>  map = this.getDeptMhSql(iReq);
		List<Object> param = (List<Object>)map.get("param");
		// A null param list becomes an empty array here, while the grid variant below passes null
		// instead.
		List<OrgDept> result = dao.findAllBySql(OrgDept.class, map.get("sql").toString(), param == null ? new Object[0] : param.toArray());
		dRes.setModel(result);
		return dRes;
	}
	
	/**
	 * OrgDept list查询,返回分页数据
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="getDeptMhForGrid", memo="模糊查询部门(分页)")
	public ISwordResponse getDeptMhForGrid(ISwordRequest iReq)throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String,Object>  map = this.getDeptMhSql(iReq);
		List<Object> param = (List<Object>)map.get("param");
		dRes.setModel(new Page(iReq).getData(map.get("sql").toString(), param == null ? null : param.toArray()));
		return dRes;
	}
	
	@Service(value="saveDept", memo="保存部门")
	public ISwordResponse saveDept(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The department arrives as a JSON string under "dept"; the member and gw changes arrive
		// as separate JSON arrays.
		OrgDept dept = JSON.parseObject(iReq.getData("dept"),OrgDept.class);
		JSONObject json = new JSONObject();
		// The check excludes the incoming uuid, so an edit can keep its own code. A new department
		// with a null uuid is checked against every row.
		boolean flag = validateDeptCode(dao, dept.getDeptCode(), dept.getDeptUuid());
		if (flag) {
			//如果id不为空为修改部门
			if (dept.getDeptUuid()!=null && !"".equals(dept.getDeptUuid())) {
				OrgLog log = new OrgLog();
				log.setOperateInfo("修改部门");
				log.setLogInfo("修改部门:"+dept.getDeptName()+"/"+dept.getDeptCode());
				LogDao logDao = new LogDao();
				logDao.createLog(log);
			}else{//如果id为空为部门新增
				dept.setDeptUuid(Util.creatUUID());
				// New departments get their code as tree id. Their parent tree id is whatever the
				// JSON carried, and edits keep the client's tree id.
				dept.setDeptTreeId(dept.getDeptCode());
				OrgLog log = new OrgLog();
				log.setOperateInfo("新增部门");
				log.setLogInfo("新增部门:"+dept.getDeptName()+"/"+dept.getDeptCode());
				LogDao logDao = new LogDao();
				logDao.createLog(log);
			}
			dao.saveOrUpdate(dept);
			//更新部门树的ou_dept_id
			dao.updateBatch(Util.initDeptOu(dao, "root"));
			//处理人员关系，剔除的删除，新加的增加
			List<OrgDeptUser> delDeptUser = JSON.parseArray(iReq.getData("delPsn"), OrgDeptUser.class);
			// A list that is not sent parses to null and is skipped.
			if (delDeptUser != null && delDeptUser.size()>0) {
				// Deletions of member links run before additions. Each added link then gets a
				// fresh uuid and this department's uuid, overriding any values the client sent.
				dao.deleteBatch(delDeptUser);
			}
			
			List<OrgDeptUser> addDeptUser = JSON.parseArray(iReq.getData("addPsn"), OrgDeptUser.class);
			if (addDeptUser != null && addDeptUser.size()>0) {
				for (OrgDeptUser add : addDeptUser) {
					add.setDeptUuid(dept.getDeptUuid());
					add.setUuid(Util.creatUUID());
					dao.saveOrUpdate(add);
				}
			}
			
			// gw links and gw-member links follow the same pattern: both delete lists run first,
			// then both add lists, each add stamped with this department's uuid and a new uuid.
			List<OrgDeptGw> delDeptGw = JSON.parseArray(iReq.getData("delDeptGw"), OrgDeptGw.class);
			if (delDeptGw != null && delDeptGw.size()>0) {
				dao.deleteBatch(delDeptGw);
			}
			List<OrgDeptGwUser> delDeptGwUser = JSON.parseArray(iReq.getData("delDeptGwUser"), OrgDeptGwUser.class);
			if (delDeptGwUser != null && delDeptGwUser.size()>0) {
				dao.deleteBatch(delDeptGwUser);
			}
			
			List<OrgDeptGw> addDeptGw = JSON.parseArray(iReq.getData("addDeptGw"), OrgDeptGw.class);
			if (addDeptGw != null && addDeptGw.size()>0) {
				for (OrgDeptGw add : addDeptGw) {
					add.setDeptUuid(dept.getDeptUuid());
					add.setUuid(Util.creatUUID());
					dao.saveOrUpdate(add);
				}
			}
			List<OrgDeptGwUser> addDeptGwUser = JSON.parseArray(iReq.getData("addDeptGwUser"), OrgDeptGwUser.class);
			if (addDeptGwUser != null && addDeptGwUser.size()>0) {
				for (OrgDeptGwUser add : addDeptGwUser) {
					add.setDeptUuid(dept.getDeptUuid());
					add.setUuid(Util.creatUUID());
					dao.saveOrUpdate(add);
				}
			}
			
			json.put("status", true);
			// The uuid is returned so a caller that created a department learns the generated id.
			json.put("deptUuid", dept.getDeptUuid());
			json.put("message", "保存成功.");
		} else {
			// On a duplicate code nothing is written, not even a log entry.
			json.put("status", false);
			json.put("message", "部门编号重复,保存失败.");
		}
		dRes.setModel(json);
		return dRes;
	}
	
	/**
	 * 根据传递过来的部门层级id获得该部们最近一级的孩子部门们，如果不给则默认取最高级别的孩子部门
	 * @param iReq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getAllChildDeptByDeptTreeId", memo="根据部门层级id得到所有直属下级部门")
	public ISwordResponse getAllChildDeptByDeptTreeId(ISwordRequest iReq) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		List<OrgDept> result = null;
		String deptTreeId = iReq.getData("deptTreeId");
		String sql = "";
		// With no tree id this returns the root row itself, not its children; with a tree id it
		// returns that node's direct children.
		if (SwordStringUtils.isEmpty(deptTreeId)) {
			sql = "select * from org_dept where dept_tree_id=?";
			result = dao.findAllBySql(OrgDept.class,sql,"root");
		}else {
			sql = "select * from org_dept where p_dept_tree_id=?";
			result = dao.findAllBySql(OrgDept.class,sql,deptTreeId);
		}
		dRes.setModel(result);
		return dRes;
	}
	
	/**
	 * 使用父节点树层级id异步加载部门树
 	 * @param iReq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getAsyncDeptTree", memo="异步加载部门树")
	public ISwordResponse getAsyncDeptTree(ISwordRequest iReq) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		List<Map<String,Object>> result = null;
		List<Map<String,Object>> root = null;
		String deptTreeId = iReq.getData("deptTreeId");
		// The subquery marks each child of the given node that has children of its own with
		// is_parent 'true'; the others get null. Both placeholders take the same parent tree id.
		String sql = "select temp.is_parent,d.dept_tree_id,d.p_dept_tree_id,d.dept_code,d.dept_name,d.dept_uuid from org_dept d LEFT JOIN " +
				"(SELECT distinct(d1.p_dept_tree_id) p_dept_tree_id, 'true' as is_parent FROM org_dept d1 WHERE exists " +
				"(select d2.dept_tree_id  from org_dept d2 where d2.p_dept_tree_id=? " +
				"and d1.p_dept_tree_id = d2.dept_tree_id ) ) temp ON d.dept_tree_id = temp.p_dept_tree_id " +
				"where d.p_dept_tree_id=? ORDER BY sort ASC";
		if (SwordStringUtils.isEmpty(deptTreeId)) {
			// Requires a row whose tree id is "root", since root.get(0) fails on an empty list.
			// The root row is always marked as a parent.
			String rootSql = "select dept_tree_id,p_dept_tree_id,dept_code,dept_name,dept_uuid,'true' as isParent from org_dept where dept_tree_id=?";
			root = dao.findAllBySql(rootSql,"root");
			result = dao.findAllBySql(sql,"root","root");
			Map<String, Object> rootNode = root.get(0); 
			rootNode.put("open", "true");
			// The root node is marked open and appended after its children, so the first call
			// returns root plus its direct children.
			result.add(rootNode);
		}else {
			result = dao.findAllBySql(sql, deptTreeId,deptTreeId);
		}
		//替换名称
		SwordInfo info = SwordInfo.getInstance();
		for (Map<String, Object> map : result) {
			if ("root".equals(map.get("deptCode"))) {
				// Only the display name is changed: the root's name comes from SwordInfo
				// configuration, not from org_dept.
				map.put("deptName", info.getOrgRootName());
			}
		}
		dRes.setModel(result);
		return dRes;
	}
	
	/**
	 * 使用父节点树层级id异步加载部门树
 	 * @param iReq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value="getAsyncDeptTree_bak", memo="异步加载部门树")
	public ISwordResponse getAsyncDeptTree_bak(ISwordRequest iReq) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		List<?> result = null;
		String deptTreeId = iReq.getData("deptTreeId");
		
		//从缓存中获取数据
		String key = deptTreeId;
		// An empty tree id is cached under the key "empty".
		if(SwordStringUtils.isEmpty(key)){
			key = "empty";
		}
		// Once a key is cached, its stored list is returned without querying; importDept and
		// saveDept here do not touch this cache.
		result = (List<?>) SwordCacheUtils.get("OrgDeptGetAsyncDeptTree", key, List.class);
		if(result==null){
			String sql = "";
			if (SwordStringUtils.isEmpty(deptTreeId)) {
				// Unlike getAsyncDeptTree, the first call here returns only the root row, and a
				// later call with a tree id returns that node's children.
				sql = "select *,'true' as isParent from org_dept where dept_tree_id=? order by sort asc";
				result = dao.findAllBySql(sql,"root");
			}else {
				sql = "select temp.*,d.dept_tree_id,d.dept_code,d.dept_name,d.dept_uuid from org_dept as d LEFT JOIN " +
						"(SELECT distinct(d1.p_dept_tree_id) p_dept_tree_id, 'true' as isParent FROM org_dept  as d1 WHERE exists " +
						"(select d2.dept_tree_id  from org_dept as d2 where d2.p_dept_tree_id=? " +
						"and d1.p_dept_tree_id = d2.dept_tree_id ) ) temp ON d.dept_tree_id = temp.p_dept_tree_id " +
						"where d.p_dept_tree_id=? ORDER BY sort ASC";
				result = dao.findAllBySql(sql, deptTreeId,deptTreeId);
			}
			//将数据保存到缓存中
			SwordCacheUtils.put("OrgDeptGetAsyncDeptTree", key, result, 0);
		}
		dRes.setModel(result);
		return dRes;
	}
	
	/**
	 * 根据部门UUID获得该部门下的所有岗位
	 * @param iReq
	 * @return
	 */
	@Service(value="getGwByDeptUuid",memo="根据部门UUID获得该部门下的所有岗位")
	public ISwordResponse getGwByDeptUuid(ISwordRequest iReq) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		List<Object> param=new ArrayList<Object>();
		param.add(iReq.getData("deptUuid"));
		List<Map<String, String>> Gw = new ArrayList<Map<String, String>>();
		List<OrgDeptGw> dgList = dao.findAllBySql(OrgDeptGw.class, "SELECT gw_uuid,dept_uuid,extend from org_dept_gw WHERE dept_uuid=?", param.toArray());
		// The LEFT JOIN is followed by WHERE cer.locked<>1. A user with no certification row has
		// null locked, so the comparison fails and that user is dropped along with locked users.
		String gwUserSql = "select t.* "
						 + "from (SELECT u.user_name,u.user_code,u.user_uuid,gw.gw_name,gw.gw_code,gw.gw_uuid "
						 + "from org_user u,org_gw gw,org_dept_gw_user gwu "
						 + "WHERE gwu.dept_uuid=? AND gwu.gw_uuid=? "
						 + "and gwu.user_uuid=u.user_uuid and gw.gw_uuid=gwu.gw_uuid) t "
						 + "LEFT JOIN org_certification cer  ON t.user_uuid = cer.user_uuid "
						 + "WHERE cer.locked<>1";
		for (OrgDeptGw deptGw : dgList) {
			List<Object> paramNew=new ArrayList<Object>();
			paramNew.add(deptGw.getDeptUuid());
			paramNew.add(deptGw.getGwUuid());
			List<Map<String, Object>> maps = dao.findAllBySql(gwUserSql, paramNew.toArray());
			//岗位下没有可用人员时跳过
			if (maps.isEmpty()) {
				continue;
			}
			
			String members="";
			for (Map<?, ?> map : maps) {
				//组装岗位中的人员列表
				//通过";"相隔
				//例如：用户名/用户编号/用户UUID;
				members+=map.get("userName")+"/"+map.get("userCode")+"/"+map.get("userUuid")+";";
			}
			//gwCode,gwUuid,gwName,extend,members放到一个map中
			Map<String, String> m=new HashMap<String, String>();
			// Every row shares this gw_uuid, so the gw fields come from the first row.
			m.put("gwCode", (String)maps.get(0).get("gwCode"));
			m.put("gwUuid", (String)maps.get(0).get("gwUuid"));
			m.put("gwName", (String)maps.get(0).get("gwName"));
			// A null extend becomes the text "null".
			m.put("extend", deptGw.getExtend() + "");
			m.put("members", members);
			//将m放到返回结果中
			Gw.add(m);
		}
		dRes.setModel(Gw);
		return dRes;
	}
	
	/**
	 * 部门编码验证校验，编号相同且deptUuid不相同则返回false
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="validateDeptCode", memo="部门编号验证")
	public ISwordResponse validateDeptCodeService(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The model is a bare boolean: true means no other department holds the code.
		dRes.setModel(validateDeptCode(dao,iReq.getData("deptCode"),iReq.getData("deptUuid")));
		return dRes;
	}
	
	public boolean validateDeptCode(IPersistenceService dao,String deptCode,String deptUuid) throws Exception{
		// A code counts as a duplicate only when another row with a different dept_uuid holds it,
		// so an edited department can keep its own code. Import passes "" as the uuid, which
		// excludes only rows whose uuid is ""; a null uuid is compared as "" too.
		String sql = "select dept_code from org_dept where dept_code=? and dept_uuid<>?";
		List<Object> param=new ArrayList<Object>();
		param.add(deptCode);
		param.add(deptUuid == null ? "" : deptUuid);
		List<OrgDept> list = dao.findAllBySql(OrgDept.class, sql, param.toArray());
		// Any matching row, even one, makes the code a duplicate.
		if (list.size()>0) {
			return false;
		}else{
			return true;
		}
	}
	
	@Service("getDeptOuIdArrByDeptId")
	public ISwordResponse getDeptOuIdArrByDeptId(ISwordRequest iReq)throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String dept_uuid = iReq.getData("deptUuid");
		// A blank deptUuid returns a response with no model set.
		if(!SwordStringUtils.isEmpty(dept_uuid)){
			String sql = "select d.ou_dept_uuid from org_dept d where d.dept_uuid = ?";
			List<Object> param = new ArrayList<Object>();
			param.add(dept_uuid);
			Map<String,Object> map = dao.findOneBySql(sql, param.toArray());
			String deptOuId = (String)map.get("ouDeptUuid");
			if(!SwordStringUtils.isEmpty(deptOuId)){
				// The dot is escaped because split takes a regular expression, e.g. "a.b.c" gives
				// [a, b, c]. An empty ou value leaves the model unset.
				String[] deptOuIdArr = deptOuId.split("\\.");
				dRes.setModel(deptOuIdArr);
			}
		}
		return dRes;
	}
}
