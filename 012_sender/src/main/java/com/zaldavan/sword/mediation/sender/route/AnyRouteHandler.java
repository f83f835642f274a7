/*
 * Matches every request when the route name is exactly "*" and no request otherwise. The request
 * itself is never read, and a null route name does not match.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

/**
 * 任意路由匹配器
 * 
 * 
 */
public class AnyRouteHandler implements IRouteHandler {

	@Override
	public boolean isMatchRoute(RouteBaseInfo route, IMediationRequest req) {
		String rule = route.getRouteName();
		if("*".equalsIgnoreCase(rule))
			return true;
		return false;
	}

}
