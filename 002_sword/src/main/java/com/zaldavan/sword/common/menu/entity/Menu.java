/*
 * Maps one row of pd_web_menu to a JPA entity with field access, because @Id sits on a field, so
 * the getters and setters are only for other code and play no part in the mapping. Rows are linked
 * to each other and to other tables only through plain string columns, with no JPA relationships,
 * so any joins are made by the code that loads them. The named query Menu.findAll returns every
 * row, unfiltered and in no stated order.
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
 * 菜单 (pd_web_menu)
 */
@Entity
@Table(name = "pd_web_menu")
@NamedQuery(name = "Menu.findAll", query = "SELECT o FROM Menu o")
public class Menu extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "menu_id")
	private String menuId;

	@Column(name = "menu_name")
	private String menuName;

	/** 1为目录 2为实体 */
	@Column(name = "menu_type")
	private String menuType;

	/** 打开方式，A-Ajax，I-iframe */
	@Column(name = "menu_open")
	private String menuOpen;

	/**
	 * A plain string, not an entity reference, so nothing in the mapping checks that another menu
	 * row with this value exists.
	 */
	@Column(name = "menu_pid")
	private String menuPid;

	/**
	 * A primitive int, so a new Menu holds 0 until set and cannot express a missing order.
	 */
	@Column(name = "menu_order")
	private int menuOrder;

	@Column(name = "menu_icon")
	private String menuIcon;

	@Column(name = "menu_desc")
	private String menuDesc;

	/**
	 * menuUrl, menuRouter, menuCtrl, menuCtrlUrl and menuService are independent strings; the
	 * mapping puts no rule on which of them must be filled for a given menuType.
	 */
	@Column(name = "menu_url")
	private String menuUrl;

	@Column(name = "menu_router")
	private String menuRouter;

	@Column(name = "menu_ctrl")
	private String menuCtrl;

	@Column(name = "menu_ctrl_url")
	private String menuCtrlUrl;

	@Column(name = "menu_service")
	private String menuService;

	/** 打开位置,main_div或者swd_content */
	@Column(name = "menu_target")
	private String menuTarget;

	public String getMenuId() {
		return this.menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return this.menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	/**
	 * Returned as the raw string, so callers compare it with "1" or "2" as text rather than as
	 * numbers.
	 */
	public String getMenuType() {
		return this.menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	/**
	 * Also compared as text: "A" and "I" are the only values named in the column comment.
	 */
	public String getMenuOpen() {
		return this.menuOpen;
	}

	public void setMenuOpen(String menuOpen) {
		this.menuOpen = menuOpen;
	}

	public String getMenuPid() {
		return this.menuPid;
	}

	public void setMenuPid(String menuPid) {
		this.menuPid = menuPid;
	}

	public int getMenuOrder() {
		return this.menuOrder;
	}

	public void setMenuOrder(int menuOrder) {
		this.menuOrder = menuOrder;
	}

	public String getMenuIcon() {
		return this.menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public String getMenuDesc() {
		return this.menuDesc;
	}

	public void setMenuDesc(String menuDesc) {
		this.menuDesc = menuDesc;
	}

	public String getMenuUrl() {
		return this.menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getMenuRouter() {
		return this.menuRouter;
	}

	public void setMenuRouter(String menuRouter) {
		this.menuRouter = menuRouter;
	}

	public String getMenuCtrl() {
		return this.menuCtrl;
	}

	public void setMenuCtrl(String menuCtrl) {
		this.menuCtrl = menuCtrl;
	}

	public String getMenuCtrlUrl() {
		return this.menuCtrlUrl;
	}

	public void setMenuCtrlUrl(String menuCtrlUrl) {
		this.menuCtrlUrl = menuCtrlUrl;
	}

	public String getMenuService() {
		return this.menuService;
	}

	public void setMenuService(String menuService) {
		this.menuService = menuService;
	}

	public String getMenuTarget() {
		return this.menuTarget;
	}

	/**
	 * Like menuType and menuOpen, the target is free text; nothing here rejects values other than
	 * main_div or swd_content.
	 */
	public void setMenuTarget(String menuTarget) {
		this.menuTarget = menuTarget;
	}
}
