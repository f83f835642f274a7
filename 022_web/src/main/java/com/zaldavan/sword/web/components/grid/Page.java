/*
 * Runs a paged SQL query through the persistence service and returns a JSON object holding the
 * current page's rows under curPageData and the total row count under allDataCount. Paging and
 * sort settings live in instance fields. They are filled either by the request constructor or by
 * the overloads that take explicit values, and every overload ends in the three-argument getData.
 * When a sort field is set, any simple order by clause in the given SQL is removed and replaced by
 * one built from that field and direction.
 */
package com.zaldavan.sword.web.components.grid;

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

/**
 * 分页查询
 *
 */
public class Page {
    /**
     * 每页显示的数据量
     */
    private int pageSize = 10;
    /**
     * 当前页码
     */
    private int curPage = 1;
    /**
     * 排序字段
     */
    private String field;
    /**
     * 排序方式desc降序ASC/asc升序
     */
    private String order;

    public Page() {
    }

    /**
     * curPage and pageSize must be present: a missing one throws NumberFormatException. Without a
     * field no sorting is applied.
     */
    public Page(ISwordRequest iReq) {
        // These assignments overwrite the field defaults of page 1 and size 10, so those defaults
        // hold only for the no-argument constructor.
        this.curPage = Integer.parseInt(iReq.getData("curPage"));
        this.pageSize = Integer.parseInt(iReq.getData("pageSize"));
        this.field = iReq.getData("field");
        this.order = iReq.getData("order");
    }

    /**
     * 底层方法，处理分页查询
     *
     * @param cl
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    public JSONObject getData(Class<? extends IValueObject> cl, String sql, Object[] param) throws Exception {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        // The converted name replaces the field itself, so the converted value stays on this
        // instance and is used again by later calls.
        if (!"".equals(field) && field != null) {
            field = SwordStringUtils.camelToUnderline(field);
            //只允许普通字段名和asc/desc拼入sql
            if (field.matches("[a-zA-Z_0-9.]+")) {
                // Any order value other than asc or desc, in any letter case, gives an empty
                // direction and leaves the database default in force: for example, DESC gives
                // desc, while xyz gives an empty string.
                String direction = "desc".equalsIgnoreCase(order) ? "desc"
                        : ("asc".equalsIgnoreCase(order) ? "asc" : "");
                //如果有排序条件
                //判断该语句中是否包含order by 子句
                Pattern pattern = Pattern.compile("(?i) +order +by +[a-zA-Z_0-9.]+ *(asc|desc)?");
                // Every match is replaced by a single space before the new clause is appended. For
                // example, ' ORDER BY t.name asc' anywhere in the text is removed, so the query
                // never ends up with two order by clauses.
                Matcher matcher = pattern.matcher(sql);
                //删除业务逻辑sql中带有order by字段
                sql = matcher.replaceAll(" ") + " order by " + field + " " + direction;
            }
        }
        List data = null;
        // A null class selects the persistence overload that takes no row type.
        if (cl == null) {
            data = dao.findAllBySqlWithPaging(sql, curPage, pageSize, param);
        } else {
            data = dao.findAllBySqlWithPaging(cl, sql, curPage, pageSize, param);
        }
        // The total is counted by wrapping the final SQL, order by included, as a subquery aliased
        // ct and reusing the same parameters, so the count covers every filtered row and not just
        // the current page.
        Map count = dao.findOneBySql(
                "select COUNT(1) as datacount from (" + sql + ")  ct", param);
        JSONObject json = new JSONObject();
        json.put("allDataCount", count.get("datacount"));
        json.put("curPageData", data);
        return json;
    }

    // ---------------以下是对另外三个方法的适配，三者都通过最终的一个
    // getData（）,先组装sql,在执行查询------------------------

    /**
     * 简单查询分页
     *
     * @param sql
     * @param param
     * @return
     * @throws Exception
     */
    public JSONObject getData(String sql, Object[] param) throws Exception {
        return getData(null, sql, param);
    }

    /**
     * 查询是连同分页一起的，需要传入具体的分页条件
     *
     * @param sql
     * @param param
     * @param curPage  当前页
     * @param pageSize 每页大小
     * @param field    排序字段
     * @param order    排序方式
     * @return
     * @throws Exception
     */
    public JSONObject getData(String sql, Object[] param, int curPage, int pageSize, String field, String order)
            throws Exception {
        // These assignments change the instance's paging and sort state before delegating, so the
        // values remain in effect for later calls on the same Page.
        this.curPage = curPage;
        this.pageSize = pageSize;
        this.field = field;
        this.order = order;
        return getData(null, sql, param);
    }

    public JSONObject getData(Class<? extends IValueObject> cl, String sql, Object[] param, int curPage, int pageSize,
                              String field, String order) throws Exception {
        this.curPage = curPage;
        this.pageSize = pageSize;
        this.field = field;
        this.order = order;
        return getData(cl, sql, param);
    }
}
