/*
 * JPA entity linking a department to a gw. Each row is keyed by its own uuid and stores dept_uuid,
 * gw_uuid and an int extend. Because the key is a separate uuid, the mapping alone does not stop
 * the same dept and gw pair from being stored twice.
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
 * The persistent class for the org_dept_gw database table.
 * 
 */
@Entity
@Table(name="org_dept_gw")
@NamedQuery(name="OrgDeptGw.findAll", query="SELECT o FROM OrgDeptGw o")
public class OrgDeptGw extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String uuid;

	@Column(name="dept_uuid")
	private String deptUuid;

	private int extend;

	@Column(name="gw_uuid")
	private String gwUuid;

	public OrgDeptGw() {
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeptUuid() {
		return this.deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

	public int getExtend() {
		return this.extend;
	}

	public void setExtend(int extend) {
		this.extend = extend;
	}

	public String getGwUuid() {
		return this.gwUuid;
	}

	public void setGwUuid(String gwUuid) {
		this.gwUuid = gwUuid;
	}

}
