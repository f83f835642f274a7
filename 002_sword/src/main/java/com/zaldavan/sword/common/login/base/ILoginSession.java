package com.zaldavan.sword.common.login.base;

import com.zaldavan.sword.common.util.ServiceResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILoginSession {
    /**
     * Session attribute key for the login session object.
     */
    static final String id_loginInSessoion = "rsa__login";


    /**
     * Records an attempt for the request; isBeyondScope reports whether the attempt limit has been
     * passed.
     */
    void Count(HttpServletRequest request);

    Boolean isBeyondScope();

    /**
     * @return user
     */
    public String getUser();

    /**
     * @param user 要设置的 user
     */
    public void setUser(String user);

    /**
     * @return pwd
     */
    public String getPwd();

    /**
     * @param pwd 要设置的 pwd
     */
    public void setPwd(String pwd);

    /**
     * @return rememberPwd
     */
    public Boolean getRememberPwd();

    /**
     * @param rememberPwd 要设置的 rememberPwd
     */
    public void setRememberPwd(Boolean rememberPwd);

    /**
     * @return autoLogin
     */
    public Boolean getAutoLogin();

    /**
     * @param autoLogin 要设置的 autoLogin
     */
    public void setAutoLogin(Boolean autoLogin);

    /**
     * @return rememberUser
     */
    public Boolean getRememberUser();

    /**
     * @param rememberUser 要设置的 rememberUser
     */
    public void setRememberUser(Boolean rememberUser);

    /**
     * @param maxLoginNum 要设置的 maxLoginNum
     */
    public void setMaxLoginNum(int maxLoginNum);
    /************安全框架中的属性****************/

    /**
     * @return publicKeyExponent
     */
    public String getPublicKeyExponent();

    /**
     * @return publicKeyModulus
     */
    public String getPublicKeyModulus();

    /**
     * @return _Captcha
     */
    public String getCaptcha();

    /**
     * @param captcha 要设置的 captcha
     */
    public void setCaptcha(String captcha);

    /**
     * Checks the user, pwd and captcha set on this object; the controller sets all three before
     * calling it.
     */
    ServiceResult doCheckPwd(HttpServletRequest request, HttpServletResponse response);

    void doCaptcha(HttpServletRequest request, HttpServletResponse response);

    ;

    void doPageInit(HttpServletRequest request, HttpServletResponse response);
}
