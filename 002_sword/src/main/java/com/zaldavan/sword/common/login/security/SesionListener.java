/*
 * Closes out a login when its session ends. endSession reads the user_info login object and finds
 * the LoginSuccessLog whose id is the token id. It then stamps that entry's logout time as
 * yyyy-MM-dd HH:mm:ss and updates it.
 */
package com.zaldavan.sword.common.login.security;

import com.zaldavan.sword.common.login.base.DataService;
import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.common.login.entity.LoginSuccessLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * session事件
 */
public class SesionListener implements HttpSessionListener {

    @Override
    public void sessionCreated(HttpSessionEvent arg0) {

    }

    public static void endSession(HttpSession session){
        ILoginInfo l = (ILoginInfo) session.getAttribute("user_info");
        if (l != null) {
            try {
                String sId = l.getTokenId();
                // Any failure from here on, including a missing log entry, is printed and
                // swallowed so that session teardown continues.
                LoginSuccessLog entity = DataService.GetKeybyId(LoginSuccessLog.class, sId);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
                entity.setLogoutTime(df.format(new Date()));
                entity.Update();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Runs whether or not the update succeeded, so once endSession has found a login
                // object, that object never stays in the session.
                session.removeAttribute("user_info");
            }
        }
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent arg0) {
        HttpSession thisSession = arg0.getSession();
        endSession(thisSession);
    }

}
