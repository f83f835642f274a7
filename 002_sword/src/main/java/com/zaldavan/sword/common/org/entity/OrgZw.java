/*
 * Maps org_zw rows to a JPA entity with a key, code and name; OrgUser refers to rows here by
 * zw_uuid and keeps its own copy of zw_name.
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
 * 组织-职务 (org_zw)
 */
@Entity
@Table(name = "org_zw")
@NamedQuery(name = "OrgZw.findAll", query = "SELECT o FROM OrgZw o")
public class OrgZw extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the caller; there is no generator.
	 */
	@Id
	@Column(name = "zw_uuid")
	private String zwUuid;

	/**
	 * A separate column from the key; nothing in the mapping makes it unique.
	 */
	@Column(name = "zw_code")
	private String zwCode;

	@Column(name = "zw_name")
	private String zwName;

	public String getZwUuid() {
		return this.zwUuid;
	}

	public void setZwUuid(String zwUuid) {
		this.zwUuid = zwUuid;
	}

	public String getZwCode() {
		return this.zwCode;
	}

	public void setZwCode(String zwCode) {
		this.zwCode = zwCode;
	}

	public String getZwName() {
		return this.zwName;
	}

	public void setZwName(String zwName) {
		this.zwName = zwName;
	}
}
