/*
 * Maps pd_web_menu_auth rows to a JPA entity, each row granting one menu to one user, department
 * or role. The grant is stored as plain strings, so the caller must read userId together with
 * userType to know which table it points at.
 */
package com.zaldavan.sword.common.menu.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 菜单权限 (pd_web_menu_auth)：菜单授予用户、部门或角色
 */
@Entity
@Table(name = "pd_web_menu_auth")
@NamedQuery(name = "MenuAuth.findAll", query = "SELECT o FROM MenuAuth o")
public class MenuAuth extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the caller before persisting; nothing stops two rows from granting the same menu
	 * to the same target.
	 */
	@Id
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Holds a value of the menu_id column that Menu uses as its key, kept as a string with no JPA
	 * relation.
	 */
	@Column(name = "menu_id")
	private String menuId;

	/** 用户、部门或角色的uuid */
	@Column(name = "user_id")
	private String userId;

	/** user、dept或role */
	@Column(name = "user_type")
	private String userType;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMenuId() {
		return this.menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * For example "dept" means userId should be looked up as a dept_uuid in org_dept.
	 */
	public String getUserType() {
		return this.userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
