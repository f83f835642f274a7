/*
 * Rejects requests to configured paths that lack an allowed Referer header or a matching CSRF
 * token, writing a JSON body with code "400" and not calling the chain. The path is cut down as in
 * FilterAuth, then prefix-matched against resources from "/auth/res/getResCSRF". Each matching
 * resource can require a referer check, a token check, or both. The token sent by the client is
 * compared with the "CSRFToken" session attribute.
 */
package com.zaldavan.sword.common.auth.filter;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.auth.entity.AuthResource;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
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
 * @Description : CSRF过滤器，用于判断当前请求是否符合验证规则
 */
@SuppressWarnings("unchecked")
public class FilterCSRF implements Filter{

	private Logger logger = LoggerFactory.getLogger(FilterAuth.class) ;

	/**
	 * 是合理的请求头部referer路径
	 */
	private List<String> refererUrlList ;
	
	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		// Entries are treated as origins: a referer passes when it equals one or continues it with
		// "/" or ":".
		this.refererUrlList = new ArrayList<>();
		this.refererUrlList.add("http://localhost");
		this.refererUrlList.add("http://127.0.0.1");
	}
	

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		// 获取当前请求对应的http请求和http响应对象
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		
		// 获取到当前的请求路径
		String url = httpServletRequest.getContextPath() + httpServletRequest.getServletPath()
				+ (httpServletRequest.getPathInfo() == null ? "" : httpServletRequest.getPathInfo()) ;
		String contextPath = httpServletRequest.getContextPath() ;
		
		int index = url.indexOf(contextPath) ;
		if(index != -1){
			url = url.substring(index + contextPath.length()) ;
		}

		String sword = "/sword";

		index = url.indexOf(sword) ;
		if(index != -1){
			url = url.substring(index + sword.length()) ;
		}

		try {
			// 获取资源配置
			SwordDefaultRequest req = new SwordDefaultRequest(httpServletRequest);
			SwordDefaultResponse resCsrfResponse = (SwordDefaultResponse) SwordServiceUtils.callService("/auth/res/getResCSRF", new Object[] {req}) ;
			List<AuthResource> resCsrfList = (List<AuthResource>) resCsrfResponse.getModel();
			// With no CSRF resources configured, every request goes on to the chain.
			if (resCsrfList != null && resCsrfList.size() > 0) {
				boolean isNeedReferer =  false ;
				boolean isNeedToken =  false ;
				boolean isReferer =  false ;
				boolean isToken = false ;
				// Requirements add up across all matching resources; the loop stops early once
				// both are needed, since nothing more can change.
				for (AuthResource resCsrf : resCsrfList) {
					boolean matcher = false ;
					if(url.startsWith(resCsrf.getResUrl())){
						matcher = true ;
					}
					if(!matcher){
						continue;
					}
					// A null flag, or any value other than 1, means that check is not required by
					// this resource.
					if(resCsrf.getIsReferer() != null && resCsrf.getIsReferer().intValue() == 1){
						isNeedReferer = true ;
					}
					if(resCsrf.getIsToken() != null && resCsrf.getIsToken().intValue() == 1){
						isNeedToken = true ;
					}
					if(isNeedReferer && isNeedToken){
						break;
					}
					
				}
				
				if(isNeedReferer){
					String referer = httpServletRequest.getHeader("referer");
					if(!SwordStringUtils.isEmpty(referer)){
						for(String refererUrl : this.refererUrlList){
							if(referer.equals(refererUrl) || referer.startsWith(refererUrl + "/") || referer.startsWith(refererUrl + ":")){
								isReferer = true ;
								break;
							}
						}
					}
				}
				
				if(isNeedToken){
					String tokenClient = httpServletRequest.getHeader("CSRFToken") ;
					// The header takes precedence; the request parameter is read only when the
					// header is empty.
					tokenClient = SwordStringUtils.isEmpty(tokenClient) ? httpServletRequest.getParameter("CSRFToken") : tokenClient ;
					if(!SwordStringUtils.isEmpty(tokenClient)){
						// getSession() creates a session when none exists; a new session has no
						// token, so the equals test fails.
						String tokenServer = (String) httpServletRequest.getSession().getAttribute("CSRFToken") ;
						if(tokenClient.equals(tokenServer)){
							isToken = true ;
						}
					}
				}
				
				// Each check counts only when some matching resource required it; one failed
				// required check is enough to reject.
				if( (isNeedReferer && !isReferer) || (isNeedToken && !isToken) ){
					PrintWriter writer = httpServletResponse.getWriter();
					JSONObject jsonObject = new JSONObject() ;
					jsonObject.put("code", "400") ;
					writer.write(jsonObject.toJSONString());
					return;
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put("code", "400") ;
			httpServletResponse.getWriter().write(jsonObject.toJSONString());
			return;
		}
		
		
		chain.doFilter(request, response);
		
	}
	

	
	/**
	 * 判断是否是异步请求
	 */
	private boolean isAjax(HttpServletRequest httpServletRequest){
		// Returns true whenever the header is present, whatever its value.
		String requestType = httpServletRequest.getHeader("X-Requested-With"); 
		boolean isRequest = false ;
		if(requestType != null){
			isRequest = true ;
		}
		return isRequest ;
		
	}

}
