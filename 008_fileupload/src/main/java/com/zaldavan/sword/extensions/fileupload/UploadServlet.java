package com.zaldavan.sword.extensions.fileupload;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The upload engine over HTTP: hands every request to UploadServletHandler (declared with a multipart-config in the
 * web application's web.xml).
 */
public class UploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Overriding service rather than doGet or doPost sends every HTTP method to the handler, along
	 * with the servlet spec's major version.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		UploadServletHandler.requestHandler(req, resp, getServletContext().getEffectiveMajorVersion());
	}
}
