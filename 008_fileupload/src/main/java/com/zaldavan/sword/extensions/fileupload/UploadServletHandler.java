/*
 * Dispatches an upload request by its "mode" parameter. "delete" queues the given fids on the
 * UploadManager singleton and answers with a flag and message JSON. The Simple run mode goes to
 * SimpleHandler. Any other mode reads md5, check, queryResult, chunkMd5 and chunkSize. With check
 * true it answers a status query and receives no data: whether a chunk was already transferred,
 * the stored upload result, or a history lookup. With check false it sets no-cache JSON headers
 * and passes multipart bodies to UploadHandler.
 */
package com.zaldavan.sword.extensions.fileupload;

import com.alibaba.fastjson.JSON;
import com.zaldavan.sword.extensions.fileupload.constants.RunMode;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileIdVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.TempChunkVo;
import com.gs.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadServletHandler {
	public static void requestHandler(HttpServletRequest req, HttpServletResponse resp, int effectiveMajorVersion) throws IOException {
		// clamp the servlet major version into the range 0..3
		if (effectiveMajorVersion > 3) {
			effectiveMajorVersion = 3;
		} else if (effectiveMajorVersion < 0) {
			effectiveMajorVersion = 0;
		}
		req.setCharacterEncoding("UTF-8");
		final String mode = req.getParameter("mode");
		if (StringUtil.checkStringValue(mode) && "delete".equals(mode)) {
			String fids = req.getParameter("fids");
			String msg = "";
			boolean flag = false;
			if (StringUtil.checkStringValue(fids)) {
				UploadManager.getInstance().addDeleteList(fids);
				flag = true;
				msg = "Your request has been received, now is in operating!";
			} else {
				msg = "Your request has been received, but parameters is null!";
			}
			// The JSON text is built with single quotes, and fastjson parses it and writes it back
			// out, so the client gets a body such as {"flag":true,"msg":"..."}.
			UploadUtil.writeResponse(resp, JSON.parse(
					new StringBuilder("{'flag':").append(flag).append(",'msg':'").append(msg).append("'}").toString())
					.toString());
		} else if (StringUtil.checkStringValue(mode) && RunMode.Simple.name().equals(mode)) {
			SimpleHandler simpleHandler = new SimpleHandler(req, resp);
			simpleHandler.uploaderHandler(effectiveMajorVersion);
		} else {
			String md5Code = req.getParameter("md5");
			String checkStr = req.getParameter("check");
			// Boolean.valueOf gives true only for "true", in any letter case, so any other value
			// leaves check false and sends the request down the upload branch.
			Boolean check = false;
			if (StringUtil.checkStringValue(checkStr)) {
				check = Boolean.valueOf(checkStr);
			}
			String queryResultStr = req.getParameter("queryResult");
			Boolean queryResult = false;
			if (StringUtil.checkStringValue(queryResultStr)) {
				queryResult = Boolean.valueOf(queryResultStr);
			}
			String chunkMd5 = req.getParameter("chunkMd5");
			String chunkSizeStr = req.getParameter("chunkSize");
			long chunkSize = 0l;
			if (StringUtil.checkStringValue(chunkSizeStr)) {
				// A non-numeric chunkSize makes parseLong throw NumberFormatException, which
				// leaves this method before any response is written.
				chunkSize = Long.parseLong(chunkSizeStr);
			}
			System.out.println(String.format("MD5:%s\tcheckStr:%s\tchunkMd5:%s", md5Code, checkStr, chunkMd5));
			if (check) {
				// When check is true but md5 is missing, none of these branches runs and no body
				// is written.
				if (StringUtil.checkStringValue(md5Code)) {
					// A chunk query needs both chunkMd5 and a positive size; without them the
					// request is treated as a whole-file query.
					if (StringUtil.checkStringValue(chunkMd5) && chunkSize > 0l) {
						boolean exist = false;
						// exist is true only when the file md5 has a chunk map, that map holds
						// chunkMd5, and the recorded size equals the one sent. For example, a
						// recorded 2048 against a requested 1024 gives false, so the client
						// resends the chunk.
						if (UploadConstant.getTransferredChunkMap().containsKey(md5Code)) {
							Map<String, TempChunkVo> chunkMap = UploadConstant.getTransferredChunkMap().get(md5Code);
							if (chunkMap.containsKey(chunkMd5)) {
								TempChunkVo chunkVo = chunkMap.get(chunkMd5);
								if (chunkVo.getChunkSize() == chunkSize) {
									exist = true;
								}
							}
						}
						UploadUtil.writeResponse(resp,
								JSON.parse(new StringBuilder("{'chunkMd5':").append(JSON.toJSONString(chunkMd5)).append(",")
										.append("'exist':").append(exist).append("}").toString()).toString());
					} else {
						if (queryResult) {
							UploadHandler uploadHandler = new UploadHandler(req, resp);
							FileUploadInfo uploadInfo = uploadHandler.queryUploadResult(md5Code);
							HistoryVo queryUploadResult = UploadUtil.uploadInfoTransform(md5Code, uploadInfo);
							// The file path is cleared so the JSON carries no server-side
							// location.
							queryUploadResult.setFilePath(null);
							UploadUtil.writeResponse(resp, JSON.toJSONString(queryUploadResult));
						} else {
							FileIdVo fileIdVo = UploadUtil.createFileIdVo(md5Code, null, null);
							FileUploadInfo uploadInfo = UploadManager.getInstance().searchHistory(fileIdVo);
							// A history entry with a fid means the file is already stored and the
							// answer is 200 with its details; otherwise the answer is 202 with an
							// empty object.
							if (StringUtil.checkStringValue(uploadInfo.getFid())) {
								HistoryVo historyVo = UploadUtil.uploadInfoTransform(md5Code, uploadInfo);
								historyVo.setFilePath(null);
								UploadUtil.writeResponse(resp, JSON.toJSONString(historyVo));
								resp.setStatus(HttpServletResponse.SC_OK);
							} else {
								UploadUtil.writeResponse(resp, "{}");
								resp.setStatus(HttpServletResponse.SC_ACCEPTED);
							}
						}
					}
				}
			} else {
				resp.setCharacterEncoding("UTF-8");
				resp.setContentType("application/json; charset=utf-8");
				resp.setDateHeader("Expires", 0);
				resp.setHeader("Cache-Control", "no-cache");
				resp.setHeader("pragma", "no-cache");
				// A request with check false and a body that is not multipart gets only these
				// headers.
				if (ServletFileUpload.isMultipartContent(req)) {
					UploadHandler uploadHandler = new UploadHandler(req, resp);
					uploadHandler.uploaderHandler(effectiveMajorVersion);
				}
			}
		}
	}

}
