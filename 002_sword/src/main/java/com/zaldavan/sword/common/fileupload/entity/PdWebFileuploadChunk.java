/*
 * JPA entity for pd_web_fileupload_chunk. Each row records one uploaded chunk: its own id, the md5
 * of the file it belongs to, and the chunk number. Several rows can share one md5, one row for
 * each chunk.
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
 * 已上传的分片 (pd_web_fileupload_chunk)：md5 为文件的md5
 */
@Entity
@Table(name="pd_web_fileupload_chunk")
@NamedQuery(name="PdWebFileuploadChunk.findAll", query="SELECT p FROM PdWebFileuploadChunk p")
public class PdWebFileuploadChunk extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of the chunk row, separate from md5.
	 */
	@Id
	private String id;

	private String md5;

	/**
	 * Chunk number as a primitive int, 0 on a new instance.
	 */
	private int chunk;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMd5() {
		return this.md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getChunk() {
		return this.chunk;
	}

	public void setChunk(int chunk) {
		this.chunk = chunk;
	}

}
