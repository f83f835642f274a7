package com.zaldavan.sword.common.org.api;

/**
 * Single entry point to the org APIs, whose getInstance methods are reachable only from this
 * package.
 */
public class SwordOrgUtils {
	
	private SwordOrgUtils() {
		
	}
	
	/**
	 * 组织机构-部门服务类
	 * @return OrgDeptAPI
	 */
	public static OrgDeptAPI getDeptAPI() {
		return OrgDeptAPI.getInstance();
	}
	
	/**
	 * 组织机构-用户服务类
	 * @return OrgUserAPI
	 */
	public static OrgUserAPI getUserAPI() {
		return OrgUserAPI.getInstance();
	}
	
	/**
	 * 组织机构-角色服务类
	 * @return OrgRoleAPI
	 */
	public static OrgRoleAPI getRoleAPI() {
		return OrgRoleAPI.getInstance();
	}
}
