/*
 * Runs a paged SQL query and returns a JSON object holding the current page's rows under
 * curPageData and the total row count under allDataCount. Paging and sort settings come from the
 * request, from explicit overload arguments, or from the field defaults. When a sort field is
 * given, it is converted to underscore form and replaces any existing order by clause. The total
 * comes from wrapping the final SQL in a COUNT(1) subquery with the same parameters.
 */
package com.zaldavan.sword.common.login.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.web.request.ISwordRequest;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Page {
  private int pageSize = 10; // 每页记录数
  private int curPage = 1; // 当前页
  private String field; // 排序列
  private String order; // 升/降序

  public Page(){
    
  }
  
  public Page(ISwordRequest iReq){
    // curPage and pageSize must be present and numeric in the request, since Integer.parseInt
    // throws NumberFormatException otherwise.
    this.curPage = Integer.parseInt(iReq.getData("curPage"));
    this.pageSize = Integer.parseInt(iReq.getData("pageSize"));
    this.field = iReq.getData("field");
    this.order =  iReq.getData("order");
  }
  
  @SuppressWarnings("unchecked")
  public JSONObject getData(Class<? extends IValueObject> cl, String sql, Object[] param) throws Exception {
    IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
    if (!"".equals(this.field)&&this.field!=null) {
      this.field = SwordStringUtils.camelToUnderline(this.field);
      // only a plain column name and asc/desc may reach the SQL text
      if (this.field != null && this.field.matches("[a-zA-Z_0-9\\.]+")) {
        String direction = "asc".equalsIgnoreCase(this.order) || "desc".equalsIgnoreCase(this.order) ? this.order : "";
        // Every existing order by clause is replaced with a space before the new one is appended.
        // For example, "select * from t order by login_time desc" with field mapped to user_id and
        // order desc becomes "select * from t  order by user_id desc". An order other than asc or
        // desc leaves the direction blank.
        Pattern pattern = Pattern.compile("(?i) +order +by +[a-zA-Z_0-9\\.]+ *(asc|desc)?");
        Matcher matcher = pattern.matcher(sql);
        sql = matcher.replaceAll(" ") + " order by " + this.field + " " + direction;
      }
    }
    List data = null;
    // With no class the untyped paging call is used; otherwise rows are read as cl.
    if (cl==null) {
      data = dao.findAllBySqlWithPaging(sql, curPage, pageSize, param);
    } else {
      data = dao.findAllBySqlWithPaging(cl, sql, curPage, pageSize, param);
    }
    // The count reuses the rewritten SQL and the same parameters, so it covers the same rows as
    // the page query.
    Map count = dao.findOneBySql("select COUNT(1) as datacount from ("+sql+ ")  ct", param);
    JSONObject json = new JSONObject();
    json.put("allDataCount", count.get("datacount"));
    json.put("curPageData", data);
    return json;
  }
  
  public JSONObject getData(String sql, Object[] param) throws Exception {
    return getData(null, sql, param);
  }

  /**
   * These overloads overwrite the instance's paging and sort fields, so later two-argument getData
   * calls on the same Page reuse them.
   */
  public JSONObject getData(String sql, Object[] param, int curPage, int pageSize, String field, String order) throws Exception {
    this.curPage = curPage;
    this.pageSize = pageSize;
    this.field = field;
    this.order = order;
    return getData(null, sql, param);
  }
  
  public JSONObject getData(Class<? extends IValueObject> cl, String sql, Object[] param, int curPage, int pageSize, String field, String order) throws Exception {
    this.curPage = curPage;
    this.pageSize = pageSize;
    this.field = field;
    this.order = order;
    return getData(cl, sql, param);
  }
  
  
}
