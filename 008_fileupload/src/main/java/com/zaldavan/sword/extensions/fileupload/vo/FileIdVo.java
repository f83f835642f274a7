package com.zaldavan.sword.extensions.fileupload.vo;

/**
 * A file's identity by its hashes (md5, sha1, crc32; null when not given).
 */
public class FileIdVo {
	private String md5;
	private String sha1;
	private String crc32;

	public FileIdVo(String md5, String sha1, String crc32) {
		this.md5 = md5;
		this.sha1 = sha1;
		this.crc32 = crc32;
	}

	/**
	 * The given hashes joined by "_", so a file known by its md5 only is signed by that md5 (the
	 * name of its temp folder).
	 */
	public String getSignature() {
		// String.valueOf stops a null md5 from throwing and starts the signature with "null"
		// instead. With md5 "ab" and sha1 "cd", the result is "ab_cd".
		StringBuilder signature = new StringBuilder(String.valueOf(md5));
		if (sha1 != null) {
			signature.append("_").append(sha1);
		}
		if (crc32 != null) {
			signature.append("_").append(crc32);
		}
		return signature.toString();
	}

	public String getMd5() {
		return md5;
	}
}
