/*
 * Builds a login cookie that holds the auto-login flag, the password and user-code flags, the
 * password and the user code, RSA-encrypted with a given public key, and adds it to the response.
 * The fields are filled by the caller before WriteCookie runs, and RsaCookies reverses the format
 * when reading cookies back.
 */
package com.zaldavan.sword.common.login.security;

import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class RsaCookie {
    public Boolean WriteCookie(HttpServletResponse response, RSAPublicKey key) {
        Boolean ret = true;
        Cookie cc;
        String CookieName;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        // The fixed-width timestamp suffix makes cookie names sort in time order, which RsaCookies
        // relies on to pick the newest.
        CookieName = prefixName + df.format(new Date());
        // 密码和用户名中的"%"、"-"转义为"%25"、"%2D"，使分隔符"-"只出现在字段之间
        String sCookies = this.bAutoLogin + "-" + this.bPwd + "-" + this.bUserCode + "-"
            + this.sPwd.replace("%", "%25").replace("-", "%2D") + "-"
            + this.sUserCode.replace("%", "%25").replace("-", "%2D");
        // The field CookieName, not the local name, is prepended; readers split off its first 32
        // characters as the key id, so it must hold that id.
        sCookies = this.CookieName + RSAUtils.encryptString(key, sCookies);
        cc = new Cookie(CookieName, sCookies);
        cc.setMaxAge(maxAge);// 保存十天 设置cookie 生存时间 否则默认关闭后就cookie 消失
        cc.setVersion(1);
        cc.setPath("/");
        // Cookies 中增加 HttpOnly 属性。禁止 JavaScript 读取 Cookies 值，Cookies 中的所有值对 JavaScript 不可见。
        // 防范 XSS 攻击，窃取 Cookies 中的信息。
        cc.setHttpOnly(true);
        response.addCookie(cc);
        return ret;
    }

    static final String prefixName = "n_";
    static final String prefixToken = "t_";

    String CookieName = "";
    String sUserCode = "";
    String bUserCode = "";
    /**
     * Flag fields hold the strings "true" or "false", not booleans, because they travel as text
     * inside the cookie.
     */
    String sPwd = "false";
    String bPwd = "false";
    String bAutoLogin = "false";
    // 设置 cookie 生存时间 10天内有效
    static final int maxAge = 864000;
    static final String path = "";

}
