/*
 * Checks, for every request through the servlet chain, whether the current user may reach the
 * requested path, and writes a JSON body with code "403" instead of calling the chain when not.
 * The current user comes from SwordOrgUtils first. A null user, or one whose user code equals
 * "swordadmin" in any case, goes through unchecked. The path is then cut down to what follows the
 * context path and "/sword", and compared against the fixed exception list. Otherwise it is
 * matched by prefix against enabled resources from "/auth/res/getResEnable" and checked against
 * the user's resources from "/auth/set/getResByUser".
 */
package com.zaldavan.sword.common.auth.filter;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.auth.entity.AuthResource;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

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
 * @Description : 权限功能过滤器，用于判断当前用户对于该功能是否有权限
 */
@SuppressWarnings("unchecked")
public class FilterAuth implements Filter{

	private Logger logger = LoggerFactory.getLogger(FilterAuth.class) ;

	/**
	 * Exact paths that skip the permission check, compared after the context path and "/sword"
	 * have been cut off.
	 */
	private List<String> ignoreUrl ;
	
	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		logger.info("权限过滤器启动");
		// Built only here, so init must run before doFilter, or ignore() fails on a null list.
		this.ignoreUrl = new ArrayList<>();
		this.ignoreUrl.add("/home");
		this.ignoreUrl.add("/login");
		this.ignoreUrl.add("/loginout");
		this.ignoreUrl.add("/login/captcha");
	}
	

	@Override
	public void destroy() {
		logger.info("权限过滤器销毁");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		// 获取当前请求对应的http请求和http响应对象
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		
		OrgUserVo userInfo = null;
		// Runs before the path is read, so a null user or the admin code bypasses both the
		// exception list and the resource check.
		try {
			userInfo = SwordOrgUtils.getUserAPI().getCurrentUser();
			if(userInfo == null || "swordadmin".equalsIgnoreCase(userInfo.getUserCode())){
				chain.doFilter(request, response);
				return;
			}
		} catch (SwordBaseCheckedException e) {
			e.printStackTrace();
			PrintWriter writer = httpServletResponse.getWriter();
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put("code", "403") ;
			writer.write(jsonObject.toJSONString());
			return;
		}
		
		// 获取到当前的请求路径
		String url = httpServletRequest.getContextPath() + httpServletRequest.getServletPath()
				+ (httpServletRequest.getPathInfo() == null ? "" : httpServletRequest.getPathInfo()) ;
		
		String contextPath = httpServletRequest.getContextPath() ;
		
		// Example: context "/app" and servlet path "/sword/auth/list" give "/app/sword/auth/list",
		// then "/sword/auth/list", then "/auth/list". An empty context path gives index 0 and
		// leaves the url unchanged.
		int index = url.indexOf(contextPath) ;
		// 判断路径中是否包含上下文目录，如果包含从上下文路径后面截取路径
		if(index != -1){
			url = url.substring(index + contextPath.length()) ;
		}
		
		String sword = "/sword";
		
		// 判断路径中是否包含/sword，如果包含从其后面截取路径
		index = url.indexOf(sword) ;
		if(index != -1){
			url = url.substring(index + sword.length()) ;
		}
		
		// 判断是否是例外路径
		if( ignore(url) ){
			chain.doFilter(request, response);
			return;
		}
		
		try {
			// 获取资源配置
			SwordDefaultRequest req = new SwordDefaultRequest();
			// A null or empty resource list skips the whole block, so the request reaches the
			// chain.
			SwordDefaultResponse resEnableRes = (SwordDefaultResponse) SwordServiceUtils.callService("/auth/res/getResEnable", new Object[] {req}) ;
			List<AuthResource> resEnableList = (List<AuthResource>) resEnableRes.getModel();
			if (resEnableList != null && resEnableList.size() > 0) {
				boolean isIntercept =  true ;
				List<AuthResource> matchList = new ArrayList<>();
				for (AuthResource res : resEnableList) {
					// Prefix test: a resource url "/auth" matches "/auth/list" as well as
					// "/authx".
					if(url.startsWith(res.getResUrl())){
						matchList.add(res);
						
					}
				}
				// A path that matches no enabled resource is left unrestricted by the else branch
				// below.
				if(matchList.size() > 0){
					// userInfo cannot be null here, because a null user returned earlier.
					String userUuid = userInfo.getUserUuid() ;
					req = new SwordDefaultRequest(httpServletRequest);
					req.addData("userUuid", userUuid);
					SwordDefaultResponse resByUserresponse = (SwordDefaultResponse) SwordServiceUtils.callService("/auth/set/getResByUser", new Object[] {req}) ;
					List<AuthResource> resByUserList = (List<AuthResource>) resByUserresponse.getModel();
					// Any one resource id shared by the matched list and the user's list clears
					// the interception.
					for(AuthResource res : matchList){
						for(AuthResource resUser : resByUserList){
							if(resUser.getResId().equals(res.getResId())){
								isIntercept =  false ;
								break ;
							}
						}
					}
					
				}else{
					isIntercept = false ;
				}
				
				if(isIntercept){
					PrintWriter writer = httpServletResponse.getWriter();
					JSONObject jsonObject = new JSONObject() ;
					jsonObject.put("code", "403") ;
					writer.write(jsonObject.toJSONString());
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PrintWriter writer = httpServletResponse.getWriter();
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put("code", "403") ;
			writer.write(jsonObject.toJSONString());
			return;
		}
		
		
		chain.doFilter(request, response);
		
	}
	
	/**
	 * 判断是否是例外
	 */
	private boolean ignore(String url){
		boolean haveUrl = false ;
		for(String u : ignoreUrl){
			if(url.equals(u)){
				haveUrl = true ;
				break;
			}
		}
		return haveUrl ;
	}
	
	/**
	 * 判断是否是异步请求
	 */
	private boolean isAjax(HttpServletRequest httpServletRequest){
		// Any value of the header, even an empty one, counts as an asynchronous request.
		String requestType = httpServletRequest.getHeader("X-Requested-With"); 
		boolean isRequest = false ;
		if(requestType != null){
			isRequest = true ;
		}
		return isRequest ;
		
	}

}
