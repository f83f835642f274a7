package com.zaldavan.sword.extensions.fileupload.vo;

import java.util.Date;

/**
 * Data for one transferred chunk: the file identity, chunk id, start index and step, the raw
 * bytes, a timestamp and free-form custom info.
 */
public class TransmissionInfo {

	private FileIdVo fileIdVo;
	private int chunkId;
	private int startIndex;
	/**
	 * The step is a long while startIndex is an int, so start offsets are limited to the int
	 * range.
	 */
	private long step;
	private byte[] bytes;
	private Date timestamp;
	private String customInfo;

	/**
	 * @return the fileIdVo
	 */
	public FileIdVo getFileIdVo() {
		return fileIdVo;
	}

	/**
	 * @param fileIdVo
	 *            the fileIdVo to set
	 */
	public void setFileIdVo(FileIdVo fileIdVo) {
		this.fileIdVo = fileIdVo;
	}

	/**
	 * @return the chunkId
	 */
	public int getChunkId() {
		return chunkId;
	}

	/**
	 * @param chunkId
	 *            the chunkId to set
	 */
	public void setChunkId(int chunkId) {
		this.chunkId = chunkId;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex
	 *            the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return the step
	 */
	public long getStep() {
		return step;
	}

	/**
	 * @param step
	 *            the step to set
	 */
	public void setStep(long step) {
		this.step = step;
	}

	/**
	 * @return the bytes
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * @param bytes
	 *            the bytes to set
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the customInfo
	 */
	public String getCustomInfo() {
		return customInfo;
	}

	/**
	 * @param customInfo
	 *            the customInfo to set
	 */
	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

}
