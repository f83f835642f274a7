/*
 * Carries a department's columns together with two values that org_dept does not hold: the
 * leader's name and a jz flag. It has no JPA annotations, so it is never persisted itself; whoever
 * builds it copies each value in through the setters. Its fields repeat OrgDept's, so a column
 * added to OrgDept does not appear here unless it is added to both.
 */
package com.zaldavan.sword.common.org.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 组织-部门，附负责人姓名和兼职标记
 */
public class OrgDeptVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Like OrgDept, this copy has no key rule of its own; nothing checks that a matching org_dept
	 * row exists.
	 */
	private String deptUuid;

	private String deptCode;

	private String deptName;

	private String deptTreeId;

	/** 上级部门的dept_tree_id */
	private String pDeptTreeId;

	private String leaderUuid;

	/** 从根部门起以"."相连的部门名称 */
	private String ou;

	private String ouDeptUuid;

	private String ouDeptCode;

	private String ouDeptTreeId;

	private int sort;

	/** 1为已删除 */
	private int deleted;

	/**
	 * The name to go with leaderUuid, filled in separately; the two are not kept in step by this
	 * class.
	 */
	private String leaderName;

	/**
	 * Named like OrgDeptUser.jz, whose column uses -1 for the main department and 1 for a
	 * part-time one; here it defaults to 0 until set.
	 */
	private int jz;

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
	 * Under java.beans naming this is read as property "PDeptTreeId".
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

	/**
	 * sort and deleted are primitives, so an unfilled object reports 0 for both.
	 */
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

	public String getLeaderName() {
		return this.leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public int getJz() {
		return this.jz;
	}

	public void setJz(int jz) {
		this.jz = jz;
	}
}
