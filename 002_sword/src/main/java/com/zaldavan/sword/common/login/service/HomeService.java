/*
 * Maps two paths under the root container to JSP views. Each handler builds a response from the
 * request and sets only its view name, so "home" renders the home page and "formContainer" renders
 * the form container page.
 */
package com.zaldavan.sword.common.login.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

@ServiceContainer("/")
public class HomeService {

  @Service("home")
  public ISwordResponse home(ISwordRequest req) {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    res.setViewName("/static/core/page/home/home.jsp");
    return res;
  }
  @Service("formContainer")
  public ISwordResponse formContainer(ISwordRequest req) {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    res.setViewName("/static/core/page/home/formContainer.jsp");
    return res;
  }
  
}
