/*
 * Treats the route name as a regular expression that must match the whole service name. For
 * example, "order.*" matches "orderQuery" but not "queryOrder". The pattern is compiled again on
 * each call.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

import java.util.regex.Pattern;

/**
 * 表达式路由匹配器
 * 
 * 
 */
public class RegexRouteHandler implements IRouteHandler {

	@Override
	public boolean isMatchRoute(RouteBaseInfo route, IMediationRequest req) {
		String rule = route.getRouteName();
		if (Pattern.matches(rule, req.getServiceName()))
			return true;
		return false;
	}

}
