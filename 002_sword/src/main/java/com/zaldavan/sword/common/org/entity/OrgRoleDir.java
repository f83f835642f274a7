/*
 * Maps org_role_dir rows to a JPA entity; directories nest through pDirCode, which names the
 * parent's dirCode. Roles point at a directory by the same code.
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
 * 组织-角色目录 (org_role_dir)
 */
@Entity
@Table(name = "org_role_dir")
@NamedQuery(name = "OrgRoleDir.findAll", query = "SELECT o FROM OrgRoleDir o")
public class OrgRoleDir extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is the code itself, assigned by the caller, so renaming a code means changing the
	 * key that OrgRole.dirCode refers to.
	 */
	@Id
	@Column(name = "dir_code")
	private String dirCode;

	@Column(name = "dir_name")
	private String dirName;

	/** 上级目录编号 */
	@Column(name = "p_dir_code")
	private String pDirCode;

	/**
	 * A primitive int, so unset directories sort as 0.
	 */
	@Column(name = "sort")
	private int sort;

	public String getDirCode() {
		return this.dirCode;
	}

	public void setDirCode(String dirCode) {
		this.dirCode = dirCode;
	}

	public String getDirName() {
		return this.dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	/**
	 * Tools that follow java.beans naming read this as a property named "PDirCode".
	 */
	public String getPDirCode() {
		return this.pDirCode;
	}

	public void setPDirCode(String pDirCode) {
		this.pDirCode = pDirCode;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
