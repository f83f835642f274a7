/*
 * Pairs an upload's fid and state with its FileVo, which is set up once; later setFileVo calls
 * merge chunks into it instead of replacing it.
 */
package com.zaldavan.sword.extensions.fileupload.vo;

import com.zaldavan.sword.extensions.fileupload.constants.UploadState;

import java.util.UUID;

public class FileUploadInfo {

	private String fid;
	private UploadState uploadState;
	private FileVo fileVo;

	public FileUploadInfo() {
		
	}
	public FileUploadInfo(String fid, UploadState uploadState, FileVo fileVo) {
		this.fid = fid;
		this.uploadState = uploadState;
		this.fileVo = fileVo;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public UploadState getUploadState() {
		return uploadState;
	}

	public void setUploadState(UploadState uploadState) {
		this.uploadState = uploadState;
	}

	public FileVo getFileVo() {
		return fileVo;
	}

	/**
	 * The first FileVo is kept and given a random UUID target name with the original last suffix,
	 * so "a.tar.gz" becomes "<uuid>.gz". Later FileVos only add chunks not yet held, and their
	 * other fields are ignored.
	 */
	public void setFileVo(FileVo fileVo) {
		if (this.fileVo != null) {
			for (FileChunkVo fileChunkVo : fileVo.getChunkList()) {
				this.fileVo.addChunk(fileChunkVo);
			}
			return;
		}
		this.fileVo = fileVo;
		int dotIndex = fileVo.getFileName().lastIndexOf(".");
		String suffix = dotIndex >= 0 ? fileVo.getFileName().substring(dotIndex) : "";
		this.fileVo.setTargetFileName(new StringBuilder(UUID.randomUUID()
				.toString()).append(suffix).toString());
	}

}
