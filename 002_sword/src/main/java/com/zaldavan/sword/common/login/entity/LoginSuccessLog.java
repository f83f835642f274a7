/*
 * JPA entity for a row of pd_web_login_success_log. LoginSession.doCheckPwd fills it after a
 * successful password check: the token id as key, the user id, and the login time as "yyyy-MM-dd
 * HH:mm:ss". That method does not set the logout time.
 */
package com.zaldavan.sword.common.login.entity;

import com.zaldavan.sword.common.login.base.EntityBase;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 登录成功日志类
 */
@Entity
@Table(name = "pd_web_login_success_log")
@NamedQuery(name = "LoginSuccessLog.findAll", query = "SELECT o FROM LoginSuccessLog o")
public class LoginSuccessLog extends EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 登录的tokenId */
	@Id
	@Column(name = "id")
	private String id;

	/**
	 * The user id reported by the login check.
	 */
	@Column(name = "user_id")
	private String userId;

	/**
	 * Written as a string by the caller; no format is enforced here.
	 */
	@Column(name = "login_time")
	private String loginTime;

	/**
	 * Left null when LoginSession creates the row.
	 */
	@Column(name = "logout_time")
	private String logoutTime;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginTime() {
		return this.loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLogoutTime() {
		return this.logoutTime;
	}

	public void setLogoutTime(String logoutTime) {
		this.logoutTime = logoutTime;
	}
}
