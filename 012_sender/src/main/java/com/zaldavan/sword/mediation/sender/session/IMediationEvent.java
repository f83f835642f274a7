/*
 * Contract for one send: a request plus its route, both of which must be set before a session is
 * asked to send it.
 */
package com.zaldavan.sword.mediation.sender.session;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

public interface IMediationEvent {
	
	IMediationRequest getRequest();
	
	RouteBaseInfo getRouteInfo();
	
	void setRequest(IMediationRequest req);
	
	void setRouteInfo(RouteBaseInfo route);
}
