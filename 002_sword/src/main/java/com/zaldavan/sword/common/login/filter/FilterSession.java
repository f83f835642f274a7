/*
 * Servlet filter that lets a request through only if its session holds a login object under
 * user_info, except for a fixed set of paths that need no login. It normalises the request URI and
 * checks it against the ignore list. An unauthenticated request then gets a JSON code if it is an
 * Ajax call, or a redirect to the login page otherwise. An authenticated request has its user id
 * put into SwordServerContext for the rest of the chain, and the id is removed afterwards.
 */
package com.zaldavan.sword.common.login.filter;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.login.base.ILoginInfo;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查用户是否登陆
 */
public class FilterSession implements Filter {

    private Logger logger = LoggerFactory.getLogger(FilterSession.class);
    @Override
    public void init(FilterConfig fConfig) throws ServletException {

        logger.info("Session过滤器启动");
        // The list is built here, so ignore depends on init having run before the first doFilter.
        ignoreUrl = new ArrayList<String>();
        // 配置登陆页面
        ignoreUrl.add("/login");

        // 配置需要忽略的页面
        ignoreUrl.add("/loginout");
        ignoreUrl.add("/login/captcha");// 验证码
    }

    @Override
    public void destroy() {
        logger.info("Session过滤器销毁");

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        // 去除contextPath
        String url = httpServletRequest.getRequestURI();
        String contextPath = httpServletRequest.getContextPath();
        // Strips everything up to and including the context path, then everything up to and
        // including the first /sword. For example, with context /app, the URI /app/sword/login
        // becomes /login, which then matches the ignore list exactly.
        int index = url.indexOf(contextPath);
        if (index != -1) {
            url = url.substring(index + contextPath.length());
        }
        String sword = "/sword";
        index = url.indexOf(sword);
        if (index != -1) {
            url = url.substring(index + sword.length());
        }

        // 过滤
        if (ignore(url)) {
            chain.doFilter(request, response);
            return;
        }

        httpServletRequest.getSession();
        ILoginInfo loginInfo = (ILoginInfo) ((HttpServletRequest) request).getSession()
            .getAttribute("user_info");
        // 需要登陆，区分是否是ajax请求
        if (loginInfo == null) {
            // Unauthenticated Ajax calls get the body {"code":"401"} with the default HTTP status,
            // rather than a redirect.
            if (isAjax(httpServletRequest)) {
                PrintWriter writer = httpServletResponse.getWriter();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "401");
                writer.write(jsonObject.toJSONString());
                return;
            } else {
                // 重定向到登录页面
                httpServletResponse
                    .sendRedirect(new StringBuilder(contextPath).append("/sword/login").toString());
                return;
            }
        }

        // 把userID放到线程Context中
        SwordServerContext.setUserID(loginInfo.getUserID());
        // Code further down the chain can read the user id from SwordServerContext until the chain
        // returns.
        chain.doFilter(request, response);
        // 移除userID
        SwordServerContext.removeUserID();
    }

    private List<String> ignoreUrl;

    /**
     * 判断是否有无需登录的资源
     * 
     * @param url
     * @return
     */
    private boolean ignore(String url) {
        boolean ignore = false;
        for (String u : ignoreUrl) {
            // Matches only whole paths, so /login/other is not ignored.
            if (url.equals(u)) {
                ignore = true;
                break;
            }
        }
        return ignore;
    }

    /**
     * 判断是否是Ajax请求
     * 
     * @param httpServletRequest
     * @return
     */
    private boolean isAjax(HttpServletRequest httpServletRequest) {
        String requestType = httpServletRequest.getHeader("X-Requested-With");
        // Any value of the X-Requested-With header counts, not only a particular one.
        return requestType != null;
    }

}
