/*
 * Reads a request's login cookies back into RsaCookie objects and expires them again. InitCurUser
 * looks up each cookie's RSA key by the id at the start of its value, decrypts the rest, and keeps
 * the result under the cookie name; cookies whose key id is unknown are queued for deletion.
 * DelCookie uses both collections, so it must run after InitCurUser on the same instance.
 */
package com.zaldavan.sword.common.login.security;

import com.zaldavan.sword.common.login.entity.LoginKey;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

class RsaCookies {
    // 当前用户的Rsa Cookie
    public RsaCookie rsa = null;

    /**
     * Sorted by cookie name, so the last key is the latest timestamp.
     */
    private SortedMap<String, RsaCookie> map = new TreeMap<String, RsaCookie>();

    /**
     * Stays null until the first cookie is queued.
     */
    private ArrayList<String> delCookie = null;

    private void addDelCookie(String name) {
        if (this.delCookie == null) {
            this.delCookie = new ArrayList<String>();
        }
        this.delCookie.add(name);
    }

    public RsaCookie InitCurUser(Cookie[] cs) {
        if (cs == null) {
            return null;
        }
        for (int i = 0; i < cs.length; i++) {
            // loop through all the cookies
            Cookie ck = cs[i];
            // 判断是否是用户登录记录
            String ckName = ck.getName();
            String cludeID = "";
            // Only names that start with "n_" are login cookies.
            if (ckName.indexOf(RsaCookie.prefixName) == 0) {
                cludeID = ck.getValue();
                // A value shorter than 32 characters cannot hold the key id, so it is skipped.
                if (cludeID.length() < 32) {
                    continue;
                }
                String logID = cludeID.substring(0, 32);
                cludeID = cludeID.substring(32);
                LoginKey log;
                try {
                    log = SwordServiceUtils.callService("/loginok/getKeyById",
                        new Object[] { LoginKey.class, logID });
                    if (log != null) {
                        // The stored key is two parts split on "-"; the first is passed as the
                        // exponent and the second as the modulus.
                        String[] ks = log.getKey().split("-");
                        if (ks != null) {
                            String e = ks[0];
                            String m = ks[1];
                            RSAPrivateKey pk = RSAUtils.getRSAPrivateKey(m, e);
                            e = RSAUtils.decryptString(pk, cludeID);
                            // Five fields in the order WriteCookie joined them; escaping keeps "-"
                            // only between fields.
                            ks = e.split("-");
                            RsaCookie rsac = new RsaCookie();
                            rsac.bAutoLogin = ks[0];
                            rsac.bPwd = ks[1];
                            rsac.bUserCode = ks[2];
                            // 密码和用户名写入时转义了"-"和"%"（见RsaCookie.WriteCookie）
                            rsac.sPwd = ks[3].replace("%2D", "-").replace("%25", "%");
                            rsac.sUserCode = ks[4].replace("%2D", "-").replace("%25", "%");
                            // Keeping the id here lets WriteCookie reuse the same key id as its
                            // prefix.
                            rsac.CookieName = logID;
                            this.map.put(ckName, rsac);
                        }
                    }
                    else {
                        // No stored key for this id means the cookie can never be decrypted, so it
                        // is marked for expiry.
                        this.addDelCookie(ckName);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.map.size() > 0) {
            this.rsa = this.map.get(this.map.lastKey());
        }
        // Null when no cookie could be decoded.
        return this.rsa;
    }

    String[] getUsers() {

        return null;
    }

    public RsaCookie DelCookie(String code, HttpServletResponse response) {
        RsaCookie ret = null;
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            RsaCookie value = map.get(key);
            // Every cookie for this user code is expired; the returned value is the last match in
            // name order.
            if (value.sUserCode.equals(code)) {
                ret = value;
                // Same name, version and path with max age 0 makes the browser drop the stored
                // cookie.
                Cookie c = new Cookie(key, null);
                c.setMaxAge(0);
                c.setVersion(1);
                c.setPath("/");
                response.addCookie(c);
            }
        }
        // Undecodable cookies are expired whatever code was passed.
        if (this.delCookie != null) {
            for (int i = 0; i < this.delCookie.size(); i++) {
                String key = this.delCookie.get(i);
                Cookie c = new Cookie(key, null);
                c.setMaxAge(0);
                c.setVersion(1);
                c.setPath("/");
                response.addCookie(c);
            }
            return ret;
        }
        return ret;
    }

}
