/*
 * Answers an organisation picker by looking up, in one call, the users, departments and roles
 * whose uuids the request lists under user, dept and role, each sent as a JSON array string. Each
 * list becomes a parameterised IN filter through inClause. inClause fills a parameter list that
 * must be passed together with the SQL it built.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.List;

@ServiceContainer(value = "org" , memo="组织-公共")
public class OrgService {
	@Service(value="orgSearchForOrgSelect",memo="分别查询人员、部门、角色、岗位")
	public ISwordResponse orgSearchForOrgSelect(ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		JSONObject json = new JSONObject();
		String userSql = "";
		String deptSql = "";
		String roleSql = "";

		ArrayList<String> userList = JSON.parseObject(iReq.getData("user"), ArrayList.class);
		List<Object> userParams = new ArrayList<Object>();
		// Users are joined to their department links and kept only where du.jz is not 1. A user
		// with no link has a null jz, which fails the comparison, so such users are left out.
		userSql	= new StringBuilder().append("SELECT u.* ").append("FROM (SELECT * FROM org_user WHERE 1=1 ").append(inClause("user_uuid", userList, userParams)).append(") u ")
				.append("LEFT JOIN org_dept_user AS du ON du.user_uuid=u.user_uuid ").append("LEFT JOIN org_dept as d ON d.dept_uuid=du.dept_uuid ").append("WHERE du.jz<>1").toString();
		json.put("user", dao.findAllBySql(userSql, userParams.toArray()));

		ArrayList<String> deptList = JSON.parseObject(iReq.getData("dept"), ArrayList.class);
		List<Object> deptParams = new ArrayList<Object>();
		// Departments marked deleted are excluded, and results come back ordered by sort.
		deptSql	= new StringBuilder().append("select * from org_dept where deleted<>1 ").append(inClause("dept_uuid", deptList, deptParams)).append(" ORDER BY sort ASC").toString();
		json.put("dept", dao.findAllBySql(deptSql, deptParams.toArray()));

		ArrayList<String> roleList = JSON.parseObject(iReq.getData("role"), ArrayList.class);
		List<Object> roleParams = new ArrayList<Object>();
		roleSql	= new StringBuilder().append("SELECT role.*,dir.dir_name ").append("FROM (SELECT * FROM org_role WHERE 1=1 ").append(inClause("role_uuid", roleList, roleParams)).append(") role ").append("LEFT JOIN org_role_dir as dir ON dir.dir_code = role.dir_code").toString();
		json.put("role", dao.findAllBySql(roleSql, roleParams.toArray()));

		dRes.setModel(json);
		return dRes;
	}

	/**
	 * Builds " AND (col IN (?,...) OR col IN (?,...)) " with at most 500 placeholders per IN list,
	 * adding each value to params in the same order. With 501 values it yields one IN list of 500
	 * placeholders, then ") OR col IN (?" and the closing "))". A null or empty list is handed to
	 * SQLUtil.in instead and adds nothing to params.
	 */
	private static String inClause(String column, ArrayList<String> values, List<Object> params) {
		if (values == null || values.isEmpty()) {
			return SQLUtil.in(column, values, 500);
		}
		StringBuilder sb = new StringBuilder(" AND (");
		for (int i = 0; i < values.size(); i++) {
			if (i % 500 == 0) {
				if (i > 0) {
					sb.append(") OR ");
				}
				sb.append(column).append(" IN (");
			} else {
				sb.append(",");
			}
			sb.append("?");
			params.add(values.get(i));
		}
		sb.append(")) ");
		return sb.toString();
	}
}
