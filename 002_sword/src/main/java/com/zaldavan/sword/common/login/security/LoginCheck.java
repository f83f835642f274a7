/*
 * Implements the login info contract for username and password logins. CheckPwd fetches the user
 * by code through the /loginok/getUserByCode service, asks /loginok/CheckPwd to verify the
 * password, and maps the returned code to a ServiceResult status and message. On success the
 * instance itself is stored in a new session under user_info, which is what the session filter and
 * the session listener read back. The token id and CSRF token are fresh UUIDs for each instance;
 * the SSO check and the key/value accessors do nothing.
 */
package com.zaldavan.sword.common.login.security;

import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.org.entity.OrgUser;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.util.UUIDGenarator;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 验证登录
 */
public class LoginCheck implements ILoginInfo {

    public LoginCheck() {
        this.tokenId = UUIDGenarator.nextUUID();
        this.CSRFToken = UUIDGenarator.nextUUID();
    }

    @Override
    public ServiceResult CheckPwd(String sUser, String sPwd, HttpServletRequest request,
        HttpServletResponse response) {
        // The code is recorded before the lookup, so getUserCode returns what was typed even when
        // the login fails.
        this.code = sUser;
        ServiceResult sr = new ServiceResult();

        OrgUser user = null;
        try {
            user = SwordServiceUtils.callService("/loginok/getUserByCode",
                new Object[] { sUser });
        }
        catch (SwordBaseCheckedException e1) {
        	 e1.printStackTrace();
        }
        if (user != null) {
        	int inum =0;
            this.id = user.getUserUuid();
            // Starts at 4, so if the check service throws, the result is handled as a wrong
            // password with an error count of 0.
            int ires = 4;
            // 高16位为错误次数，低16位为结果代码
            try {
                ires = SwordServiceUtils.callService("/loginok/CheckPwd",
                    new Object[] { user.getUserUuid(),sPwd });
                // Unpacks the packed result: for example, 0x00030004 gives inum 3 failures and
                // ires 4, the wrong-password code.
                inum = ires & 0xffff0000;
                inum = inum >>> 16;
                ires = ires & 0xffff;
            }
            catch (SwordBaseCheckedException e) {
            	 e.printStackTrace();
            }

            switch (ires) {

                case 0:// 登陆成功
                    this.name = user.getUserName();
                    // The pre-login session is invalidated and a new one created before the user
                    // is stored, so attributes from before the login are not carried over.
                    HttpSession oldSession = request.getSession(false);
                    if (oldSession != null) {
                        oldSession.invalidate();
                    }
                    request.getSession().setAttribute("user",user);
                    String url = "/sword/home";
                    sr.set(true, "登录成功", url);
                    HttpSession session = request.getSession();
                    session.setAttribute("user_info", this);
                    session.removeAttribute("rsa__login");// 清除RSA登录密钥对
                    break;
                case 4:// 密码错误，您还可以登录几次
                    // Remaining attempts are 5 minus the failure count, floored at 0; for example,
                    // inum 3 gives 2. At 0 the lockout message is shown instead.
                    int i = (5-inum)<=0?0:5-inum;
                    String s = i > 0
                        ? "用户名或密码错误！\n 您还可以登录" + String.valueOf(i) + "次"
                        : "登录错误超过允许错误次数，\n请于2小时后登录，或者与管理员联系";
                    sr.setStatus(String.valueOf(ires));
                    sr.setMessage(s);
                    break;
                case 5:// 登录错误超过允许错误次数
                    sr.setStatus(String.valueOf(5));
                    sr.setMessage("登录错误超过允许错误次数，\n请于2小时后登录，或者与管理员联系");
                    break;
                case 3:// 用户名密码错误
                    sr.setStatus(String.valueOf(ires));
                    sr.setMessage("用户名或密码错误！");
                    break;
                case 6:// 密码或身份有误
                    sr.setStatus(String.valueOf(ires));
                    sr.setMessage("密码或身份有误，请重新输入");
                    break;
                case 8:// 账号被管理员锁定
                    sr.setStatus(String.valueOf(ires));
                    sr.setMessage("管理员锁定密码，请与管理员联系");
                    break;
                default:
                    sr.setStatus(String.valueOf(ires));
                    sr.setMessage("登录错误！！");
                    break;
            }
        }
        else {
        	// A user code with no matching user, or a failed lookup, gets the same status 3
        	// message as a wrong password.
        	sr.setStatus(String.valueOf(3));
            sr.setMessage("用户名或密码错误！");
        }
        return sr;

    }
    @Override
    public ServiceResult CheckSso(String token, HttpServletRequest request,
        HttpServletResponse response) {
        // Returns an empty result without performing any check.
        return new ServiceResult();
    }
    String id = "";

    @Override
    public String getUserID() {

        return this.id;
    }

    String name = "";

    @Override
    public String getUserName() {

        return this.name;
    }

    String code = "";

    @Override
    public String getUserCode() {

        return this.code;
    }

    String tokenId = "";

    @Override
    public String getTokenId() {
        return tokenId;
    }

    @Override
    public void set(String key, Object o) {
        // Values are discarded, and get always returns null.
        return;

    }

    @Override
    public <T> T get(String key, Class<T> c) {
        return null;
    }

    String CSRFToken = null;

    @Override
    public String getCSRFToken() {

        return CSRFToken;
    }

}
