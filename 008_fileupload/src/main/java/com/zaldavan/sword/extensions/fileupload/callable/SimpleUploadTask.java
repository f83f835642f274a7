/*
 * Verifies a chunk file already written at its temp path. It compares the file's MD5 with the
 * expected MD5 in the chunk VO, ignoring case. A match marks the chunk as written and returns a
 * completion message. A mismatch logs both hashes, sets 400 on the response and returns an empty
 * string. The task state is RUNNABLE while it works and TERMINATED when it ends.
 */
package com.zaldavan.sword.extensions.fileupload.callable;

import com.zaldavan.sword.extensions.fileupload.util.MD5BigFileUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadTaskParamsVo;
import com.gs.file.FileUtil;
import com.gs.parallel.template.TaskRunnable;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

public class SimpleUploadTask extends TaskRunnable<String> {

	public SimpleUploadTask(UploadTaskParamsVo uploadTaskParamsVo) {
		super.data = uploadTaskParamsVo;
	}

	@Override
	public String execute(Object params) {
		String resultInfo = "";
		super.setState(Thread.State.RUNNABLE.name());
		if (params != null) {
			UploadTaskParamsVo taskParamsVo = (UploadTaskParamsVo) params;
			FileChunkVo chunkVo = taskParamsVo.getFileChunkVo();
			String targetFilePath = chunkVo.getTempFilePath();
			FileUtil.ensurePathExist(targetFilePath);
			File targetFile = new File(targetFilePath);
			try {
				// When the file does not exist, the result stays empty and the response status is
				// left unchanged.
				if (targetFile.exists()) {
					String curMd5 = MD5BigFileUtil.md5(targetFile).toLowerCase();
					String fileMd5 = chunkVo.getMd5().toLowerCase();
					if (!curMd5.equals(fileMd5)) {
						System.err.println(String.format("FileError[name:%s,targetChunkMd5:%s,receiveMd5:%s",
								chunkVo.getFileName(), curMd5, fileMd5));
						taskParamsVo.getResponse().setStatus(HttpServletResponse.SC_BAD_REQUEST);
					} else {
						resultInfo = "chunk transmission is over!";
						chunkVo.setWriteOver(true);
					}
				}
			} finally {
				taskParamsVo = null;
				chunkVo = null;
				super.setState(Thread.State.TERMINATED.name());
			}
		}
		return resultInfo;
	}

}
