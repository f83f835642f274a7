package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

/**
 * 服务路由模糊匹配器
 * 
 * 
 */
public interface IRouteHandler {

	/**
	 * 判断指定的请求是否匹配路由配置。
	 * 此接口在路由配置信息为模糊查询语句中使用
	 * @param route
	 * @param req
	 * @return
	 */
	public boolean isMatchRoute(RouteBaseInfo route,IMediationRequest req);
	
}
