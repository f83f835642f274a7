/*
 * Maps org_user rows to a JPA entity holding a person's code, name, direct superior, sort order
 * and zw. Both the zw key and zw name are stored on the user row, and the superior is another
 * user_uuid, so all links are plain strings resolved by callers. OrgUserVo adds the resolved
 * leader names.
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
 * 组织-人员 (org_user)
 */
@Entity
@Table(name = "org_user")
@NamedQuery(name = "OrgUser.findAll", query = "SELECT o FROM OrgUser o")
public class OrgUser extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generator, so userUuid is assigned before persisting; other org tables refer to users by
	 * this value.
	 */
	@Id
	@Column(name = "user_uuid")
	private String userUuid;

	/**
	 * userCode is a separate column, and only userUuid is the key.
	 */
	@Column(name = "user_code")
	private String userCode;

	@Column(name = "user_name")
	private String userName;

	/** 直接上级的user_uuid */
	@Column(name = "direct_leader")
	private String directLeader;

	/**
	 * A primitive int, so unset users sort as 0.
	 */
	@Column(name = "sort")
	private int sort;

	/**
	 * Matches org_zw's zw_uuid key, held as a plain string.
	 */
	@Column(name = "zw_uuid")
	private String zwUuid;

	/**
	 * Stored on the user row itself, so a zw name changed in org_zw stays as it was here unless
	 * this row is also updated.
	 */
	@Column(name = "zw_name")
	private String zwName;

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUserCode() {
		return this.userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDirectLeader() {
		return this.directLeader;
	}

	public void setDirectLeader(String directLeader) {
		this.directLeader = directLeader;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getZwUuid() {
		return this.zwUuid;
	}

	public void setZwUuid(String zwUuid) {
		this.zwUuid = zwUuid;
	}

	public String getZwName() {
		return this.zwName;
	}

	public void setZwName(String zwName) {
		this.zwName = zwName;
	}
}
