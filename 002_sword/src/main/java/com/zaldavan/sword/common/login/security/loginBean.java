/*
 * Bean behind the login page. setPageContext creates an ILoginSession through ClassFactory,
 * passing the LoginSession class name, the static method name Login and the request, and then runs
 * that object's page initialisation. Every getter then reads the remembered user, the password
 * flags and the RSA public key parts from that session object.
 */
package com.zaldavan.sword.common.login.security;

import com.zaldavan.sword.common.login.base.ClassFactory;
import com.zaldavan.sword.common.login.base.ILoginSession;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * 登录页面
 */
public class loginBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Like every getter here, this depends on setPageContext having run first, since loginSession
     * is null until then.
     */
    public String getUser() {
        return this.loginSession.getUser();
    }

    private ILoginSession loginSession;

    public String getsPwd() {
        return this.loginSession.getPwd();
    }

    public Boolean getCheckPwd() {
        return this.loginSession.getRememberPwd();
    }

    public Boolean getAutoLogin() {
        return this.loginSession.getAutoLogin();
    }

    public Boolean getRememberUser() {
        return this.loginSession.getRememberUser();
    }

    public void setPageContext(PageContext pCtxt) throws ClassNotFoundException,
        InstantiationException, IllegalAccessException, IllegalArgumentException,
        InvocationTargetException, NoSuchMethodException, SecurityException {

        HttpServletRequest request = (HttpServletRequest) pCtxt.getRequest();
        this.loginSession = (ILoginSession) ClassFactory.NewByStaticMethodFactory(
        	"com.zaldavan.sword.common.login.security.LoginSession", "Login", request);
        this.loginSession.doPageInit(request, (HttpServletResponse) pCtxt.getResponse());

    }

    public String getPublicKeyExponent() {

        return this.loginSession.getPublicKeyExponent();
    }

    public String getPublicKeyModulus() {
        return loginSession.getPublicKeyModulus();

    }

}
