/*
 * Serves login history under "/login/log": handlers read or clear the success and failure log
 * tables and put the result on the response model. The read handlers run only when the current
 * user's UUID is non-empty. They page through Page, which takes curPage, pageSize, field and order
 * from the same request and returns the rows with a total count. The delete handlers answer with a
 * ServiceResult. The per-user one clears only that user's success rows, while deleteSuccess and
 * deleteFail clear whole tables without looking at the current user.
 */
package com.zaldavan.sword.common.login.service;

import com.zaldavan.sword.common.login.entity.LoginFailLog;
import com.zaldavan.sword.common.login.entity.LoginSuccessLog;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

@ServiceContainer("/login/log")
public class LoginLogService {
  @SuppressWarnings("unchecked")
  @Service("getByCurrentUser")
  public ISwordResponse getByCurrentUser(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    // With no current user the response is returned with no model set.
    String userid = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
    if (!SwordStringUtils.isEmpty(userid)){
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      String sql = "select * from pd_web_login_success_log where user_id = ? order by login_time desc";
      // Rows are the current user's success records, newest first, unless the request's field
      // parameter makes Page replace the order by clause. With no class given, Page uses its
      // untyped paging call.
      res.setModel(new Page(req).getData(sql, new Object[]{userid}));
    }
    return res;
  }
  
  @Service("deleteByCurrentUser")
  public ISwordResponse deleteByCurrentUser(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    ServiceResult sr = new ServiceResult();
    String userid = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
    // With no current user nothing is deleted, and the ServiceResult is returned without set being
    // called.
    if (!SwordStringUtils.isEmpty(userid)){
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      String sql = "delete from pd_web_login_success_log where user_id = ?";
      dao.deleteBySql(sql, new Object[]{userid});
      sr.set(true, "删除成功！");
    }
    res.setModel(sr);
    return res;
  }
  
  @SuppressWarnings("unchecked")
  @Service("getSuccess")
  public ISwordResponse getSuccess(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    String userid = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
    if (!SwordStringUtils.isEmpty(userid)){
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      String sql = "select * from pd_web_login_success_log order by login_time desc";
      // Lists every user's success records; the current user only gates the call. The raw Class
      // cast makes LoginSuccessLog.class fit the Class<? extends IValueObject> parameter, which is
      // the unchecked conversion the annotation silences.
      res.setModel(new Page(req).getData((Class<? extends IValueObject>) (Class) LoginSuccessLog.class, sql, null));
    }
    return res;
  }
  
  @Service("deleteSuccess")
  public ISwordResponse deleteSuccess(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    ServiceResult sr = new ServiceResult();
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      String sql = "delete from pd_web_login_success_log";
      // The empty parameter array matches the SQL, which has no placeholders.
      dao.deleteBySql(sql, new Object[]{});
      sr.set(true, "删除成功！");
    res.setModel(sr);
    return res;
  }
  
  @SuppressWarnings("unchecked")
  @Service("getFail")
  public ISwordResponse getFail(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    String userid = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
    if (!SwordStringUtils.isEmpty(userid)){
      IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
      // Failure records are ordered by error_date rather than login_time, and like getSuccess they
      // are not filtered by user.
      String sql = "select * from pd_web_login_error_log order by error_date desc";
      res.setModel(new Page(req).getData((Class<? extends IValueObject>) (Class) LoginFailLog.class, sql, null));
    }
    return res;
  }
  
  
  @Service("deleteFail")
  public ISwordResponse deleteFail(ISwordRequest req) throws Exception {
    ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
    ServiceResult sr = new ServiceResult();
    IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
    String sql = "delete from pd_web_login_error_log";
    // Nothing here catches persistence exceptions, so a failed delete propagates out of the
    // handler.
    dao.deleteBySql(sql,  new Object[]{});
    sr.set(true, "删除成功！");
    res.setModel(sr);
    return res;
  }
}
