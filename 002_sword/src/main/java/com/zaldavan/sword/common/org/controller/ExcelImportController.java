/*
 * Handles an Excel upload. The JSON formData parameter becomes a map that drives
 * ExcelToEntityList, which turns the uploaded file part into entities passed to the service named
 * by the request. The finally block then tries to build a JSON reply with the imported count and
 * error text, record an OrgLog through /org/log/createOrgLog and write the reply. If any of that
 * throws, a generic failure log and reply are sent instead.
 */
package com.zaldavan.sword.common.org.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.util.ExcelToEntityList;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel导入控制器
 */
@SwordController("ExcelImportController")
public class ExcelImportController extends AbsSwordController {

	@Override
	public void doAction(HttpServletRequest request,
			HttpServletResponse response) {
		Boolean status = true;
		ExcelToEntityList excel = null;
		List<?> list = new ArrayList<Object>();
		JSONObject importInfo = null;
		try {
			request.setCharacterEncoding("UTF-8");
			@SuppressWarnings("unchecked")
			HashMap<String, String> param = JSON.parseObject(URLDecoder.decode(request.getParameter("formData"), "utf-8"), HashMap.class);
			excel = new ExcelToEntityList();
			list = excel.transform(param, request.getPart("file").getInputStream());
			
			// 调用导入服务
			SwordDefaultRequest iReq = new SwordDefaultRequest(request);
			SwordDefaultResponse swordRes = (SwordDefaultResponse) SwordServiceUtils.callService(iReq.getServiceName(), iReq, list);
			importInfo = (JSONObject) swordRes.getModel();
			
		} catch (Exception e) {
			// Any failure only flips status and prints the trace; the reply is still produced in
			// finally.
			status = false;
			e.printStackTrace();
		} finally {
			try {
				String result = "";
				String message = "";
				@SuppressWarnings("unchecked")
				ArrayList<Object> importErrorList = (ArrayList<Object>) importInfo.get("errorList");
				// Rows the service rejected are subtracted from the rows read; for example, 10
				// parsed rows with 3 entries in errorList report 7 imported.
				message = "成功导入" + (list.size() - importErrorList.size()) + "条数据.<br>";
				if (excel.hasError()) {
					message += excel.getError().toString();
				}
				if (importErrorList.size()>0) {
					message += importInfo.get("message").toString();
				}
				result = "{\"status\":" + status + ",\"message\":\"" + message + "\"}";
				
				OrgLog log = new OrgLog();
				log.setOperateInfo(importInfo.get("operateInfo").toString());
				log.setLogInfo(message);
				SwordServiceUtils.callService("/org/log/createOrgLog", new SwordDefaultRequest(request), log);
				//返回结果到页面
				response.setContentType("application/json");
				writeToPage(response, result);
				
			} catch (Exception e) {
				OrgLog log = new OrgLog();
				log.setOperateInfo("组织机构数据导入");
				log.setLogInfo("组织机构数据导入时发生错误，详细请联系管理员查看服务器日志.");
				try {					
					SwordServiceUtils.callService("/org/log/createOrgLog", new SwordDefaultRequest(request),log);
				} catch (SwordBaseCheckedException e1) {
					e1.printStackTrace();
				}
				try {
					response.setContentType("application/json");
					writeToPage(response, "{\"status\":false,\"message\":\"组织机构数据导入时发生错误，详细请联系管理员查看服务器日志.\"}");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			
		}
	}

}
