package com.zaldavan.sword.web;

import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordCtrlScanner;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SwordServlet是核心控制器，它的主要作用是接收客户端的请求，<br/>
 * 并根据请求头或请求参数中指定的控制器名称，把请求交给对应的控制器处理。</p>
 * 
 */
@MultipartConfig
@WebServlet(name = "SwordServlet", urlPatterns = { "/sword/*" }, loadOnStartup = 1)
public class SwordServlet extends HttpServlet {

    /**
     * servlet版本
     */
    private static final long serialVersionUID = 1L;
    /**
     * 日志
     */
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordServlet.class);
    /**
     * 
     * 标准控制器(按照规定的Controller结构开发)的名称
     * 
     */
    private static String DEFAULT_CONTROLLER_NAME = "DefaultSwordController";
    /**
     * 用于request中获取用户指定的控制器key
     */
    private static String CONTROLLER_KEY = "SwordControllerName";

    public void init(ServletConfig config) throws ServletException {

        super.init(config);
    }

    public void destroy() {

    };

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // 设置编码
        request.setCharacterEncoding("UTF-8");

        // 设置相应
        response.setContentType("text/html;charset=UTF-8");
        // 获取当前用户的用户id
        boolean flag = SwordServerContext.getUserID() != null;
        // An id already bound on this thread is kept; only an unbound thread takes the session
        // value, which may be null.
        if (!flag) {
            // getSession() creates a session when none exists, so every request handled here ends
            // up with one.
            Object userId = request.getSession().getAttribute(ISwordSessionUser.USER_ID_IN_SESSION);
            SwordServerContext.setUserID((String) userId);
        }
        // 设置Server APP的上下文路径
        boolean isServerContextPathHasInited = SwordServerContext.getHttpServerPort() == 0;
        // Despite its name, the flag is true while the port is still unset (0), so this block runs
        // until a request records a port; a URL without an explicit port gives -1 from
        // URL.getPort(), which also stops later runs.
        if (isServerContextPathHasInited) {
            // 获取APP的上下文路径
            SwordServerContext.setHttpServerContextPath(request.getContextPath());
            String urlStr = new String(request.getRequestURL());
            URL url = new URL(urlStr);
            SwordServerContext.setHttpServerPort(url.getPort());
        }

        // 获取控制器名称
        String controllerName = request.getHeader(CONTROLLER_KEY);
        if (controllerName == null) {
            controllerName = request.getParameter(CONTROLLER_KEY);
        }

        if (controllerName == null) {
            controllerName = DEFAULT_CONTROLLER_NAME;
        }

        logger.debug(request.getRequestURI());
        logger.debug("web请求类型：{}", request.getHeader("x-requested-with"));

        AbsSwordController controller = SwordCtrlScanner.getSwordController(controllerName);

        logger.debug("控制器为:{}", controller);
        // Every Throwable is printed; an IOException is rethrown, wrapped in a new
        // IOException. Any other error is rethrown as a ServletException, so it reaches the
        // container.
        try {
            controller.doAction(request, response);
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof IOException) {
                throw new IOException(e);
            }
            throw e instanceof ServletException ? (ServletException) e : new ServletException(e);
        } finally {
            // Servlet 使用的是线程池 这里需要做清理
            if (!flag) {
                SwordServerContext.removeUserID();
            }
        }
    }

}
