/*
 * Manages designated workdays. Each saved parent record carries a comma-separated date string,
 * which is expanded into one pd_wk_assign_day row per date. Those day rows are rebuilt on every
 * save. Deleting removes the parents and their day rows together. Lookups return either all parent
 * records or the day rows that match the given dates, and the private inClause helper builds the
 * placeholders for both the delete and the date lookup.
 */
package com.zaldavan.sword.common.worktime.service;

import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.worktime.entity.PdWkAssign;
import com.zaldavan.sword.common.worktime.entity.PdWkAssignDay;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 指定工作日
 */
@ServiceContainer(value = "/worktime", memo = "工作时间管理")
public class AssignService {

	/************************************************************************************
	 * 指定工作日
	 ***********************************************************************************/
	@Service(value = "saveAssign", memo = "保存指定工作日")
	public ISwordResponse saveAssign(ISwordRequest req, PdWkAssign assign) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		ServiceResult result = new ServiceResult();
		if (assign != null) {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// A missing id marks a new record, which gets a 32-character hex id (a random UUID
			// with its hyphens stripped). An existing id means its old day rows are deleted first,
			// so re-saving leaves no stale or duplicate days.
			if(SwordStringUtils.isEmpty(assign.getId())) {
				assign.setId(UUID.randomUUID().toString().replace("-", ""));
			}else {
				String delSql = "delete from pd_wk_assign_day where assign_id = ?";
				dao.deleteBySql(delSql, new Object[]{assign.getId()});
			}
			dao.saveOrUpdate(assign);
			
			List<PdWkAssignDay> dayList = new ArrayList<>();
			String assignDate = assign.getAssignDate();  //逗号分隔
			// Each comma-separated piece becomes one day row, so "a,b,c" yields three rows. All
			// three share the parent's id, weekend flag and time.
			String dates[] = assignDate.split(",");
			for(String dayDate : dates) {
				PdWkAssignDay day = new PdWkAssignDay();
				day.setId(UUID.randomUUID().toString().replace("-", ""));
				day.setAssignId(assign.getId());
				day.setDayDate(dayDate);
				day.setDayWeekend(assign.getAssignWeekend());
				day.setDayTime(assign.getAssignTime());
				dayList.add(day);
			}
			dao.insertBatch(dayList);
		}
		// The success result is set even when assign is null and nothing was stored.
		result.set(true, "保存成功！");
		res.setModel(result);
		return res;
	}
	
	/**
	 * 获取所有指定工作日
	 */
	@Service(value="getAssign", memo="获取指定工作日")
	public ISwordResponse getAssign(ISwordRequest req, List<String> dateList) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Returns every parent record, sorted by assign_date in ascending order.
		String sql = "select * from pd_wk_assign order by assign_date asc";
		List<PdWkAssign> list = dao.findAllBySql(PdWkAssign.class, sql, new Object[] {});
		res.setModel(list);
		return res;
	}
	
	/**
	 * 删除指定工作日
	 */
	@Service(value="deleteAssign", memo="删除指定工作日")
	public ISwordResponse deleteMenu(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// Only the first "ids" element is read and split on commas, so ["x,y"] deletes ids x and
		// y. With no ids the response carries no model.
		String ids[] = (String[]) req.getDataMap().get("ids");
		if (ids != null && ids.length > 0) {
			ids = ids[0].split(",");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.deleteBatchByPrimaryKey(PdWkAssign.class, ids);
			// Day rows are removed by assign_id, with the same ids bound in order to the generated
			// placeholders.
			String sql_in = inClause("assign_id", ids.length);
			String sql = new StringBuilder("delete from pd_wk_assign_day where 1=1 ").append(sql_in).toString();
			dao.deleteBySql(sql, (Object[]) ids);
			res.setModel(new ServiceResult(true, "操作成功", null));
		}
		return res;
	}
	
	/**
	 * 范围工作日时间
	 */
	@Service(value="getAssignDayByDate", memo="根据指定日期获取指定工作日")
	public ISwordResponse getAssignDayByDate(ISwordRequest req, List<String> dateList) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql_in;
		Object[] params;
		// A null or empty list is passed to SQLUtil.in with no bind values. Otherwise each date
		// becomes one placeholder, bound from the list in order.
		if (dateList == null || dateList.isEmpty()) {
			sql_in = SQLUtil.in("day_date", dateList);
			params = new Object[] {};
		} else {
			sql_in = inClause("day_date", dateList.size());
			params = dateList.toArray();
		}
		String sql = new StringBuilder("select * from pd_wk_assign_day d where 1=1 ").append(sql_in).toString();
		List<PdWkAssignDay> list = dao.findAllBySql(PdWkAssignDay.class, sql, params);
		res.setModel(list);
		return res;
	}

	/**
	 * Builds " and (column in (?,...) or column in (?,...))" with at most 1000 placeholders per IN
	 * group. For count 3 it gives " and (col in (?,?,?))"; for 1001 it gives a group of 1000
	 * followed by " or col in (?)".
	 */
	private static String inClause(String column, int count) {
		StringBuilder sb = new StringBuilder(" and (");
		for (int i = 0; i < count; i++) {
			if (i % 1000 == 0) {
				if (i > 0) {
					sb.append(") or ");
				}
				sb.append(column).append(" in (");
			} else {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.append("))").toString();
	}

}
