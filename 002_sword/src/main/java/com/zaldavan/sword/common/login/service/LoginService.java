/*
 * Maps the root container's "login" path to the login JSP view. An exception while setting the
 * view name is printed, and the response is still returned.
 */
package com.zaldavan.sword.common.login.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

@ServiceContainer("/")
public class LoginService {

  @Service("login")
  public ISwordResponse login(ISwordRequest req) {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    try {
      res.setViewName("/static/core/page/login/login.jsp");
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return res;
  }
}
