/*
 * Serves role-directory (role category) endpoints: lookup by code, bulk import, full and paged
 * listings, insert or update, guarded delete, and a code-availability check. Each endpoint fetches
 * the shared persistence service and builds its response from the incoming request. Lookups and
 * listings left-join the directory table to itself to add the parent's name as pDirName. Import
 * and insert both call RoleDirDao.validateRoleDirCode, where true lets the row be inserted and
 * false is treated as a duplicate code.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.dao.LogDao;
import com.zaldavan.sword.common.org.dao.RoleDirDao;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.org.entity.OrgRoleDir;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.internal.util.StringHelper;

@ServiceContainer(value = "org/roledir", memo = "组织-角色分类")
public class RoleDirService {

	@Service(value = "getRoleDirByCode", memo = "根据角色目录编号查询出角色目录信息")
	public ISwordResponse getRoleDirByCode(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			// The subquery picks the directory with the requested code; the left join adds its
			// parent's name, so a directory whose parent code matches no row still comes back,
			// with pDirName null.
			String sql = "SELECT dir1.*,dir.dir_name as pDirName FROM (select * from org_role_dir where dir_code=?) dir1 LEFT JOIN org_role_dir dir on dir1.p_dir_code=dir.dir_code";
			List<Object> param = new ArrayList<Object>();
			param.add(iReq.getData("dirCode"));
			dRes.setModel(dao.findOneBySql(sql, param.toArray()));
			return dRes;
		} catch (Exception e) {
			// The original exception is only printed; callers receive a generic message without
			// its cause.
			e.printStackTrace();
			throw new Exception("根据角色目录编号查询出角色目录信息异常!");
		}
	}

	/**
	 * 角色目录数据验证
	 */
	public String validateRoleDirInfo(OrgRoleDir roleDir) {
		// An empty string means the row passed. The code is checked before the name, so only the
		// first failing rule is reported.
		String msg = "";
		if (StringHelper.isEmpty(roleDir.getDirCode())) {
			msg = "角色目录编号不能为空";
		} else if (StringHelper.isEmpty(roleDir.getDirName())) {
			msg = "角色目录名称不能为空";
		}
		return msg;
	}

	@Service(value = "importRoleDir", memo = "角色分类导入")
	@SuppressWarnings("unchecked")
	public ISwordResponse importRoleDir(ISwordRequest iReq, List<OrgRoleDir> list) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			JSONObject importInfo = new JSONObject();
			String errorMessage = "";
			ArrayList<OrgRoleDir> importErrorList = new ArrayList<OrgRoleDir>();
			// Starts at 1 and is incremented before each row is handled, so the first list entry
			// is reported as row 2 and the third as "第4行".
			int index = 1;
			String msg;
			for (OrgRoleDir roleDir : list) {
				index++;
				msg = this.validateRoleDirInfo(roleDir);
				// Rows that fail field validation skip the duplicate-code query entirely.
				if (!"".equals(msg)) {
					errorMessage = errorMessage + "第" + index + "行" + msg + "<br/>";
					importErrorList.add(roleDir);
				} else if (!new RoleDirDao().validateRoleDirCode(dao, roleDir.getDirCode())) {
					errorMessage = errorMessage + "第" + index + "行编号重复：" + roleDir.getDirCode() + "/" + roleDir.getDirName()
							+ "<br/>";
					importErrorList.add(roleDir);
				} else {
					// Each valid row is inserted inside the loop, so when an exception is thrown
					// on a later row, earlier rows have already been passed to insert.
					dao.insert(roleDir);
				}
			}
			// The message stays empty when every row was inserted; errorList holds exactly the
			// rejected entities, in input order.
			importInfo.put("message", errorMessage);
			importInfo.put("operateInfo", "角色分类导入");
			importInfo.put("errorList", importErrorList);
			dRes.setModel(importInfo);
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("角色目录导入异常");
		}
	}

	@Service(value = "getAllRoleDir", memo = "获取角色分类列表")
	public ISwordResponse getAllRoleDir(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String sql = "SELECT dir1.*,dir.dir_name as pDirName FROM (select * from org_role_dir) dir1 LEFT JOIN org_role_dir dir ON dir.dir_code=dir1.p_dir_code";
		// Returns every directory, not one page; the paged version is getAllRoleDirForGrid.
		dRes.setModel(dao.findAllBySql(sql, new Object[0]));
		return dRes;
	}

	@Service(value = "getAllRoleDirForGrid", memo = "获取角色目录列表(分页)")
	public ISwordResponse getAllRoleDirForGrid(ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		try {
			String sql = "SELECT dir1.*,dir.dir_name as pDirName FROM (select * from org_role_dir) dir1 LEFT JOIN org_role_dir as dir ON dir.dir_code=dir1.p_dir_code";
			// Page takes its paging parameters from the request, and getData is given no SQL
			// parameters.
			Page page = new Page(iReq);
			dRes.setModel(page.getData(sql, null));
			return dRes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("获取角色目录列表(分页)异常");
		}
	}

	@Service(value = "saveRoleDir", memo = "保存角色目录")
	public ISwordResponse saveRoleDir(ISwordRequest iReq, OrgRoleDir roleDir) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		// Starts as false, so every path that never sets it to true, including the catch block,
		// reports failure.
		json.put("status", false);
		// Any saveType other than "insert" leads to update. A missing saveType throws inside the
		// try and ends as "保存失败."
		String saveType = (String) iReq.getData("saveType");
		try {
			if (saveType.equals("insert")) {
				if (new RoleDirDao().validateRoleDirCode(dao, roleDir.getDirCode())) {
					dao.insert(roleDir);
					json.put("status", true);
					json.put("message", "新增成功.");
				} else {
					json.put("status", false);
					json.put("message", "编号已存在,新增失败.");
				}

			} else {
				dao.update(roleDir);
				json.put("status", true);
				json.put("message", "保存成功.");
			}
			dRes.setModel(json);

		} catch (Exception e) {
			// Both insert and update throw before status is set to true, so a caught exception
			// always leaves status false.
			json.put("message", "保存失败.");
			dRes.setModel(json);
			e.printStackTrace();
		}

		return dRes;
	}

	@Service(value = "delRoleDir", memo = "删除角色分类")
	public ISwordResponse delRoleDir(ISwordRequest iReq, OrgRoleDir roleDir) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		json.put("status", false);
		// Deletion is refused while any role still uses this directory code; child directories are
		// checked next, and the row is deleted only if both checks find nothing.
		String sql = "SELECT dir_code from org_role WHERE dir_code=?";
		List<Map<String, Object>> roleList = dao.findAllBySql(sql, new Object[] { roleDir.getDirCode() });
		if (roleList.size() > 0) {
			json.put("message", "请先删除该分类下的角色.");
		} else {
			String s = "select * from org_role_dir WHERE p_dir_code =?";
			List<Map<String, Object>> list = dao.findAllBySql(s, new Object[] { roleDir.getDirCode() });
			if (list.size() > 0) {
				json.put("message", "请先删除该分类下子分类.");
			} else {
				// The log entry is written only after a successful delete, and it records the
				// entity as it was submitted, not as it was stored.
				if (dao.delete(roleDir)) {
					json.put("status", true);
					json.put("message", "删除成功.");
					OrgLog log = new OrgLog();
					log.setOperateInfo("删除角色分类");
					log.setLogInfo("删除:" + JSON.toJSONString(roleDir));
					new LogDao().createLog(log);
				} else {
					json.put("message", "删除失败.");
				}
			}
		}
		dRes.setModel(json);
		return dRes;
	}

	@Service(value = "validateRoleDirCode", memo = "角色目录编号验证")
	public ISwordResponse validateRoleDirCodeService(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The model is the bare boolean from validateRoleDirCode, with no status or message
		// wrapper.
		dRes.setModel(new RoleDirDao().validateRoleDirCode(dao, (String) iReq.getData("dirCode")));
		return dRes;
	}

}
