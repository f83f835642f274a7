/*
 * Handles logout and user-name queries, chosen by the opType parameter. Values "0" and "1" both
 * end the session and differ only in the reply: "0" returns JSON with the login page path, "1"
 * writes the result through ServiceResult itself. Value "2" keeps the session and returns the
 * user's name; other values write nothing.
 */
package com.zaldavan.sword.common.login.controller;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 退出登录Controller
 *
 */
@SwordController(value="loginout")
public class LoginOutController extends AbsSwordController {

	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response) {
		// 退出登陆

	    try {
	    	String opType = request.getParameter("opType");
	        if(opType.equals("0")){
	        	request.getSession().invalidate();//清除Session
				String url="/sword/login";
				ServiceResult sr = new ServiceResult();
				sr.set(true,  "登出成功", url);
				sr.setStatus("0");
				JSONObject result = new JSONObject();
				result.put("model", sr);
				writeToPage(response,result);
		     } else if(opType.equals("1")){
		    	 request.
	        		getSession().invalidate();//清除Session
	    			ServiceResult r = new ServiceResult(true,"退出成功");
	    			r.setStatus("1");
			        r.WriteToPage(this,response); 
	        } else if(opType.equals("2")){
	        	ILoginInfo ilogin = (ILoginInfo) request.getSession().getAttribute(ILoginInfo.ID_userInfoInSesion);
	        	// Starts empty so the reply carries "" when no user info is in the session.
	        	String sName = "";
	        	if(ilogin != null) {
	        		sName = ilogin.getUserName();
	        	}
    			ServiceResult r = new ServiceResult(true,"获取用户名成功",sName);
    			r.setStatus("2");
		        r.WriteToPage(this,response); 
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
