/*
 * Maps the sword-room-fileDownload action to the fileDownload service of the sword-room/fileupload
 * container, passing the request wrapper, the raw servlet response and the id parameter.
 */
package com.zaldavan.sword.common.fileupload.controller;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;
import com.zaldavan.sword.web.request.SwordDefaultRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SwordController(value="sword-room-fileDownload")
public class FileDownloadController extends AbsSwordController{
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws SwordBaseCheckedException {
		// Argument order must match FileUploadService.fileDownload's parameters: request wrapper,
		// response, then id.
		SwordServiceUtils.callService("/sword-room/fileupload/fileDownload", new Object[]{
				new SwordDefaultRequest(request),
				response,
				request.getParameter("id")
		});
	}
}
