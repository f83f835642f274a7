/*
 * Checks whether a gw code is unused, and builds a filtered query over org_gw for a grid.
 * validateGwCode takes its persistence service from the caller. getGwMhForGrid assembles SQL and
 * parameters and hands them to Page, which runs them against the request.
 */
package com.zaldavan.sword.common.org.dao;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.entity.OrgGw;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GWDao {
	/**
	 * Returns true when no org_gw row has this code, so the code is free to use.
	 */
	public boolean validateGwCode(IPersistenceService dao,String gwCode) throws Exception {
		String sql="select gw_code from org_gw where gw_code=?";
		OrgGw gw=(OrgGw)dao.findOneBySql(OrgGw.class, sql,gwCode);
		return gw==null;
	}
	 
	/**
	 * 模糊查询岗位-为GRID所使用
	 * @param iReq
	 * @return
	 */
	public JSONObject getGwMhForGrid(ISwordRequest iReq) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> param = new ArrayList<Object>();
		// The SQL ends with a bare "where", and each filter is appended with a leading "or" so the
		// join point can be repaired afterwards.
		StringBuffer sb = new StringBuffer(
				"select gw_name,gw_code from org_gw where");
		String mhParam = iReq.getData("param");
		if (mhParam != null) {
			// Each "_" is rewritten as "|_", with '|' as the escape character, so underscores
			// match literally. For example, param "a_b" becomes the pattern "%a|_b%".
			sb.append(" or gw_code like ? ESCAPE '|' ");
			param.add(new StringBuilder("%").append(mhParam.replace("_", "|_"))
					.append("%").toString());
			sb.append(" or gw_name like ? ESCAPE '|' ");
			param.add(new StringBuilder("%").append(mhParam.replace("_", "|_"))
					.append("%").toString());
		}
		// With no filter added, " 1=1" completes the dangling where. param becomes null, so an
		// empty array is passed to Page.
		if (sb.toString().indexOf("like") == -1) {
			sb.append(" 1=1");
			param = null;
		}
		// Removes the first "or": "where or gw_code like ?" becomes "where gw_code like ?".
		map.put("sql", sb.toString().replace("where or", "where"));
		map.put("param", param);
		JSONObject json = new Page(iReq).getData(map.get("sql").toString(),
				map.get("param") == null ? new Object[0] : ((List<?>) map.get("param")).toArray());
		return  json;
	}
}
