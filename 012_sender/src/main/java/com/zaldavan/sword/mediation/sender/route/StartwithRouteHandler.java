/*
 * Fuzzy route handler that treats the route's name as a prefix of the requested service name.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

/**
 * 执行服务名前半匹配的请求。输出路由规则为服务名为输入内容开头的服务。
 * 
 */
public class StartwithRouteHandler implements IRouteHandler {

    /**
     * 判断是否为匹配路由，若响应结果为【true】则配置匹配该请求；若响应结果为【false】则配置不匹配该请求。
     */
    public boolean isMatchRoute(RouteBaseInfo route, IMediationRequest req) {
        String rule = route.getRouteName();
        // E.g. rule 'order' matches 'orderQuery' and 'order' itself; an empty rule matches every
        // service.
        if (req.getServiceName().startsWith(rule)) {
            return true;
        }
        return false;
    }

}
