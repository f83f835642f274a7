/*
 * Carries the outcome of an operation (a success flag, a message, an optional status and data) and
 * passes itself to a controller's writeToPage for output. The constructors and the set overloads
 * fill success and message, and the three-argument forms also fill data. Status changes only
 * through setStatus.
 */
package com.zaldavan.sword.common.util;

import com.zaldavan.sword.web.controller.AbsSwordController;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 业务操作结果：是否成功、提示信息、状态和数据，以json传回前台
 */
public class ServiceResult {

	private boolean success;

	private String message;

	private String status;

	private Object data;

	public ServiceResult() {
	}

	public ServiceResult(boolean success, String message) {
		set(success, message);
	}

	public ServiceResult(boolean success, String message, Object data) {
		set(success, message, data);
	}

	/** success为"true"时表示成功 */
	public ServiceResult(String success, String message) {
		// parseBoolean gives true only for "true" in any letter case; null, "yes" or "1" all give
		// false.
		this(Boolean.parseBoolean(success), message);
	}

	public void set(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public void set(boolean success, String message, Object data) {
		set(success, message);
		this.data = data;
	}

	/** 将本结果以json写回前台 */
	public void WriteToPage(AbsSwordController controller, HttpServletResponse response) throws IOException {
		controller.writeToPage(response, this);
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
