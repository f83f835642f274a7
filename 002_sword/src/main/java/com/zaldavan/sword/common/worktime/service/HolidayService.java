/*
 * Manages holidays. Each saved holiday record holds a comma-separated date string, which is
 * expanded into one pd_wk_holiday_day row per date, and those rows are rebuilt on every save.
 * Deleting removes the chosen holidays and all of their day rows. Lookups return a year's holiday
 * records or the day rows matching a list of dates. The private inClause helper supplies the
 * placeholder list for both the bulk delete and the date lookup.
 */
package com.zaldavan.sword.common.worktime.service;

import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.worktime.entity.PdWkHoliday;
import com.zaldavan.sword.common.worktime.entity.PdWkHolidayDay;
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
 * 节假日管理
 */
@ServiceContainer(value = "/worktime", memo = "工作时间管理")
public class HolidayService {
	
	/************************************************************************************
	 * 节假日（保存）
	 ***********************************************************************************/
	@Service(value="saveHoliday", memo="保存节假日")
	public ISwordResponse saveHoliday(ISwordRequest req, PdWkHoliday holiday) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		ServiceResult result = new ServiceResult();
		if (holiday != null) {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// A blank id means a new holiday and gets a 32-character hex id from a hyphen-free
			// UUID. For an existing id the old day rows are deleted before saving, so the new date
			// list fully replaces the previous one.
			if(SwordStringUtils.isEmpty(holiday.getId())) {
				holiday.setId(UUID.randomUUID().toString().replace("-", ""));
			}else {
				String delSql = "delete from pd_wk_holiday_day where holiday_id = ?";
				dao.deleteBySql(delSql, new Object[]{holiday.getId()});
			}
			dao.saveOrUpdate(holiday);
			
			List<PdWkHolidayDay> dayList = new ArrayList<>();
			String holidayDate = holiday.getHolidayDate();  //逗号分隔
			// One day row is created per comma-separated piece, so "p,q" produces two rows, each
			// pointing back to the holiday's id.
			String dates[] = holidayDate.split(",");
			for(String dayDate : dates) {
				PdWkHolidayDay day = new PdWkHolidayDay();
				day.setId(UUID.randomUUID().toString().replace("-", ""));
				day.setHolidayId(holiday.getId());
				day.setDayDate(dayDate);
				dayList.add(day);
			}
			dao.insertBatch(dayList);
		}
		// The success message is returned even when holiday is null and nothing was written.
		result.set(true, "保存成功！");
		res.setModel(result);
		return res;
	}
	
	/**
	 * 删除节假日
	 */
	@Service(value = "deleteHoliday", memo = "删除节假日")
	public ISwordResponse deleteMenu(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// Only the first "ids" element is used, split on commas, so ["x,y,z"] removes three
		// holidays. Without ids the response has no model.
		String ids[] = (String[]) req.getDataMap().get("ids");
		if (ids != null && ids.length > 0) {
			ids = ids[0].split(",");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.deleteBatchByPrimaryKey(PdWkHoliday.class, ids);
			// Child day rows are deleted with holiday_id matched against the same ids, bound in
			// order.
			String sql_in = inClause("holiday_id", ids.length);
			String sql = new StringBuilder("delete from pd_wk_holiday_day where 1=1 ").append(sql_in).toString();
			dao.deleteBySql(sql, (Object[]) ids);
			res.setModel(new ServiceResult(true, "操作成功", null));
		}
		return res;
	}
	
	/**
	 * 根据年份获取节假日
	 */
	@Service(value="getHolidayByYear", memo="根据年份获取节假日")
	public ISwordResponse getHolidayByYear(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String year = req.getData("year");
		// Holidays are filtered by holiday_year equal to the "year" request value. When that value
		// is empty, no query runs and the model stays unset.
		if(!SwordStringUtils.isEmpty(year)) {
			String sql = "select * from pd_wk_holiday where holiday_year = ?";
			List<PdWkHoliday> list = dao.findAllBySql(PdWkHoliday.class, sql, new Object[]{year});
			res.setModel(list);
		}
		return res;
	}
	
	/**
	 * 范围节假日时间
	 */
	@Service(value="getHolidayDayByDate", memo="根据指定日期获取节假日")
	public ISwordResponse getHolidayDayByDate(ISwordRequest req, List<String> dateList) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql_in;
		Object[] params;
		// A null or empty list goes to SQLUtil.in with an empty parameter array. Otherwise one
		// placeholder is generated per date and the dates are bound in list order.
		if (dateList == null || dateList.isEmpty()) {
			sql_in = SQLUtil.in("day_date", dateList);
			params = new Object[] {};
		} else {
			sql_in = inClause("day_date", dateList.size());
			params = dateList.toArray();
		}
		String sql = new StringBuilder("select * from pd_wk_holiday_day d where 1=1 ").append(sql_in).toString();
		List<PdWkHolidayDay> list = dao.findAllBySql(PdWkHolidayDay.class, sql, params);
		res.setModel(list);
		return res;
	}

	/**
	 * Produces " and (column in (...) or column in (...))", starting a new IN group every 1000
	 * placeholders. Two dates give " and (day_date in (?,?))"; 2500 give groups of 1000, 1000 and
	 * 500.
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
