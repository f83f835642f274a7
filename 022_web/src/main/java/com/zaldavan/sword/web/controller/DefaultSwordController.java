/*
 * Default controller, registered under the name DefaultSwordController. It wraps the servlet
 * request, passes it to the service layer and answers in one of two ways. Ajax requests, and
 * results without a view name, get the service result as JSON. Otherwise the result's attributes
 * and model are copied into request attributes and the request is forwarded to the view.
 */
package com.zaldavan.sword.web.controller;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.web.SwordWebServiceUtil;
import com.zaldavan.sword.web.controller.data.ISwordResponseData;
import com.zaldavan.sword.web.controller.data.SwordResponseData;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.AbsSwordResponse;

import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SwordController(value = "DefaultSwordController")
public class DefaultSwordController extends AbsSwordController {

	private static final SwordLogUtils logger = SwordLogUtils
			.getLogger(DefaultSwordController.class);

	@Override
	public void doAction(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 1.准备Request对象.
		ISwordRequest iReq = new SwordDefaultRequest(request);
		// 2.准备Response对象
		AbsSwordResponse swordRes = SwordWebServiceUtil.callService(iReq);
		logger.debug("调用业务service类");
		// 3.处理Response对象
		@SuppressWarnings("unchecked")
		Map<String, Object> resMap = swordRes.getAttributeMap();
		//获取响应是model对象
		Object model = swordRes.getModel();

		// Ajax is detected only by the exact header value XMLHttpRequest. Such requests get JSON
		// even when the service set a view name.
		if (request.getHeader("x-requested-with") != null
				&& request.getHeader("x-requested-with").equals(
						"XMLHttpRequest")) {
			logger.debug("判断为Ajax请求");
			ISwordResponseData data = SwordResponseData
					.createSwordResponseData(swordRes);
			// 4.将结果作为json字符串传回前台
			data.writeToPage(response);
		} else if (swordRes.getViewName() != null) {
			Set<String> set = resMap.keySet();
			// 将被传递到前台JSP页面的Map集合中的数据放置到request中
			for (String key : set) {
				// An attribute key named model is overwritten by the model that is set right after
				// this loop.
				request.setAttribute(key, resMap.get(key));
			}
			//将model传递给jsp
            request.setAttribute("model", model);
			// 转发请求，传递处理过的数据放置在Attribute中
			RequestDispatcher dispatch = request
					.getRequestDispatcher(swordRes.getViewName());
			dispatch.forward(request, response);
		} else {
			ISwordResponseData data = SwordResponseData
					.createSwordResponseData(swordRes);
			// 4.将结果作为json字符串传回前台
			data.writeToPage(response);
		}
	}

}
