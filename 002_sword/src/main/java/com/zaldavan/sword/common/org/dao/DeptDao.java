/*
 * Reads one department, or the users linked to a department, through the shared persistence
 * service. Each query also joins org_user to fill in a leader's name.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.vo.OrgDeptVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import java.util.List;

public class DeptDao {

	/**
	 * Fetches the org_dept row by dept_uuid. The left join keeps that row even when leader_uuid
	 * matches no user, and leaderName is then null.
	 */
	public OrgDeptVo getDeptByDeptUuid(String uuid){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "SELECT u.user_name as leaderName,d.* FROM org_dept d LEFT JOIN org_user u ON u.user_uuid=d.leader_uuid WHERE d.dept_uuid=?"; 
		OrgDeptVo dept = (OrgDeptVo) dao.findOneBySql(OrgDeptVo.class, sql, new Object[]{uuid});
		return dept;
	}
	
	/**
	 * Follows org_dept_user links to their users, and a second self-join on direct_leader fills
	 * leaderName. Because both joins are left joins, a link whose user row is missing still comes
	 * back as a row.
	 */
	public List<OrgUserVo> getUsersByDeptUuid(String uuid){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "SELECT u1.user_name as leaderName,u.* FROM org_dept_user du LEFT JOIN org_user u ON u.user_uuid=du.user_uuid LEFT JOIN org_user u1 ON u1.user_uuid = u.direct_leader WHERE du.dept_uuid=?"; 
		List<OrgUserVo> users = dao.findAllBySql(OrgUserVo.class, sql,new Object[]{uuid});
		return users;
	}
}
