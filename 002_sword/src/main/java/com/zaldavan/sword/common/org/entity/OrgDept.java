/*
 * Maps one org_dept row to a JPA entity with field access, so the getters and setters serve only
 * callers. Departments form a tree through string keys: deptTreeId identifies the node and
 * pDeptTreeId names its parent's deptTreeId. The ou columns hold copies of values that are also
 * present on other department rows, and nothing in this class keeps them in step when those rows
 * change.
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
 * 组织-部门 (org_dept)
 */
@Entity
@Table(name = "org_dept")
@NamedQuery(name = "OrgDept.findAll", query = "SELECT o FROM OrgDept o")
public class OrgDept extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generator, so deptUuid must be set by the caller before persisting.
	 */
	@Id
	@Column(name = "dept_uuid")
	private String deptUuid;

	@Column(name = "dept_code")
	private String deptCode;

	@Column(name = "dept_name")
	private String deptName;

	/**
	 * The tree is linked by this value rather than by deptUuid; a child's pDeptTreeId must equal
	 * its parent's deptTreeId.
	 */
	@Column(name = "dept_tree_id")
	private String deptTreeId;

	/** 上级部门的dept_tree_id */
	@Column(name = "p_dept_tree_id")
	private String pDeptTreeId;

	/**
	 * A user key kept as a plain string; OrgDeptVo carries the matching name as leaderName.
	 */
	@Column(name = "leader_uuid")
	private String leaderUuid;

	/** 从根部门起以"."相连的部门名称 */
	@Column(name = "ou")
	private String ou;

	/**
	 * ouDeptUuid, ouDeptCode and ouDeptTreeId are three stored strings that the mapping does not
	 * tie to any other row.
	 */
	@Column(name = "ou_dept_uuid")
	private String ouDeptUuid;

	@Column(name = "ou_dept_code")
	private String ouDeptCode;

	@Column(name = "ou_dept_tree_id")
	private String ouDeptTreeId;

	/**
	 * A primitive int, so an unset department sorts as 0 alongside any department given 0.
	 */
	@Column(name = "sort")
	private int sort;

	/** 1为已删除 */
	@Column(name = "deleted")
	private int deleted;

	public String getDeptUuid() {
		return this.deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

	public String getDeptCode() {
		return this.deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return this.deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptTreeId() {
		return this.deptTreeId;
	}

	public void setDeptTreeId(String deptTreeId) {
		this.deptTreeId = deptTreeId;
	}

	/**
	 * Tools that follow java.beans naming read this getter as a property named "PDeptTreeId", not
	 * "pDeptTreeId".
	 */
	public String getPDeptTreeId() {
		return this.pDeptTreeId;
	}

	public void setPDeptTreeId(String pDeptTreeId) {
		this.pDeptTreeId = pDeptTreeId;
	}

	public String getLeaderUuid() {
		return this.leaderUuid;
	}

	public void setLeaderUuid(String leaderUuid) {
		this.leaderUuid = leaderUuid;
	}

	public String getOu() {
		return this.ou;
	}

	public void setOu(String ou) {
		this.ou = ou;
	}

	public String getOuDeptUuid() {
		return this.ouDeptUuid;
	}

	public void setOuDeptUuid(String ouDeptUuid) {
		this.ouDeptUuid = ouDeptUuid;
	}

	public String getOuDeptCode() {
		return this.ouDeptCode;
	}

	public void setOuDeptCode(String ouDeptCode) {
		this.ouDeptCode = ouDeptCode;
	}

	public String getOuDeptTreeId() {
		return this.ouDeptTreeId;
	}

	public void setOuDeptTreeId(String ouDeptTreeId) {
		this.ouDeptTreeId = ouDeptTreeId;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getDeleted() {
		return this.deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}
