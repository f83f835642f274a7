/*
 * JPA entity for org_config rows keyed by uuid. Each row holds a default password and two large
 * text settings, one for dept extend config and one for person extend config. The class is a plain
 * holder with accessors and no logic.
 */
package com.zaldavan.sword.common.org.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The persistent class for the org_config database table.
 * 
 */
@Entity
@Table(name = "org_config")
@NamedQuery(name = "OrgConfig.findAll", query = "SELECT o FROM OrgConfig o")
public class OrgConfig extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String uuid;

	/**
	 * Maps the def_password column, which is read and written as a plain string.
	 */
	@Column(name = "def_password")
	private String defPassword;

	@Lob
	@Column(name = "dept_extend_config")
	private String deptExtendConfig;

	/**
	 * Mapped the same way as deptExtendConfig, but for the person_extend_config column.
	 */
	@Lob
	@Column(name = "person_extend_config")
	private String personExtendConfig;

	public OrgConfig() {
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDefPassword() {
		return this.defPassword;
	}

	public void setDefPassword(String defPassword) {
		this.defPassword = defPassword;
	}

	public String getDeptExtendConfig() {
		return this.deptExtendConfig;
	}

	public void setDeptExtendConfig(String deptExtendConfig) {
		this.deptExtendConfig = deptExtendConfig;
	}

	public String getPersonExtendConfig() {
		return this.personExtendConfig;
	}

	public void setPersonExtendConfig(String personExtendConfig) {
		this.personExtendConfig = personExtendConfig;
	}

}
