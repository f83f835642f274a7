/*
 * Provides the "org/role" services for importing, validating, saving, deleting and querying roles
 * and their members. Each service method gets the persistence service, creates a response bound to
 * the request, and sets its result as the response model. The role-code uniqueness check in
 * validateRoleCode is shared by import, save and the validation endpoint. Memberships live in
 * org_role_user, and saveRole and delRole evict the "/org/roleDao/getRoleMembersByUuid" cache
 * entry for the affected role uuid after changing them. The fuzzy-search SQL comes from
 * getRoleMhSql and is shared by a plain variant and a paged variant.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.dao.LogDao;
import com.zaldavan.sword.common.org.dao.RoleDao;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.org.entity.OrgRole;
import com.zaldavan.sword.common.org.entity.OrgRoleDir;
import com.zaldavan.sword.common.org.entity.OrgRoleUser;
import com.zaldavan.sword.common.org.support.OrgUserSupport;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.internal.util.StringHelper;

/**
 * 角色相关服务
 */

@ServiceContainer(value = "org/role", memo = "组织-角色")
public class RoleService {

	/**
	 * 对导入的角色信息进行验证
	 * 
	 * @return 错误信息，验证通过时为空字符串
	 */
	public String validateRoleInfo(OrgRole role) {
		String msg = "";
		// The checks run in order, so a role missing both code and name reports only the missing
		// code. Callers treat any non-empty result as a rejected row.
		if (StringHelper.isEmpty(role.getRoleCode())) {
			msg = "角色编号不能为空";
		} else if (StringHelper.isEmpty(role.getRoleName())) {
			msg = "角色名称不能为空";
		}
		return msg;
	}

	/**
	 * 角色导入
	 *
	 */
	@Service(value = "importRole", memo = "角色导入")
	public ISwordResponse importRole(ISwordRequest iReq, List<OrgRole> list) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {

			JSONObject importInfo = new JSONObject();
			String errorMessage = "";
			ArrayList<OrgRole> importErrorList = new ArrayList<OrgRole>();
			// index starts at 1 and is incremented before use, so the first list entry is reported
			// as row 2 and the third as row 4.
			int index = 1;
			for (OrgRole role : list) {
				index++;
				String msg = validateRoleInfo(role);
				if (!"".equals(msg)) {
					errorMessage += "第" + index + "行" + msg + "<br/>";
					importErrorList.add(role);
				} else {
					// Passing "" as the uuid means any stored role with the same code and a
					// non-empty uuid counts as a duplicate. Rejected rows are collected and
					// skipped, while accepted rows are inserted one at a time, so an import can
					// partly succeed.
					if (!this.validateRoleCode(dao, role.getRoleCode(), "")) {
						errorMessage += "第" + index + "行编号重复：" + role.getRoleCode() + "/" + role.getRoleName() + "<br/>";
						importErrorList.add(role);
					} else {
						// A fresh uuid is assigned only to accepted rows, just before the insert.
						role.setRoleUuid(Util.creatUUID());
						dao.insert(role);
					}
				}

			}
			// The model carries the accumulated messages, separated by "<br/>", and the rejected
			// roles so the caller can display them. The message is empty when every row was
			// accepted.
			importInfo.put("message", errorMessage);
			importInfo.put("operateInfo", "角色导入");
			importInfo.put("errorList", importErrorList);
			dRes.setModel(importInfo);
			return dRes;

		} catch (Exception e) {
			// Any failure inside the loop, including one after some rows were already inserted,
			// surfaces as this generic exception.
			e.printStackTrace();
			throw new Exception("角色导入异常");
		}

	}

	/**
	 * 验证角色编号是否重复
	 */
	@Service(value = "validateRoleCode", memo = "角色编号验证")
	public ISwordResponse validateRoleCodeService(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The model is a bare boolean that is true when the code is free for the given role uuid.
		dRes.setModel(validateRoleCode(dao, iReq.getData("roleCode"), iReq.getData("roleUuid")));
		return dRes;

	}

	/**
	 * Returns true when no other role has this code. The row whose uuid equals roleUuid is
	 * excluded, so re-saving a role under its own code passes. Example: with code "A" stored under
	 * uuid U1, the check ("A","U1") finds nothing and returns true, while ("A","U2") finds U1 and
	 * returns false.
	 */
	public boolean validateRoleCode(IPersistenceService dao, String roleCode, String roleUuid) throws Exception {
		boolean falg = true;
		String sql = "select role_code from org_role where role_code=?  and role_uuid<>?";
		List<Object> param = new ArrayList<>();
		param.add(roleCode);
		// role_uuid<>NULL never matches, so a missing uuid is compared as empty
		param.add(roleUuid == null ? "" : roleUuid);

		// Only the row count matters here; the mapped rows are discarded.
		List<OrgRole> list = dao.findAllBySql(OrgRole.class, sql, param.toArray());
		if (list.size() > 0) {
			falg = false;
		}
		return falg;
	}

	/**
	 * 将角色uuid作为参数（根据角色的uuid获得角色的基本信息）
	 * 
	 */
    @Service(value = "getRoleByUuid", memo = "通过角色UUID获得角色基本信息")
    public ISwordResponse getRoleByUuid(ISwordRequest iReq) throws Exception {
        ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        // The lookup is delegated to RoleDao with the request's roleUuid.
        dRes.setModel(new RoleDao().getRoleByUuid(iReq.getData("roleUuid")));
        return dRes;
    }

	/**
	 * 获取角色中的人员
	 * 
	 */
    @Service(value = "getRoleMembersByUuid", memo = "通过角色UUID获得角色基本信息")
    public ISwordResponse getRoleMembersByUuid(ISwordRequest iReq) throws Exception {
        ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        // The member list comes from RoleDao. saveRole and delRole remove the
        // "/org/roleDao/getRoleMembersByUuid" cache entry for this uuid after membership changes.
        dRes.setModel(new RoleDao().getRoleMembersByUuid(iReq.getData("roleUuid")));
        return dRes;
    }

	/**
	 * 根据角色uuid查询出角色信息(包括所属人员)
	 */
	@Service(value = "getAllRoleInfoByUuid", memo = "根据角色UUID查询出角色信息(包括所属人员)")
	public ISwordResponse getAllRoleInfoByUuid(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		try {
			// The role row is joined with its manager's name and its directory name. The LEFT
			// JOINs keep the role even when the manager or directory is missing.
			String sql = "select r.*,u.user_name as manager_name,u.user_uuid as managerUuid,dir.dir_name from (select * from org_role where role_uuid=?) r LEFT JOIN org_user u on r.manager_uuid=u.user_uuid LEFT JOIN org_role_dir dir on r.dir_code=dir.dir_code";
			List<Object> param = new ArrayList<>();
			param.add(iReq.getData("roleUuid"));
			json.put("role", dao.findOneBySql(sql, param.toArray()));
			// The same one-element parameter array binds role_uuid again. A user in several
			// departments yields one row per department, and ru.uuid is the membership row id.
			String sqlNew = "SELECT d.dept_name,d.dept_code,d.dept_uuid,u.*,ru.uuid  from (SELECT uuid,user_uuid FROM org_role_user WHERE role_uuid=?) ru LEFT JOIN org_user u on u.user_uuid=ru.user_uuid LEFT JOIN org_dept_user du on u.user_uuid=du.user_uuid LEFT JOIN org_dept d ON du.dept_uuid=d.dept_uuid";
			List<Map<String, Object>> users = dao.findAllBySql(sqlNew, param.toArray());
			// The raw rows are passed through OrgUserSupport.mergeUserDept before being returned
			// under "users".
			List<Map<String, Object>> newUsers = new OrgUserSupport().mergeUserDept(users);
			json.put("users", newUsers);
			dRes.setModel(json);
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("根据角色UUID查询出角色信息(包括所属人员)异常");
		}

	}

	/**
	 * 保存角色信息
	 * 
	 * @param iReq 请求
	 */
	@Service(value = "saveRole", memo = "保存角色")
	public ISwordResponse saveRole(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// "role" is a JSON string mapped onto OrgRole. A non-empty roleUuid means an update;
		// otherwise the role is created.
		OrgRole role = JSON.parseObject(iReq.getData("role"), OrgRole.class);
		JSONObject json = new JSONObject();

		// The uniqueness check runs before any write. If it fails, nothing is saved or logged and
		// status false is returned.
		if (validateRoleCode(dao, role.getRoleCode(), role.getRoleUuid())) {
			if (role.getRoleUuid() != null && !"".equals(role.getRoleUuid())) {
				// 修改日志
				OrgLog log = new OrgLog();
				log.setOperateInfo("修改角色");
				log.setLogInfo("修改角色:" + JSON.toJSONString(role));
				LogDao logdao = new LogDao();
				logdao.createLog(log);
			} else {
				// New roles get their uuid here, before logging, so the logged JSON already
				// contains it and the member rows below can reference it.
				role.setRoleUuid(Util.creatUUID());

				// 新增日志
				OrgLog log = new OrgLog();
				log.setOperateInfo("新增角色");
				log.setLogInfo("新增:" + JSON.toJSONString(role));
				LogDao logdao = new LogDao();
				logdao.createLog(log);
			}
			// The role is saved before membership changes, because each added OrgRoleUser takes
			// role.getRoleUuid().
			dao.saveOrUpdate(role);

			// 新增
			List<OrgRoleUser> addRoleUser = JSON.parseArray(iReq.getData("addRolePsn"), OrgRoleUser.class);
			if (addRoleUser != null && addRoleUser.size() > 0) {
				for (OrgRoleUser add : addRoleUser) {
					add.setRoleUuid(role.getRoleUuid());
					add.setUuid(Util.creatUUID());
					dao.saveOrUpdate(add);
				}
				// The cache entry is evicted only when at least one member was added.
				SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", role.getRoleUuid());
			}

			// 删除
			List<OrgRoleUser> delRoleUser = JSON.parseArray(iReq.getData("delRolePsn"), OrgRoleUser.class);
			if (delRoleUser != null && delRoleUser.size() > 0) {
				dao.deleteBatch(delRoleUser);
				SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", role.getRoleUuid());
			}

			json.put("status", true);
			json.put("message", "保存成功.");
		} else {
			json.put("status", false);
			json.put("message", "角色编号重复,保存失败.");
		}
		dRes.setModel(json);
		return dRes;
	}

	/**
	 * 角色删除
	 *
	 */
	@Service(value = "delRole", memo = "角色删除")
	public ISwordResponse delRole(ISwordRequest iReq, List<OrgRole> roleList) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// status starts false and becomes true only when deleteBatch reports success.
		json.put("status", false);
		if (dao.deleteBatch(roleList)) {
			// Member links are removed per role after the roles themselves, and each role's cached
			// member list is evicted. If deleteBatch reports failure, no links are touched and no
			// log is written.
			String sql = "delete from org_role_user where role_uuid=?";
			for (OrgRole role : roleList) {
				dao.deleteBySql(sql, new Object[] { role.getRoleUuid() });
				SwordCacheUtils.remove("/org/roleDao/getRoleMembersByUuid", role.getRoleUuid());
			}
			json.put("status", true);
			json.put("message", "删除成功.");

			// 删除日志
			OrgLog log = new OrgLog();
			log.setOperateInfo("角色删除");
			// The log stores the whole submitted role list as JSON.
			log.setLogInfo("角色删除:" + JSON.toJSONString(roleList));
			LogDao logdao = new LogDao();
			logdao.createLog(log);
		} else {
			json.put("message", "删除失败.");
		}
		dRes.setModel(json);
		return dRes;
	}

	/**
	 * 根据所属目录编号查找出角色列表(不分页)
	 */
	@Service(value = "getRoleByRoleDirCode", memo = "根据所属目录编号查找出角色列表(不分页)")
	public ISwordResponse getRoleByRoleDirCode(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			String dir_code = iReq.getData("dirCode");
			// The comma join with org_role_dir on the same code binds dir_code twice, so roles
			// appear only if the directory row exists. The LEFT JOIN adds manager_name.
			String sql = "select temp.*,u.user_name as manager_name from (select role.*,dir.dir_name from org_role role,org_role_dir dir where role.dir_code=? and dir.dir_code=?) temp LEFT JOIN org_user u on temp.manager_uuid = u.user_uuid ";
			List<Object> param = new ArrayList<>();
			param.add(dir_code);
			param.add(dir_code);
			List<Map<String, Object>> list = dao.findAllBySql(sql, param.toArray());
			dRes.setModel(list);
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("根据所属目录编号查找出角色列表(不分页)异常");
		}

	}

	/**
	 * 根据所属目录编号查找出角色列表(分页)
	 */
	@Service(value = "getRoleByRoleDirCodeForGrid", memo = "根据所属目录编号查找出角色列表(分页)")
	public ISwordResponse getRoleByRoleDirCodeForGrid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			String dir_code = iReq.getData("dirCode");
			String sql = "select temp.*,u.user_name as manager_name from (select role.*,dir.dir_name from org_role role,org_role_dir dir where role.dir_code=? and dir.dir_code=?) temp LEFT JOIN org_user as u on temp.manager_uuid = u.user_uuid  ORDER BY temp.sort ASC";
			List<Object> param = new ArrayList<>();
			param.add(dir_code);
			param.add(dir_code);
			// Page reads the paging settings from the request and runs the SQL. Unlike the unpaged
			// variant, results are ordered by sort.
			dRes.setModel(new Page(iReq).getData(sql, param.toArray()));
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("根据所属目录编号查找出角色列表(分页)异常");
		}

	}

	/**
	 * 获取角色列表(含目录名称)(不分页)
	 */
	@Service(value = "getAllRole", memo = "获取角色列表")
	public ISwordResponse getAllRole(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			// The LEFT JOIN keeps roles whose directory is missing, with dir_name null.
			String sql = "SELECT r.*,d.dir_name from org_role r LEFT JOIN org_role_dir d on r.dir_code=d.dir_code ORDER BY sort ASC";
			dRes.setModel(dao.findAllBySql(sql, new Object[] {}));
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("获取角色列表异常");
		}
	}

	/**
	 * 获取角色列表(含目录名称)(分页)
	 */
	@Service(value = "getAllRoleForGrid", memo = "获取角色列表(分页)")
	public ISwordResponse getAllRoleForGrid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			String sql = "SELECT r.*,d.dir_name from org_role r LEFT JOIN org_role_dir d on r.dir_code=d.dir_code ORDER BY sort ASC";
			// The query has no bind parameters, so null is passed as the parameter array.
			dRes.setModel(new Page(iReq).getData(sql, null));
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("获取角色列表(分页)异常");
		}
	}

	// 模糊查询的sql语句
	public Map<String, Object> getRoleMhSql(ISwordRequest iReq) {
		// Returns a map with "sql" and "param". Each condition is appended with a leading "or",
		// and "where or" is rewritten to "where" at the end.
		Map<String, Object> map = new HashMap<>();
		List<Object> param = new ArrayList<>();
		StringBuffer sb = new StringBuffer(
				"select r.*,dir_name from org_role as r LEFT JOIN org_role_dir AS dir on dir.dir_code=r.dir_code where");
		String mhParam = iReq.getData("param");
		if (mhParam != null) {
			sb.append(" or role_code like ? ESCAPE '|' ");
			// Underscores are escaped with '|' so they match literally, but "%" is not escaped.
			// Example: "a_b" becomes "%a|_b%", which matches codes or names containing "a_b".
			param.add("%" + mhParam.replace("_", "|_") + "%");

			sb.append(" or role_name like ? ESCAPE '|' ");
			param.add("%" + mhParam.replace("_", "|_") + "%");
		}

		// Without a search term no "like" was added, so " 1=1" completes the WHERE clause and
		// param becomes null. Callers turn a null param into an empty array.
		if (sb.toString().indexOf("like") == -1) {
			sb.append(" 1=1");
			param = null;
		}
		// Example with param "x": "... where or role_code like ? ... or role_name like ?" becomes
		// "... where role_code like ? ... or role_name like ?", with both placeholders bound to
		// "%x%".
		map.put("sql", sb.toString().replace("where or", "where"));
		map.put("param", param);
		return map;
	}

	/**
	 * 模糊查询角色列表
	 * 
	 * @param iReq 查询的参数，param为模糊查询的条件
	 * @return 角色列表
	 */
	@Service(value = "getRoleMh", memo = "模糊查询角色")
	public ISwordResponse getRoleMh(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String, Object> map = getRoleMhSql(iReq);
		// getRoleMhSql stores either a List<Object> or null under "param", so this cast holds.
		List<Object> param = (List<Object>) map.get("param");
		List<Map<String, Object>> resueList = dao.findAllBySql(map.get("sql").toString(),
				param == null ? new Object[] {} : param.toArray());
		dRes.setModel(resueList);
		return dRes;
	}

	/**
	 * 模糊查询角色列表(分页)
	 * 
	 */
	@Service(value = "getRoleMhForGrid", memo = "模糊查询角色(分页)")
	public ISwordResponse getRoleMhForGrid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		Map<String, Object> map = getRoleMhSql(iReq);
		List<Object> param = (List<Object>) map.get("param");
		// Runs the same SQL as getRoleMh, but through Page for paged grid output.
		dRes.setModel(new Page(iReq).getData(map.get("sql").toString(), param == null ? new Object[] {} : param.toArray()));
		return dRes;
	}

	/**
	 * 获取角色树
	 *
	 */
	@Service(value = "getRoleTree", memo = "获取角色树")
	public ISwordResponse getRoleTree(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			// Builds a flat node list for a client-side tree, where pId links each node to its
			// parent's id.
			JSONArray jsonArray = new JSONArray();
			String sql_dir = "select * from org_role_dir";
			List<OrgRoleDir> list_dir = dao.findAllBySql(OrgRoleDir.class, sql_dir, new Object[] {});
			for (OrgRoleDir dir : list_dir) {
				JSONObject jsonObject = new JSONObject();
				// Directory nodes use the directory code as id and the parent directory code as
				// pId. They are always marked isParent, so empty directories still appear as
				// folders.
				jsonObject.put("id", dir.getDirCode());
				jsonObject.put("name", dir.getDirName());
				jsonObject.put("pId", dir.getPDirCode());
				jsonObject.put("isParent", true);
				jsonObject.put("type", "dir");
				jsonArray.add(jsonObject);
			}

			String sql_role = "select * from org_role";
			List<OrgRole> list_role = dao.findAllBySql(OrgRole.class, sql_role, new Object[] {});
			for (OrgRole role : list_role) {
				JSONObject jsonObject = new JSONObject();
				// Role nodes use the role uuid as id and their directory code as pId, which hangs
				// each role under its directory node. Roles carry no isParent flag.
				jsonObject.put("id", role.getRoleUuid());
				jsonObject.put("name", role.getRoleName());
				jsonObject.put("pId", role.getDirCode());
				jsonObject.put("type", "role");
				jsonArray.add(jsonObject);
			}
			dRes.setModel(jsonArray);
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("获取角色树异常");
		}
	}
	
}
