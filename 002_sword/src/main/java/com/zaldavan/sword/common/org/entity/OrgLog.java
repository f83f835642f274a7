/*
 * Maps org_log rows to a JPA entity, each row recording one user's logged operation with a
 * creation time. All columns are strings, so the time and both texts keep whatever format the
 * writer supplies.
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
 * 组织-操作日志 (org_log)
 */
@Entity
@Table(name = "org_log")
@NamedQuery(name = "OrgLog.findAll", query = "SELECT o FROM OrgLog o")
public class OrgLog extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generator, so the writer must assign a uuid before persisting each entry.
	 */
	@Id
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Matches org_user's user_uuid key, held as a plain string.
	 */
	@Column(name = "user_uuid")
	private String userUuid;

	/**
	 * Stored as text, not a date type, so ordering by this column is lexical and is chronological
	 * only if every writer uses the same zero-padded format.
	 */
	@Column(name = "create_date")
	private String createDate;

	/**
	 * logInfo and operateInfo are separate free-text columns; the mapping sets no length or
	 * content rule on either.
	 */
	@Column(name = "log_info")
	private String logInfo;

	@Column(name = "operate_info")
	private String operateInfo;

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserUuid() {
		return this.userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLogInfo() {
		return this.logInfo;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public String getOperateInfo() {
		return this.operateInfo;
	}

	public void setOperateInfo(String operateInfo) {
		this.operateInfo = operateInfo;
	}
}
