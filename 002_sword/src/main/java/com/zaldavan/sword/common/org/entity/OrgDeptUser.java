/*
 * Maps org_dept_user rows to a JPA entity linking one user to one department, with jz marking
 * whether that department is the user's main or part-time one. Links are plain string keys, so
 * nothing in the mapping enforces a single main department per user.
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
 * 组织-部门人员关联 (org_dept_user)
 */
@Entity
@Table(name = "org_dept_user")
@NamedQuery(name = "OrgDeptUser.findAll", query = "SELECT o FROM OrgDeptUser o")
public class OrgDeptUser extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller before persisting; there is no generator.
	 */
	@Id
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Matches org_dept's dept_uuid key, held as a plain string.
	 */
	@Column(name = "dept_uuid")
	private String deptUuid;

	/**
	 * Matches org_user's user_uuid key, held as a plain string.
	 */
	@Column(name = "user_uuid")
	private String userUuid;

	/** -1为主部门，1为兼职部门 */
	@Column(name = "jz")
	private int jz;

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

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	/**
	 * A new OrgDeptUser returns 0, which is neither -1 nor 1, until setJz is called.
	 */
	public int getJz() {
		return this.jz;
	}

	public void setJz(int jz) {
		this.jz = jz;
	}
}
