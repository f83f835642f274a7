/*
 * JPA entity for one uploaded file in pd_web_fileupload. It holds the file's name, its path on the
 * server, its size and suffix, a completion flag, a reference count, the upload time and the
 * uploader. The class only holds values; nothing here checks them against the file on disk.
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
 * 上传的文件 (pd_web_fileupload)：id 为文件的md5，filePath 为服务器上的文件
 */
@Entity
@Table(name="pd_web_fileupload")
@NamedQuery(name="PdWebFileupload.findAll", query="SELECT p FROM PdWebFileupload p")
public class PdWebFileupload extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key with no generator, so the caller assigns it.
	 */
	@Id
	private String id;

	@Column(name="file_name")
	private String fileName;

	/**
	 * The server-side location of the stored file.
	 */
	@Column(name="file_path")
	private String filePath;

	/**
	 * The size is stored as text, not as a number, so compare it as a string or parse it first.
	 */
	@Column(name="file_size")
	private String fileSize;

	@Column(name="file_suffix")
	private String fileSuffix;

	/**
	 * Primitive int flag, 0 on a new instance.
	 */
	private int completed;

	@Column(name="reference_num")
	private int referenceNum;

	/**
	 * A string timestamp with no format enforced.
	 */
	@Column(name="upload_time")
	private String uploadTime;

	private String uploader;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSuffix() {
		return this.fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public int getCompleted() {
		return this.completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public int getReferenceNum() {
		return this.referenceNum;
	}

	public void setReferenceNum(int referenceNum) {
		this.referenceNum = referenceNum;
	}

	public String getUploadTime() {
		return this.uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUploader() {
		return this.uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

}
