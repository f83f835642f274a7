/*
 * JPA entity for org_gw rows keyed by gw_uuid, holding a code, a name and a sort value. GWDao
 * queries gw_code and gw_name from this table for its code check and its grid search.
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
 * The persistent class for the org_gw database table.
 * 
 */
@Entity
@Table(name = "org_gw")
@NamedQuery(name = "OrgGw.findAll", query = "SELECT o FROM OrgGw o")
public class OrgGw extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "gw_uuid")
	private String gwUuid;

	/**
	 * validateGwCode looks up this column. Uniqueness is checked there, not by this mapping.
	 */
	@Column(name = "gw_code")
	private String gwCode;

	@Column(name = "gw_name")
	private String gwName;

	/**
	 * Maps to the column "sort", and is 0 when never set.
	 */
	private int sort;

	public OrgGw() {
	}

	public String getGwUuid() {
		return this.gwUuid;
	}

	public void setGwUuid(String gwUuid) {
		this.gwUuid = gwUuid;
	}

	public String getGwCode() {
		return this.gwCode;
	}

	public void setGwCode(String gwCode) {
		this.gwCode = gwCode;
	}

	public String getGwName() {
		return this.gwName;
	}

	public void setGwName(String gwName) {
		this.gwName = gwName;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
