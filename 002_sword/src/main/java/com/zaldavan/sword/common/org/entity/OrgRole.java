/*
 * Maps org_role rows to a JPA entity; each role belongs to a role directory through dirCode and is
 * ordered by sort. OrgRoleVo carries the same fields plus the directory's name for display.
 */
package com.zaldavan.sword.common.org.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 组织-角色 (org_role)
 */
@Entity
@Table(name = "org_role")
@NamedQuery(name = "OrgRole.findAll", query = "SELECT o FROM OrgRole o")
public class OrgRole extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the caller; there is no generator.
	 */
	@Id
	@Column(name = "role_uuid")
	private String roleUuid;

	/**
	 * roleCode and roleUuid are separate columns, and only roleUuid is the key.
	 */
	@Column(name = "role_code")
	private String roleCode;

	@Column(name = "role_name")
	private String roleName;

	/** 所属角色目录 */
	@Column(name = "dir_code")
	private String dirCode;

	/**
	 * A user key kept as a plain string, with no mapped relation to org_user.
	 */
	@Column(name = "manager_uuid")
	private String managerUuid;

	/**
	 * A primitive int, so unset roles sort as 0.
	 */
	@Column(name = "sort")
	private int sort;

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
}
