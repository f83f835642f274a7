/*
 * Serves the captcha action. It gets the login session through ClassFactory, naming the class
 * LoginSession and its static method Login with the request as argument, and has that object write
 * the captcha image.
 */
package com.zaldavan.sword.common.login.controller;

import com.zaldavan.sword.common.login.base.ClassFactory;
import com.zaldavan.sword.common.login.base.ILoginSession;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 验证码Controller(/sword/login/captcha)
 *
 */
@SwordController(value="captcha")
public class LoginCaptchaController extends AbsSwordController {

	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// LoginSession.Login returns the instance stored in the HTTP session, so the code
		// generated here is the same one doCheckPwd later checks.
		ILoginSession iLogin = (ILoginSession) ClassFactory.NewByStaticMethodFactory("com.zaldavan.sword.common.login.security.LoginSession","Login",request);
		iLogin.doCaptcha(request, response);
	}

}
