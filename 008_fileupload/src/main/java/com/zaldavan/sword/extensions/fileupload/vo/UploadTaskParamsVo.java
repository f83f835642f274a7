package com.zaldavan.sword.extensions.fileupload.vo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The input of an upload task: the received chunk and the request it came with.
 */
public class UploadTaskParamsVo {
	private FileChunkVo fileChunkVo;
	private HttpServletRequest request;
	private HttpServletResponse response;

	/**
	 * Pairs the chunk with the request and response it came on, so whoever runs the task can write
	 * the answer.
	 */
	public UploadTaskParamsVo(FileChunkVo fileChunkVo, HttpServletRequest request, HttpServletResponse response) {
		this.fileChunkVo = fileChunkVo;
		this.request = request;
		this.response = response;
	}

	public FileChunkVo getFileChunkVo() {
		return fileChunkVo;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
