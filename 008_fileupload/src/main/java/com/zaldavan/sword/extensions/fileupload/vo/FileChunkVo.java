package com.zaldavan.sword.extensions.fileupload.vo;

/**
 * One received chunk of a file: the file's name and md5, the chunk's id, count, md5 and size, and
 * the temp file it is written to.
 */
public class FileChunkVo {
	private String fileName;
	/**
	 * md5 identifies the whole file and is shared by all of its chunks, while chunkMd5 covers only
	 * this chunk's bytes.
	 */
	private String md5;
	private int chunkId;
	private int chunkCount;
	private String chunkMd5;
	/**
	 * chunkSize counts this chunk alone: a 50000-byte file cut at 30000 has chunks of 30000 and
	 * 20000 bytes.
	 */
	private long chunkSize;
	private String tempFileName;
	private String tempFilePath;
	/** set once the chunk's md5 is checked */
	private boolean writeOver;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getChunkId() {
		return chunkId;
	}

	public void setChunkId(int chunkId) {
		this.chunkId = chunkId;
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public void setChunkCount(int chunkCount) {
		this.chunkCount = chunkCount;
	}

	public String getChunkMd5() {
		return chunkMd5;
	}

	public void setChunkMd5(String chunkMd5) {
		this.chunkMd5 = chunkMd5;
	}

	public long getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(long chunkSize) {
		this.chunkSize = chunkSize;
	}

	public String getTempFileName() {
		return tempFileName;
	}

	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public void setWriteOver(boolean writeOver) {
		this.writeOver = writeOver;
	}
}
