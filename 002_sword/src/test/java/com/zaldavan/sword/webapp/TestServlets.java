/*
 * Login seeds the session with a stub User and View echoes request attributes, so a web test can
 * make logged-in requests and read back what a controller forwarded.
 */
package com.zaldavan.sword.webapp;

import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.util.ServiceResult;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlets the tests add to the web application beside its own. */
class TestServlets {

    /** Puts a logged-in user into the session, as the log-in does. */
    static class Login extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // getSession() creates the session if needed, so a client that keeps the session
            // cookie stays logged in on later requests.
            req.getSession().setAttribute(ILoginInfo.ID_userInfoInSesion, new User());
            resp.getWriter().write("logged in");
        }
    }

    /** The view that WebEchoService names: writes the request attributes the controller set. */
    static class View extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.setContentType("text/plain;charset=UTF-8");
            // Missing attributes print as null, e.g. title "T" set and model absent gives
            // "T|null".
            resp.getWriter().write(req.getAttribute("title") + "|" + req.getAttribute("model"));
        }
    }

    /**
     * Fixed identity u1, Tester, tester with tokens t1 and c1; both checks return null, set
     * ignores its input and get always returns null.
     */
    static class User implements ILoginInfo {
        public ServiceResult CheckPwd(String account, String pwd, HttpServletRequest request, HttpServletResponse response) { return null; }
        public ServiceResult CheckSso(String tokenId, HttpServletRequest request, HttpServletResponse response) { return null; }
        public String getUserID() { return "u1"; }
        public String getUserName() { return "Tester"; }
        public String getUserCode() { return "tester"; }
        public String getTokenId() { return "t1"; }
        public String getCSRFToken() { return "c1"; }
        public void set(String key, Object obj) { }
        public <T> T get(String key, Class<T> T) { return null; }
    }
}
