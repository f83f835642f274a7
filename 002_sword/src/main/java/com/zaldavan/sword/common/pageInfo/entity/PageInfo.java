/*
 * JPA entity for table pd_web_pageinfo: one page-customization record keyed by a string uuid. It
 * holds the system name, login background URL, home logo URL and theme, with plain getters and
 * setters and no value checks.
 */
package com.zaldavan.sword.common.pageInfo.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 页面定制信息（系统名称、登录页背景、主页logo、皮肤）
 */
@Entity
@Table(name="pd_web_pageinfo")
public class PageInfo extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the uuid must be set before the entity is persisted.
	 */
	@Id
	private String uuid;

	@Column(name="system_name")
	private String systemName;

	@Column(name="login_bg_url")
	private String loginBgUrl;

	@Column(name="home_logo_url")
	private String homeLogoUrl;

	private String theme;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getLoginBgUrl() {
		return this.loginBgUrl;
	}

	public void setLoginBgUrl(String loginBgUrl) {
		this.loginBgUrl = loginBgUrl;
	}

	public String getHomeLogoUrl() {
		return this.homeLogoUrl;
	}

	public void setHomeLogoUrl(String homeLogoUrl) {
		this.homeLogoUrl = homeLogoUrl;
	}

	public String getTheme() {
		return this.theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

}
