/*
 * Serializable holder that pairs an OrgUser with the department code, jzDeptCodes and role codes
 * that go with it, all kept as plain strings. It only stores and returns these values, without
 * checking or parsing them.
 */
package com.zaldavan.sword.common.org.vo;

import com.zaldavan.sword.common.org.entity.OrgUser;

import java.io.Serializable;

public class ImportUserVo implements Serializable{
	private static final long serialVersionUID = 1L;
	private OrgUser user;
	private String  deptCode;
	private String  jzDeptCodes;
	private String  roleCodes;
	
	public OrgUser getUser() {
		return user;
	}
	public void setUser(OrgUser user) {
		this.user = user;
	}
	public String getDeptCode() {
		return deptCode;
	}
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}
	public String getJzDeptCodes() {
		return jzDeptCodes;
	}
	public void setJzDeptCodes(String jzDeptCodes) {
		this.jzDeptCodes = jzDeptCodes;
	}
	public String getRoleCodes() {
		return roleCodes;
	}
	public void setRoleCodes(String roleCodes) {
		this.roleCodes = roleCodes;
	}
	
}
