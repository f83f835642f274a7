package com.zaldavan.sword.extensions.fileupload.vo;

/**
 * A chunk already on disk: the md5 of its file, its own md5, its size and its path.
 */
public class TempChunkVo {
	private String fileMd5;
	private String chunkMd5;
	private long chunkSize;
	private String chunkPath;

	/**
	 * fileMd5 names the file the chunk belongs to. chunkMd5 and chunkSize describe the chunk
	 * alone.
	 */
	public TempChunkVo(String fileMd5, String chunkMd5, long chunkSize, String chunkPath) {
		this.fileMd5 = fileMd5;
		this.chunkMd5 = chunkMd5;
		this.chunkSize = chunkSize;
		this.chunkPath = chunkPath;
	}

	public long getChunkSize() {
		return chunkSize;
	}

	public String getChunkPath() {
		return chunkPath;
	}
}
