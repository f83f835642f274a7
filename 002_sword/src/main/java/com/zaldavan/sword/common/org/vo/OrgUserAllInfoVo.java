/*
 * Bundles one user view with the list of department views that go with it, with only getters and
 * setters.
 */
package com.zaldavan.sword.common.org.vo;

import java.util.List;

public class OrgUserAllInfoVo {
	
	private OrgUserVo user;
	private List<OrgDeptVo> depts;
	
	public OrgUserVo getUser() {
		return user;
	}
	public void setUser(OrgUserVo user) {
		this.user = user;
	}
	public List<OrgDeptVo> getDepts() {
		return depts;
	}
	public void setDepts(List<OrgDeptVo> depts) {
		this.depts = depts;
	}
	
	
}
