/*
 * Maps org_dept_gw_user rows to a JPA entity, each row joining one department, one gw and one user
 * by their string keys. It has no relationships or constraints beyond its own key, so the same
 * triple can be stored more than once.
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
 * 组织-部门岗位人员关联 (org_dept_gw_user)
 */
@Entity
@Table(name = "org_dept_gw_user")
@NamedQuery(name = "OrgDeptGwUser.findAll", query = "SELECT o FROM OrgDeptGwUser o")
public class OrgDeptGwUser extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the caller; there is no generator.
	 */
	@Id
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Matches the dept_uuid key of org_dept, held as a plain string.
	 */
	@Column(name = "dept_uuid")
	private String deptUuid;

	/**
	 * A gw key, held as a plain string without a mapped relation.
	 */
	@Column(name = "gw_uuid")
	private String gwUuid;

	/**
	 * Matches the user_uuid key of org_user, held as a plain string.
	 */
	@Column(name = "user_uuid")
	private String userUuid;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeptUuid() {
		return this.deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

	public String getGwUuid() {
		return this.gwUuid;
	}

	public void setGwUuid(String gwUuid) {
		this.gwUuid = gwUuid;
	}

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
}
