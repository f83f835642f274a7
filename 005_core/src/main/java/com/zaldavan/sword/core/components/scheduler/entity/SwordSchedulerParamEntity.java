/*
 * Maps one key/value parameter of a scheduled job onto sword_scheduler_params. A job with several
 * parameters has several rows that share the same job_id, each with its own generated paramId.
 */
package com.zaldavan.sword.core.components.scheduler.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One row per job parameter (key, value) in sword_scheduler_params.
 */
@Entity
@Table(name="sword_scheduler_params")
public class SwordSchedulerParamEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 4736258130930218546L;

	/**
	 * Hibernate's uuid strategy fills this on first persist, so new instances carry null until
	 * then.
	 */
	@Id
	@GeneratedValue(generator="uuid")
	@GenericGenerator(name="uuid", strategy="uuid")
	@Column(name="param_id")
	private String paramId;

	/**
	 * This is a plain column, not a mapped relationship, so nothing here enforces that the id
	 * matches an existing trigger or job row.
	 */
	@Column(name="job_id")
	private String jobId;

	@Column(name="param_key")
	private String paramKey;

	@Column(name="param_value")
	private String paramValue;

	public String getParamId() {
		return this.paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getParamKey() {
		return this.paramKey;
	}

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamValue() {
		return this.paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
