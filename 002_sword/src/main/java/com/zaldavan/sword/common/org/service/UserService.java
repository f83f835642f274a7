/*
 * Serves organisation user operations under the "org/user" service container: bulk import, paged
 * and unpaged lookups, fuzzy search, save, delete, code uniqueness checks and a user-relation
 * lookup. Each service method builds its response from the request through SwordResponseFactory,
 * runs SQL through the persistence service from SwordPersistenceUtils, and sets the result as the
 * response model. Writes span org_user and its link tables org_certification, org_dept_user,
 * org_role_user and org_dept_gw_user. After changing rows, cached entries under
 * "/org/userDao/getUserByUuid" and "/org/roleDao/getRoleMembersByUuid" are removed so later reads
 * reload them. importUser, saveUser and the validateUserCode service all share validateUserCode.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.org.dao.LogDao;
import com.zaldavan.sword.common.org.dao.UserDao;
import com.zaldavan.sword.common.org.entity.OrgCertification;
import com.zaldavan.sword.common.org.entity.OrgConfig;
import com.zaldavan.sword.common.org.entity.OrgDept;
import com.zaldavan.sword.common.org.entity.OrgDeptGwUser;
import com.zaldavan.sword.common.org.entity.OrgDeptUser;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.org.entity.OrgRole;
import com.zaldavan.sword.common.org.entity.OrgRoleUser;
import com.zaldavan.sword.common.org.entity.OrgUser;
import com.zaldavan.sword.common.org.support.OrgUserSupport;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.common.org.vo.ImportUserVo;
import com.zaldavan.sword.common.org.vo.OrgUserAllInfoVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordInfo;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;
import com.lambdaworks.crypto.SCryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 人员操作类
 */
@SuppressWarnings("all")
@ServiceContainer(value = "org/user", memo = "组织-人员")
public class UserService{
	
	/**
	 * 验证导入人员信息是否合法
	 * @param user
	 * @return
	 */
	public String validateUserInfo(OrgUser user){
		// An empty string means the user passed; any other value is the message for the first
		// failed check.
		String msg = "";
		//校验基本信息是否为空
		if (SwordStringUtils.isEmpty(user.getUserCode())){
			// The code is checked before the name, so a row missing both reports only the missing
			// code.
			msg = "用户编号不能为空";
		} else if (SwordStringUtils.isEmpty(user.getUserName())){
			msg = "用户名称不能为空";
		}
		return msg;
	}
	
	/**
	 * 人员导入
	 * @param iReq
	 * @param list
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "importUser", memo = "人员导入")
	public ISwordResponse importUser(ISwordRequest iReq, List<ImportUserVo> list) throws Exception {
		// One persistence service handles every query and batch insert below.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			List<OrgUser> userList = new ArrayList<OrgUser>();
			List<OrgDeptUser> duList = new ArrayList<OrgDeptUser>();
			List<OrgCertification> certList = new ArrayList<OrgCertification>();
			List<OrgRoleUser> ruList = new ArrayList<OrgRoleUser>();
			JSONObject importInfo = new JSONObject();
			String errorMessage = "";
			List<ImportUserVo> importErrorList = new ArrayList<ImportUserVo>();
			// Tracks the codes already accepted in this batch, so two rows with the same code are
			// caught before either reaches the database.
			Set<String> importCodes = new HashSet<String>();
			// Starts at 1 and is incremented before each item is checked, so the first item is
			// reported as row 2, the second as row 3, and so on.
			int index = 1;
			//判断人员数量是否超额授权
			SwordInfo info = SwordInfo.getInstance();
			//如果人员数量超过授权数量，导入失败
			if((new UserDao().getUserCount()+list.size()) > (long)info.getMaxUser()){
				// On this branch no row is written, and the whole input list is returned as the
				// error list.
				errorMessage = "人员数量超过授权数量.";
				//返回import导入errorList
				importErrorList = list;
			}else{
				//读取组织配置(默认密码)
				List<OrgConfig> configs = dao.findAllBySql(OrgConfig.class, "select * from org_config",new Object[]{});
				OrgConfig config = null;
				if(configs.size()>0){
					config = configs.get(0);
				}else{
					config = new OrgConfig();
					config.setDefPassword("111111");
				}
				for(ImportUserVo item : list){
					OrgUser user = item.getUser();
					index ++;
					String msg = validateUserInfo(user);
					// A failing row is recorded and skipped, and the remaining rows are still
					// processed.
					if(!"".equals(msg)){
						errorMessage += "第"+index+"行"+msg+"<br/>";
						importErrorList.add(item);
						continue;
					}
					// The database check runs first with an empty uuid, so any stored user with
					// this code counts as a clash. Only then is the code added to importCodes, and
					// add returns false when the code is already in the batch.
					if(!validateUserCode(dao, user.getUserCode(), "") || !importCodes.add(user.getUserCode())){
						errorMessage += "第" + index + "行编号重复："+user.getUserCode()+"/"+user.getUserName()+"<br/>";
						importErrorList.add(item);
						continue;
					}
					//装配入库参数
					user.setUserUuid(Util.creatUUID());
					userList.add(user);
					OrgCertification certNew = new OrgCertification();
					certNew.setUserUuid(user.getUserUuid());
					String salt = Util.creatUUID();
					// The salt is placed on both sides of the default password before hashing with
					// scrypt (N=16384, r=8, p=1). The salt is stored beside the hash in the
					// certification row.
					String password = SCryptUtil.scrypt(salt + config.getDefPassword() + salt, 16384, 8, 1);
					certNew.setSalt(salt);
					certNew.setLocked(0);
					certNew.setPassword(password);
					certList.add(certNew);
					//导入部门的处理
					String dept_code = item.getDeptCode();
					// A department code that matches no org_dept row creates no link, and the user
					// is still imported without one.
					if (dept_code!=null){
						OrgDeptUser du = new OrgDeptUser();
						du.setUuid(Util.creatUUID());
						du.setUserUuid(user.getUserUuid());
						String searchDeptSql = "select dept_uuid from org_dept where dept_code=?";
						List<Object> param = new ArrayList<Object>();
						param.add(dept_code);
						OrgDept dept = dao.findOneBySql(OrgDept.class, searchDeptSql, param.toArray());
						if (dept!=null){
							du.setDeptUuid(dept.getDeptUuid());
							// A jz value of -1 marks the main department link. Links built from
							// getJzDeptCodes below use 1.
							du.setJz(-1);
							duList.add(du);
						}
					}
					//兼职部门的处理
					String jzDept = item.getJzDeptCodes();
					if (jzDept!=null){
						// The list is split on semicolons. String.split drops trailing empty
						// parts, so "D1;D2;" yields two codes.
						String []jzArr = jzDept.split(";");
						for (int i=0; i<jzArr.length; i++){
							String jz = jzArr[i];
							if (jz != null){
								OrgDeptUser jzDu = new OrgDeptUser();
								jzDu.setUuid(Util.creatUUID());
								jzDu.setUserUuid(user.getUserUuid());
								jzDu.setJz(1);
								String searchDeptSql = "select dept_uuid from org_dept where dept_code=?";
								List<Object> param = new ArrayList<Object>();
								param.add(jz);
								OrgDept dept = dao.findOneBySql(OrgDept.class, searchDeptSql, param.toArray());
								if (dept!=null){
									jzDu.setDeptUuid(dept.getDeptUuid());
									duList.add(jzDu);
								}
							}
						}
					}
					//处理角色
					String roleCodes = item.getRoleCodes();
					// Role codes use the same semicolon split. A code that matches no org_role row
					// is skipped without an error.
					if (roleCodes!=null){
						String []rcArr = roleCodes.split(";");
						for (int j=0; j<rcArr.length; j++){
							String roleCode = rcArr[j];
							if (roleCode != null){
								OrgRoleUser ru = new OrgRoleUser();
								ru.setUuid(Util.creatUUID());
								ru.setUserUuid(user.getUserUuid());
								String searchRoleSql = "select role_uuid from org_role where role_code=?";
								List<Object> param = new ArrayList<Object>();
								param.add(roleCode);
								OrgRole role = dao.findOneBySql(OrgRole.class, searchRoleSql, param.toArray());
								if (role!=null){
									ru.setRoleUuid(role.getRoleUuid());
									ruList.add(ru);
								}
							}
						}
					}
				}
				// Rows are collected for the whole list and inserted only after the loop. Users go
				// first because the certification, department and role rows reference their uuids.
				// Accepted rows are inserted even when other rows failed.
				dao.insertBatch(userList);
				dao.insertBatch(certList);
				dao.insertBatch(duList);
				dao.insertBatch(ruList);
			}
			// The caller gets the concatenated row messages, joined with <br/>, and the rejected
			// items in one JSON model.
			importInfo.put("message", errorMessage);
			importInfo.put("operateInfo", "人员导入");
			importInfo.put("errorList", importErrorList);
			dRes.setModel(importInfo);
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			// The thrown exception carries only the service name. The original cause goes to the
			// console through printStackTrace and is not attached.
			throw new Exception("人员导入");
		}
	}
	
	/**
	 * 验证用户信息是否合法
	 * @param user
	 * @return
	 */
	public String validateUser(OrgUser user){
		String message = "";
		String userCode = user.getUserCode();
		
		return message;
	}
	
	/**
	 * 获取配置信息
	 * @param dao
	 * @return
	 * @throws Exception 
	 */
	public OrgConfig getOrgConfig(IPersistenceService dao) throws Exception{
		// Reads the first org_config row. When the table is empty, it returns a new config whose
		// only set value is the fixed default password, which saveUser uses to hash the initial
		// password of new users.
		List<OrgConfig> configs = dao.findAllBySql(OrgConfig.class, "select * from org_config",new Object[]{});
		OrgConfig config = null;
		if(configs.size()>0){
			config = configs.get(0);
		}else{
			config = new OrgConfig();
			config.setDefPassword("111111");
		}
		return config;
	}
	
	/**
	 * =====================================================================================================
	 * 部门-人员的操作
	 * =====================================================================================================
	 */
	/**
	 * 根据部门UUID，查询部门人员列表
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getUserByDeptUuid", memo = "根据所属部门UUID查询出人员列表")
	public ISwordResponse getUserByDeptUuid(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			// The subquery first narrows org_dept_user to one department. The left joins then add
			// user and department columns, so a link row whose user no longer exists still yields
			// a row with null user fields.
			String sql ="SELECT u.*,d.dept_name,d.dept_uuid FROM (select * from org_dept_user where dept_uuid=?) du LEFT JOIN org_user u ON u.user_uuid = du.user_uuid LEFT JOIN org_dept d ON du.dept_uuid=d.dept_uuid order by u.sort asc";
			List<Object> param = new ArrayList<Object>();
			param.add(iReq.getData("deptUuid"));
			List<Map<String,Object>> result = dao.findAllBySql(sql, param.toArray());
			dRes.setModel(result);
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("根据所属部门UUID查询出人员列表");
		}
	}
	
	/**
	 * 根据部门UUID，查询部门人员列表(分页)
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getUserByDeptUuidForGrid", memo = "根据部门UUID查询出人员列表(分页)")
	public ISwordResponse getUserByDeptUuidForGrid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			// Unlike getUserByDeptUuid, this is an inner join, so only links with an existing user
			// are returned. Page(iReq) applies the paging values carried by the request.
			String sql ="select u.* from org_user u,org_dept_user du where du.dept_uuid=? AND u.user_uuid=du.user_uuid order by u.sort asc";
			List<Object> param = new ArrayList<Object>();
			param.add(iReq.getData("deptUuid"));
			dRes.setModel(new Page(iReq).getData(sql, param.toArray()));
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("根据部门UUID查询出人员列表(分页)");
		}
	}
	
	/**
	 * 获取人员列表(分页)
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getAllUserForGrid", memo = "获取人员列表(分页)")
	public ISwordResponse getAllUserPage(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			String sql = "select * from org_user order by sort asc";
			// No SQL parameters are bound, so null is passed as the parameter array.
			dRes.setModel(new Page(iReq).getData(sql,null));
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("获取人员列表(分页)");
		}
	}
	
	/**
	 * 获取未归属部门人员列表（分页）
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getNoDeptUserForGrid", memo = "获取未归属部门人员列表(分页)")
	public ISwordResponse getNoDeptUserForGrid(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			// A user with no org_dept_user row at all counts as having no department.
			String sql = "SELECT * FROM org_user "
					+ "WHERE user_uuid  NOT IN (SELECT user_uuid FROM org_dept_user) order by sort asc";
			dRes.setModel(new Page(iReq).getData(sql,null));
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("获取未归属部门人员列表(分页)");
		}
	}
	
	/**
	 * 获取冻结人员列表(分页)
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getLockedUserForGrid", memo = "获取冻结人员列表(分页)")
	public ISwordResponse getLockedUserForGrid(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			// Lists users whose certification row has locked=1. saveUser writes this flag from the
			// userCert data.
			String sql = "SELECT * FROM org_user "
					+ "WHERE user_uuid  in (SELECT user_uuid FROM org_certification WHERE locked=1) order by sort asc";
			dRes.setModel(new Page(iReq).getData(sql,null));
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("获取冻结人员列表(分页)");
		}
	}
	
	/**
	 * 根据所属人员UUID查询出人员，包括所属部门、岗位、人员信息
	 * @param iReq
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value = "getAllUserInfoByUuid", memo = "根据所属人员UUID查询出人员，包括所属部门、岗位、人员信息")
	public ISwordResponse getAllUserInfoByUuid(ISwordRequest iReq) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		//基本信息
		String sql = "SELECT u.*,cer.locked,cer.login_fail_num from (select * from org_user where user_uuid=?) u LEFT JOIN org_certification cer on  u.user_uuid=cer.user_uuid";
		List<Object> param = new ArrayList<Object>();
		param.add(iReq.getData("userUuid"));
		Map<String, Object> userBaseInfo = dao.findOneBySql(sql,param.toArray());
		// The directLeader value is turned into a string by concatenation before the lookup. The
		// leader's name is added only when that lookup finds a user.
		OrgUserVo directLeader = new UserDao().getUserByUuid(userBaseInfo.get("directLeader")+"");
		if (directLeader!=null){
			userBaseInfo.put("directLeaderName", directLeader.getUserName());
		}
		json.put("PersonInfo", userBaseInfo);
		//所属部门信息
		String searchDept = "select dept.dept_uuid,dept.dept_code,dept.ou,dept.dept_name,deptuser.jz,deptuser.uuid from org_dept dept "
				+ "INNER JOIN (SELECT dept_uuid,jz,uuid from org_dept_user WHERE user_uuid=?) deptuser ON deptuser.dept_uuid=dept.dept_uuid";
		// The same single-uuid parameter array is reused for the department, role and post queries
		// below.
		json.put("Depts", dao.findAllBySql(searchDept, param.toArray()));
		//所属角色
		String searchRole = "select role.*,rd.dir_name,u.user_name as managerName,ru.uuid from org_role role "
				+ "RIGHT JOIN (SELECT * from org_role_user WHERE user_uuid=?) ru ON role.role_uuid=ru.role_uuid "
				+ "LEFT JOIN org_role_dir rd on role.dir_code = rd.dir_code "
				+ "LEFT JOIN org_user u ON u.user_uuid=role.manager_uuid";
		json.put("Roles", dao.findAllBySql(searchRole, param.toArray()));
		//所属岗位
		String searchGw = "select dept.dept_uuid,dept.dept_code,dept.dept_name,gw.gw_uuid,gw.gw_code,gw.gw_name,dgu.uuid "
				+ "from org_dept dept,org_dept_gw_user dgu,org_gw gw "
				+ "WHERE dgu.user_uuid=? and dept.dept_uuid=dgu.dept_uuid AND dgu.gw_uuid=gw.gw_uuid";
		// Posts come from org_dept_gw_user, joined to both the department and the post, so each
		// row pairs a department with a post.
		json.put("GWs", dao.findAllBySql(searchGw, param.toArray()));
		dRes.setModel(json);
		return dRes;
	}

	/**
	 * 通过人员UUID获得人员基本信息
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getUserByUuid", memo = "通过人员UUID获得人员基本信息")
	public ISwordResponse getUserByUuid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// Delegates to UserDao.getUserByUuid. delUser and saveUser clear the cache entry under
		// "/org/userDao/getUserByUuid" for the same uuid.
		dRes.setModel(new UserDao().getUserByUuid(iReq.getData("userUuid")));
		return dRes;
	}

	/**
	 * 通过人员UUID获得人员基本信息
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getUserAllInfoByUuid", memo = "通过人员UUID获得人员基本信息")
	public ISwordResponse getUserAllInfoByUuid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		OrgUserAllInfoVo vo = new OrgUserAllInfoVo();	
		String uuid = iReq.getData("userUuid");
		// Both parts come from the API returned by SwordOrgUtils.getUserAPI(), using the same uuid
		// taken from the request.
		vo.setUser(SwordOrgUtils.getUserAPI().getUserByUuid(uuid));
		vo.setDepts(SwordOrgUtils.getUserAPI().getDeptByUserUuid(uuid));			
		dRes.setModel(vo);
		return dRes;
	}
	
	/**
	 * 通过人员UUID查询出所属部门列表
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getDeptByUserUuid", memo = "通过人员UUID查询出所属部门列表")
	public ISwordResponse getDeptByUserUuid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		dRes.setModel(new UserDao().getDeptByUserUuid(iReq.getData("userUuid")));
		return dRes;
	}
	
	/**
	 * 组建人员模糊查询sql
	 * @param iReq
	 * @return
	 */
	@SuppressWarnings("unused")
	public Map<String,Object> getUserMhSql(ISwordRequest iReq){
		// Returns a map with the SQL under "sql" and the bound values under "param", where param
		// is null when no filter applies.
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> param = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer("");
		//模糊查询条件
		String mhParam = iReq.getData("param");
		// Any non-null value, even an empty string, adds the three LIKE conditions. An empty value
		// becomes "%%" and matches every non-null field.
		if (mhParam!=null){
	        //以|为转义符，转义用户输入的查询条件中的下划线
			sb.append(" or t.user_code like ? ESCAPE '|' ");
			// Underscores are escaped with the declared escape character so they match literally.
			// For example, "a_b" becomes "%a|_b%".
			param.add("%"+mhParam.replace("_","|_")+"%");
			sb.append(" or t.user_name like ? ESCAPE '|' ");
			param.add("%"+mhParam.replace("_","|_")+"%");
			sb.append(" or t.ou like ? ESCAPE '|' ");
			param.add("%"+mhParam.replace("_","|_")+"%");
		}
		// Without a LIKE condition the clause becomes " 1=1", so the statement ends in "WHERE 1=1"
		// and param is set to null. Callers turn that null into an empty array.
		if(sb.toString().indexOf("like")==-1){
			sb.append(" 1=1");
			param = null;
		}
		String sql = "SELECT t.* FROM (SELECT u.*,d.dept_name,d.dept_uuid,d.ou FROM org_user u "
				+ "LEFT JOIN org_dept_user du ON u.user_uuid=du.user_uuid LEFT JOIN org_dept d ON du.dept_uuid=d.dept_uuid ) t WHERE"+sb.toString();
		// Every condition starts with " or ", so the text first reads "WHERE or t.user_code ...".
		// This replace removes that leading or.
		sql = sql.replace("WHERE or", "where");
		map.put("sql", sql);
		map.put("param", param);
		return map;
	}
	
	/**
	 * 模糊查询人员(全部)
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getUserMh", memo = "模糊查询人员,选择接口使用")
	public ISwordResponse getUserMh(ISwordRequest iReq) throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String,Object> map = getUserMhSql(iReq);
		//无查询条件时参数列表为空
		List<Object> mhParam = (List<Object>)map.get("param");
		List<Map<String,Object>> result = dao.findAllBySql(map.get("sql").toString(),mhParam == null ? new Object[0] : mhParam.toArray());
		// The left joins return one row per user and department pair. mergeUserDept in
		// OrgUserSupport receives all of those rows.
		dRes.setModel(new OrgUserSupport().mergeUserDept(result));
		return dRes;
	}
	
	/**
	 * 模糊查询人员(分页)
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getUserMhForGrid", memo = "模糊查询人员(分页),组织机构中的人员模糊查询使用")
	public ISwordResponse getUserMhForGrid(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String,Object> map = getUserMhSql(iReq);
		//无查询条件时参数列表为空
		List<Object> mhParam = (List<Object>)map.get("param");
		// Page.getData returns a JSON object whose "curPageData" holds the raw rows. Only that
		// entry is replaced with the merged rows, and the rest of the paging data is kept.
		JSONObject json = new Page(iReq).getData(map.get("sql").toString(),mhParam == null ? new Object[0] : mhParam.toArray());
		json.put("curPageData", new OrgUserSupport().mergeUserDept((List<Map<String,Object>>)json.get("curPageData")));
		dRes.setModel(json);
		return dRes;
	}
	
	/**
	 * =====================================================================================================
	 * 人员的增删改
	 * =====================================================================================================
	 */
	
	/**
	 * 人员删除
	 * @param iReq
	 * @param list
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "delUser", memo = "人员删除")
	public ISwordResponse delUser(ISwordRequest iReq, List<OrgUser> list) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try{
			// Each user's dependent rows are deleted before the org_user row itself.
			for(OrgUser user : list){
				dao.deleteBySql("DELETE FROM org_certification WHERE user_uuid=?",new Object[]{user.getUserUuid()});
				dao.deleteBySql("DELETE FROM org_dept_user WHERE user_uuid=?",new Object[]{user.getUserUuid()});
				// The user's role uuids are read before org_role_user is cleared, because they are
				// needed afterwards to remove each role's cached member list.
				List<OrgRoleUser> roleUsers = dao.findAllBySql(OrgRoleUser.class, "select role_uuid from org_role_user where user_uuid=?", new Object[]{user.getUserUuid()});
				dao.deleteBySql("DELETE FROM org_role_user WHERE user_uuid=?",new Object[]{user.getUserUuid()});
				dao.deleteBySql("DELETE FROM org_dept_gw_user WHERE user_uuid=?",new Object[]{user.getUserUuid()});
				dao.deleteBySql("DELETE FROM org_user WHERE user_uuid=?",new Object[]{user.getUserUuid()});
				//新增日志
				OrgLog log = new OrgLog();
				log.setOperateInfo("人员删除");
				log.setLogInfo("删除人员:"+user.getUserName()+"/"+user.getUserCode());
				new LogDao().createLog(log);
				SwordCacheUtils.remove("/org/userDao/getUserByUuid", user.getUserUuid());
				for(OrgRoleUser ru : roleUsers){
					SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", ru.getRoleUuid());
				}
			}
			JSONObject json = new JSONObject();
			json.put("status", true);
			json.put("message", "删除成功.");
			dRes.setModel(json);
			return dRes;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("人员删除");
		}
	}

	/**
	 * 保存人员信息
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "saveUser", memo = "保存人员")
	public synchronized ISwordResponse saveUser(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// PersonInfo is parsed straight into an OrgUser. An empty uuid in it means a new user.
		OrgUser user = (OrgUser)JSON.parseObject(iReq.getData("PersonInfo"),OrgUser.class);
		JSONObject json = new JSONObject();
		// The code check ignores the row with this user's own uuid, so re-saving an existing user
		// under its own code passes.
		if (validateUserCode(dao, user.getUserCode(), user.getUserUuid())){
			//锁定参数
			HashMap<String,String> hs = (HashMap<String,String>)JSON.parseObject(iReq.getData("userCert"),HashMap.class);
			int locked = Integer.parseInt(hs.get("locked"));
			//如果人员无UUID，则执行新增操作
			if (SwordStringUtils.isEmpty(user.getUserUuid())){
				//判断是否超过授权数量
				SwordInfo info = SwordInfo.getInstance();
				// A new user is refused once the stored count has reached the maximum. This branch
				// still reports status true, with the limit message.
				if(new UserDao().getUserCount()>=(long)info.getMaxUser()){
					json.put("status", true);
					json.put("message","人员数量超过授权数量.");
				}else{
					// The uuid is set before the certification and the link rows in
					// saveUserSupport are built, because they all store it.
					user.setUserUuid(Util.creatUUID());
					//新增证书，设置默认登录密码(默认)
					OrgConfig config = getOrgConfig(dao);
					OrgCertification certNew = new OrgCertification();
					certNew.setUserUuid(user.getUserUuid());
					String salt=Util.creatUUID();
					// Uses the same salt-on-both-sides scrypt scheme as importUser, with the
					// configured default password.
					String password = SCryptUtil.scrypt(salt + config.getDefPassword() + salt, 16384, 8, 1);
					certNew.setSalt(salt);
					certNew.setPassword(password);
					certNew.setLocked(locked);
					dao.saveOrUpdate(certNew);
					//前台更改部分
					saveUserSupport(iReq,user);
					json.put("status", true);
					json.put("message", "保存成功.");
					//保存人员信息
					dao.saveOrUpdate(user);
					//新增日志
					OrgLog log = new OrgLog();
					log.setOperateInfo("新增人员");
					log.setLogInfo("新增："+user.getUserName()+"/"+user.getUserCode());
					new LogDao().createLog(log);
				}
			}else{
				//更改证书的lock状态
				String authSql = "select * from org_certification WHERE user_uuid = ?";
				OrgCertification cer = dao.findOneBySql(OrgCertification.class,authSql,new Object[]{hs.get("userUuid")});
				// Unlocking (locked 0) also resets the failed-login counter. Locking leaves the
				// counter unchanged.
				if(locked==0){
					cer.setLoginFailNum(0);
				}
				cer.setLocked(locked);
				dao.update(cer);
				//前台更改部分
				saveUserSupport(iReq,user);
				json.put("status", true);
				json.put("message", "保存成功.");
				//更改人员信息，清除人员缓存
				SwordCacheUtils.remove("/org/userDao/getUserByUuid", user.getUserUuid());
				//保存人员信息
				dao.saveOrUpdate(user);
				//新增日志
				OrgLog log = new OrgLog();
				log.setOperateInfo("人员更新");
				log.setLogInfo("更新："+user.getUserName()+"/"+user.getUserCode());
				new LogDao().createLog(log);
			}
		}else{
			json.put("status", false);
			json.put("message", "人员编号重复,保存失败.");
		}
		dRes.setModel(json);
		return dRes;
	}
	
	/**
	 * 人员保存支持
	 * @param iReq
	 * @param user
	 * @throws SwordBaseCheckedException
	 */
	public void saveUserSupport(ISwordRequest iReq,OrgUser user) throws SwordBaseCheckedException{
		// Applies the link changes sent by the front end in a fixed order: remove departments, add
		// departments, remove roles, add roles, remove posts. Each key is optional, and a missing
		// or empty array is skipped.
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		//1.删除部门人员信息
		List<OrgDeptUser> delDeptUser = JSON.parseArray(iReq.getData("delDepts"),OrgDeptUser.class);
		if(delDeptUser != null && delDeptUser.size()>0){
			dao.deleteBatch(delDeptUser);
		}
		//2.新增部门人员信息
		List<OrgDeptUser> addDeptUser = JSON.parseArray(iReq.getData("addDepts"),OrgDeptUser.class);
		if(addDeptUser != null && addDeptUser.size()>0){
			for(OrgDeptUser add : addDeptUser){
				// Added links are always bound to the given user and get a fresh uuid, replacing
				// any uuid sent by the client.
				add.setUserUuid(user.getUserUuid());
				add.setUuid(Util.creatUUID());
				dao.saveOrUpdate(add);
			}
		}
		//3.删除人员角色列表
		List<OrgRoleUser> delRoleUser = JSON.parseArray(iReq.getData("delRoles"),OrgRoleUser.class);
		if(delRoleUser != null && delRoleUser.size()>0){
			dao.deleteBatch(delRoleUser);
			//清除角色缓存
			for(OrgRoleUser del: delRoleUser){
				// Each affected role's cached member list is removed after a removal, and again
				// below after an addition, so role membership reads stay in step.
				SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", del.getRoleUuid());
			}
		}
		//4.新增用户角色列表
		List<OrgRoleUser> addRoleUser = JSON.parseArray(iReq.getData("addRoles"),OrgRoleUser.class);
		if(addRoleUser != null && addRoleUser.size()>0){
			for(OrgRoleUser add: addRoleUser){
				add.setUserUuid(user.getUserUuid());
				add.setUuid(Util.creatUUID());
				dao.saveOrUpdate(add);
				//清除角色缓存
				SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", add.getRoleUuid());
			}
		}
		//5.删除人员岗位信息
		List<OrgDeptGwUser> delDeptGwUser = JSON.parseArray(iReq.getData("delGws"),OrgDeptGwUser.class);
		if(delDeptGwUser != null && delDeptGwUser.size()>0){
			dao.deleteBatch(delDeptGwUser);
		}
	}
	
	/**
	 * 人员编号验证
	 * @param iReq
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "validateUserCode", memo = "人员编号验证")
	public ISwordResponse validateUserCodeService(ISwordRequest iReq) throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The model is the boolean from validateUserCode: true when no other user holds the code.
		dRes.setModel(validateUserCode(dao,iReq.getData("userCode"),iReq.getData("userUuid")));
		return dRes;
	}
	
	/**
	 * 根据人员编号查询重复与否
	 * @param dao
	 * @param userCode
	 * @param userUuid
	 * @return
	 * @throws Exception
	 */
	public boolean validateUserCode(IPersistenceService dao, String userCode, String userUuid)throws Exception{
		// Excludes the row with the given uuid, so an update does not clash with itself. A null
		// uuid becomes an empty string, and every stored user with the code then counts.
		String sql = "select user_code from org_user where user_code=? and user_uuid<>?";
		List<Object> param = new ArrayList<Object>();
		param.add(userCode);
		param.add(userUuid == null ? "" : userUuid);
		List<OrgUser> list = dao.findAllBySql(OrgUser.class, sql, param.toArray());
		if (list.size()>0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 根据人员编码和密码查询某人
	 * @param code
	 * @param pwd
	 * @return
	 * @throws Exception 
	 */
	@Service(value = "getUserByCodeAndPwd", memo = "根据code和pwd查询某个用户")
	public OrgUser getUserByCodeAndPwd(String code, String pwd) throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		OrgUser user = null;
		try {
			// Returns null when either argument is empty or when no user has the code. Otherwise
			// it returns the user row matched by code.
			if(SwordStringUtils.isEmpty(code)  || SwordStringUtils.isEmpty(pwd)){
				return null;
			}
			String sql = "select * from org_user o where o.user_code = ?";
			List<Object> params = new ArrayList<Object>();
			params.add(code);
			user = dao.findOneBySql(OrgUser.class, sql, params.toArray());
			if(user == null) return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("根据code和pwd查询某个用户");
		}
		return user;
	}
	
	/**
	 * Returns the identity rows of a user, department or role in one shape (user_uuid, user_code,
	 * user_name, user_type). An empty userType defaults to "user", and the request must be a
	 * SwordDefaultRequest because data is added to it.
	 */
	@Service(value = "getUserRelation", memo = "获取用户的关系（包括角色、组织机构等）")
	public ISwordResponse getUserRelation(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String userUuid = iReq.getData("userUuid");
		String userType = iReq.getData("userType");
		userType = SwordStringUtils.isEmpty(userType)?"user":userType;
		String sql = null;
		List<Object> params = new ArrayList<Object>();
		if("dept".equals(userType)){
			SwordDefaultRequest swordReq = (SwordDefaultRequest) iReq;
			// The uuid is copied into the request under deptUuid before the request is passed on
			// to the "/org/dept/getDeptOuIdArrByDeptId" service, which returns a String array.
			swordReq.addData("deptUuid", userUuid);
			SwordDefaultResponse swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/org/dept/getDeptOuIdArrByDeptId", new Object[]{iReq});
			String[] ouDeptUuidArr = (String[]) swordRes.getModel();
			// The IN clause built by SQLUtil.in is appended after "where 1=1", so it needs no
			// bound parameters and the list is cleared.
			String sql_in = SQLUtil.in("dept_uuid",ouDeptUuidArr,500);
			sql = "select d.dept_uuid as user_uuid, d.dept_code as user_code, d.dept_name as user_name, 'dept' user_type from org_dept d where 1=1 " + sql_in;
			params.clear();
		}else if("role".equals(userType)){
			sql = "select r.role_uuid as user_uuid, r.role_code as user_code, r.role_name as user_name, 'role' user_type from org_role r where r.role_uuid = ?";
			params.add(userUuid);
		}else if("user".equals(userType)){
			SwordDefaultRequest swordReq = (SwordDefaultRequest) iReq;
			swordReq.addData("userUuid", userUuid);
			SwordDefaultResponse swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/org/deptUser/getDeptOuIdArrByUserId", new Object[]{iReq});
			String[] ouDeptUuidArr = (String[]) swordRes.getModel();
			String sql_dept_in = SQLUtil.in("dept_uuid",ouDeptUuidArr,500);
			// Combines three parts with union all: the user's own row, the department rows from
			// the returned uuid array, and the roles linked in org_role_user. The two placeholders
			// are filled with the same uuid below.
			sql = "select u.user_uuid as user_uuid, u.user_code user_code, u.user_name user_name, 'user' user_type from org_user u where u.user_uuid = ? "
					+"union ALL select d.dept_uuid as user_id, d.dept_code user_code, d.dept_name user_name, 'dept' user_type from org_dept d where 1=1 " + sql_dept_in 
					+"union all select r.role_uuid as user_id, r.role_code as user_code, r.role_name as user_name, 'role' user_type from org_role r "
					+"where r.role_uuid in (select ru.role_uuid from org_role_user ru where ru.user_uuid = ?)";
			params.add(userUuid);
			params.add(userUuid);
		}
		List<Map<String,Object>> mapList = dao.findAllBySql(sql, params.toArray());
		dRes.setModel(mapList);
		return dRes;
	}
}
