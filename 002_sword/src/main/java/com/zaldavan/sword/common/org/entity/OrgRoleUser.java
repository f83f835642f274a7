/*
 * Maps org_role_user rows to a JPA entity; each row assigns one user to one role through their
 * string keys. There is no mapped relation or uniqueness rule, so the same pair may appear in more
 * than one row.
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
 * 组织-角色人员关联 (org_role_user)
 */
@Entity
@Table(name = "org_role_user")
@NamedQuery(name = "OrgRoleUser.findAll", query = "SELECT o FROM OrgRoleUser o")
public class OrgRoleUser extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller; there is no generator.
	 */
	@Id
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Matches org_role's role_uuid key.
	 */
	@Column(name = "role_uuid")
	private String roleUuid;

	/**
	 * Matches org_user's user_uuid key.
	 */
	@Column(name = "user_uuid")
	private String userUuid;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRoleUuid() {
		return this.roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
}
