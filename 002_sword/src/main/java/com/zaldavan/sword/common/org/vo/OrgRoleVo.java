/*
 * Carries a role's columns plus the name of its role directory, which org_role does not store. No
 * JPA annotations, so values are copied in through the setters by whoever builds it.
 */
package com.zaldavan.sword.common.org.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 组织-角色，附角色目录名称
 */
public class OrgRoleVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	private String roleUuid;

	private String roleCode;

	private String roleName;

	/** 所属角色目录 */
	private String dirCode;

	/**
	 * A user key held as a plain string, with no matching name field in this class.
	 */
	private String managerUuid;

	/**
	 * A primitive int, so an unfilled object sorts as 0.
	 */
	private int sort;

	/**
	 * The dir_name of the org_role_dir row whose dir_code equals dirCode, filled in separately.
	 */
	private String dirName;

	public String getRoleUuid() {
		return this.roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

	public String getRoleCode() {
		return this.roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDirCode() {
		return this.dirCode;
	}

	public void setDirCode(String dirCode) {
		this.dirCode = dirCode;
	}

	public String getManagerUuid() {
		return this.managerUuid;
	}

	public void setManagerUuid(String managerUuid) {
		this.managerUuid = managerUuid;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getDirName() {
		return this.dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
}
