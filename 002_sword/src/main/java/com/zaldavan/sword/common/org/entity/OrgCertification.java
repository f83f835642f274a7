/*
 * JPA entity holding one org_certification row per user, keyed by user_uuid. Each row stores
 * password, salt, a locked value and login failure count and time. Fields without @Column map to
 * columns of the same name. The class has only accessors and no logic.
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
 * The persistent class for the org_certification database table.
 * 
 */
@Entity
@Table(name = "org_certification")
@NamedQuery(name = "OrgCertification.findAll", query = "SELECT o FROM OrgCertification o")
public class OrgCertification extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The user's uuid is the primary key, so there is at most one row per user.
	 */
	@Id
	@Column(name = "user_uuid")
	private String userUuid;

	/**
	 * Stored as an int, and this class gives no meaning to its values. An unset value is 0.
	 */
	private int locked;

	@Column(name = "login_fail_num")
	private int loginFailNum;

	/**
	 * Kept as a String, so whatever time format the writer uses is stored unchanged.
	 */
	@Column(name = "login_fail_time")
	private String loginFailTime;

	/**
	 * The password and salt are stored exactly as set, and this class does no hashing or checking.
	 */
	private String password;

	private String salt;

	public OrgCertification() {
	}

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public int getLocked() {
		return this.locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public int getLoginFailNum() {
		return this.loginFailNum;
	}

	public void setLoginFailNum(int loginFailNum) {
		this.loginFailNum = loginFailNum;
	}

	public String getLoginFailTime() {
		return this.loginFailTime;
	}

	public void setLoginFailTime(String loginFailTime) {
		this.loginFailTime = loginFailTime;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return this.salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

}
