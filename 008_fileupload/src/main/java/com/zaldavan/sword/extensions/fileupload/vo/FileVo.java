/*
 * Describes one uploaded file: its hash id, original name and size, temp path, storage folder and
 * generated name, and the chunks received so far. Chunks go through addChunk, which keeps at most
 * one per chunk id.
 */
package com.zaldavan.sword.extensions.fileupload.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileVo {
	private FileIdVo fileIdVo;
	private String fileName;
	private String targetFileName;
	private String targetFilePath;
	private long totalSize;
	private String tempPath;
	/**
	 * Starts empty rather than null, so addChunk and FileUploadInfo.setFileVo can iterate it at
	 * once; getChunkList hands out this live list, and setChunkList replaces it.
	 */
	private List<FileChunkVo> chunkList = new ArrayList<FileChunkVo>();

	public FileVo() {

	}

	public FileVo(FileIdVo fileIdVo) {
		this.fileIdVo = fileIdVo;
	}

	public FileIdVo getFileIdVo() {
		return fileIdVo;
	}

	public void setFileIdVo(FileIdVo fileIdVo) {
		this.fileIdVo = fileIdVo;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @param totalSize
	 *            the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * @return the tempPath
	 */
	public String getTempPath() {
		return tempPath;
	}

	/**
	 * @param tempPath
	 *            the tempPath to set
	 */
	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public List<FileChunkVo> getChunkList() {
		return chunkList;
	}

	public void setChunkList(List<FileChunkVo> chunkList) {
		this.chunkList = chunkList;
	}

	/**
	 * Rebuilds an id map from the list on each call and adds the chunk only if its id is absent,
	 * so the first chunk for an id wins. The lock on this FileVo stops two adds from both passing
	 * the check; changes made through getChunkList bypass it.
	 */
	public synchronized void addChunk(FileChunkVo fileChunkVo) {
		Map<Integer, FileChunkVo> chunkMap = new HashMap<Integer, FileChunkVo>();

		for (FileChunkVo fChunkVo : chunkList) {
			chunkMap.put(fChunkVo.getChunkId(), fChunkVo);
		}
		if (!chunkMap.containsKey(fileChunkVo.getChunkId())) {
			chunkList.add(fileChunkVo);
		}
	}
}
