/*
 * Mutable holder that pairs an outgoing request with the route information chosen for it; a sender
 * session reads both back through the getters, and neither setter checks for null.
 */
package com.zaldavan.sword.mediation.sender.session;

import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

public class DefaultMediationEvent implements IMediationEvent {
  
  private IMediationRequest req;
  
  private RouteBaseInfo route;
  
  @Override
  public IMediationRequest getRequest() {
    return req;
  }
  
  @Override
  public RouteBaseInfo getRouteInfo() {
    return route;
  }
  
  @Override
  public void setRequest(IMediationRequest req) {
    this.req = req;
  }
  
  @Override
  public void setRouteInfo(RouteBaseInfo route) {
    this.route = route;
  }
  
}
