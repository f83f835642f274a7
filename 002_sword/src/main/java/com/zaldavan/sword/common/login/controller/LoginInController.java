/*
 * Handles the login request: a login session object is obtained reflectively from the static Login
 * factory on LoginSession, filled from the name, password, code and checkPwd parameters, and asked
 * to check the password. On success the user id and a new CSRF token are stored in the session,
 * and the ServiceResult is written as JSON under "model"; any exception is printed and nothing is
 * written.
 */
package com.zaldavan.sword.common.login.controller;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.login.base.ClassFactory;
import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.login.base.ILoginSession;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * 登录Controller
 *
 */
@SwordController(value="login")
public class LoginInController extends AbsSwordController {

	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response) {
		// 登陆

	    try {
	    		ILoginSession iLogin = (ILoginSession) ClassFactory.NewByStaticMethodFactory("com.zaldavan.sword.common.login.security.LoginSession","Login",request);
	    		iLogin.setUser(request.getParameter("name"));
				iLogin.setPwd(request.getParameter("password"));
				iLogin.setCaptcha(request.getParameter("code"));
				request.getParameter("checkPwd");
				// Boolean.valueOf is true only for "true" in any letter case, so a missing
				// parameter gives false.
				Boolean b = Boolean.valueOf(request.getParameter("checkPwd"));
				iLogin.setRememberPwd(b);
				ServiceResult sr=iLogin.doCheckPwd(request, response);
			if(sr.isSuccess()) {
				HttpSession session =request.getSession();
				ILoginInfo i=(ILoginInfo) session.getAttribute("user_info");
				
				request.getSession().setAttribute("user_id", i.getUserID());
				// The token is a random UUID with its hyphens removed, 32 hex characters.
				request.getSession().setAttribute("CSRFToken", UUID.randomUUID().toString().replace("-", ""));
		     }
			JSONObject result = new JSONObject();
			result.put("model", sr);
			writeToPage(response,result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
