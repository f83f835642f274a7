package com.zaldavan.sword.extensions.fileupload.vo;

/**
 * An uploaded file as kept in the history: its fid, stored path and hashes. It is also the JSON
 * answer to the client (path set to null first).
 */
public class HistoryVo {
	private String fid;
	private String filePath;
	private String md5;
	private String sha1;
	private String crc32;

	/**
	 * Only the fid is set here, so the path and hashes stay null and a JSON answer built from this
	 * carries the fid alone.
	 */
	public HistoryVo(String fid) {
		this.fid = fid;
	}

	public HistoryVo(String fid, String filePath, String md5) {
		this.fid = fid;
		this.filePath = filePath;
		this.md5 = md5;
	}

	public String getFid() {
		return fid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5() {
		return md5;
	}

	public String getSha1() {
		return sha1;
	}

	public String getCrc32() {
		return crc32;
	}
}
