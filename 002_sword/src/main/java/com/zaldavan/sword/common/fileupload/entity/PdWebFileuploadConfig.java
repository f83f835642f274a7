/*
 * JPA entity for a row of pd_web_fileupload_config, holding only an id and the upload base
 * directory. ConfigDao returns the first row by id.
 */
package com.zaldavan.sword.common.fileupload.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 上传配置 (pd_web_fileupload_config)：baseDir 为上传文件的根目录（以分隔符结尾）
 */
@Entity
@Table(name="pd_web_fileupload_config")
@NamedQuery(name="PdWebFileuploadConfig.findAll", query="SELECT p FROM PdWebFileuploadConfig p")
public class PdWebFileuploadConfig extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	/**
	 * Mapped to base_dir and returned unchanged; callers build file paths from it.
	 */
	@Column(name="base_dir")
	private String baseDir;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaseDir() {
		return this.baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

}
