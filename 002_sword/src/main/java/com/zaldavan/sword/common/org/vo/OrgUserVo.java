/*
 * Carries a user's columns plus two resolved names: the direct superior's and a leader's. No JPA
 * annotations, so it is only a carrier; each value, including the names, is set by whoever builds
 * it.
 */
package com.zaldavan.sword.common.org.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 组织-人员，附直接上级/负责人的姓名
 */
public class OrgUserVo implements IValueObject {
	private static final long serialVersionUID = 1L;

	private String userUuid;

	private String userCode;

	private String userName;

	/** 直接上级的user_uuid */
	private String directLeader;

	/**
	 * A primitive int, so an unfilled object sorts as 0.
	 */
	private int sort;

	private String zwUuid;

	private String zwName;

	/**
	 * The name for the user that directLeader points to; nothing here checks the two match.
	 */
	private String directLeaderName;

	/**
	 * A second name, separate from directLeaderName, with no matching uuid field in this class.
	 */
	private String leaderName;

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

	public String getDirectLeaderName() {
		return this.directLeaderName;
	}

	public void setDirectLeaderName(String directLeaderName) {
		this.directLeaderName = directLeaderName;
	}

	public String getLeaderName() {
		return this.leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}
}
