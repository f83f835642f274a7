/*
 * Describes a logged-in user's data: password and single sign-on checks returning a ServiceResult,
 * the user's identifiers and tokens, and get and set by key with the caller's type.
 */
package com.zaldavan.sword.common.login.base;

import com.zaldavan.sword.common.util.ServiceResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILoginInfo {
    /**
     * Session attribute key under which the login controllers find this object; LoginInController
     * uses the literal "user_info" instead of this constant, so both must change together.
     */
    static final String ID_userInfoInSesion = "user_info";
    static final short loginSSO = -2;
    static final short notlogin = -1;
    static final short loginSuccess = 0;
    static final short loginError = 1;
    static final short loginInfo = 2;
    static final short errorLoginName = 3;
    static final short errorPassword = 4;
    static final short errorLoginNum = 5;
    static final short errorCookiePasswordBeoverdue = 6;
    static final short errorCaptcha = 7;
    static final short errorLockedByAdmin = 8;
    static final short maxLoginNum = 5;
    static final short minTimeSpan = 2;

    ServiceResult CheckPwd(String account, String pwd, HttpServletRequest request, HttpServletResponse response);

    ServiceResult CheckSso(String tokenId, HttpServletRequest request, HttpServletResponse response);

    String getUserID();

    String getUserName();

    String getUserCode();

    String getTokenId();

    String getCSRFToken();

    void set(String key, Object obj);

    <T extends Object> T get(String key, Class<T> T);

}
