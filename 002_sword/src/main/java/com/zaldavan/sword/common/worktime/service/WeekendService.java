/*
 * Stores and reads the rest-day setting as a single pd_wk_weekend record. Saving inserts or
 * updates whatever record it is given, and reading exposes only the first row returned.
 */
package com.zaldavan.sword.common.worktime.service;

import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.worktime.entity.PdWkWeekend;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.List;
import java.util.UUID;

/**
 * 休息日service
 */
@ServiceContainer(value = "/worktime", memo = "工作时间管理")
public class WeekendService {

	/**
	 * 保存休息日
	 */
	@Service(value="saveWeekend", memo="保存weekend")
	public ISwordResponse saveWeekend(ISwordRequest req, PdWkWeekend weekend) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		ServiceResult result = new ServiceResult();
		if (weekend != null) {
			// A blank id is replaced by a fresh 32-character hex id, so the record is inserted. A
			// present id lets saveOrUpdate update that record.
			if(SwordStringUtils.isEmpty(weekend.getId())) {
				weekend.setId(UUID.randomUUID().toString().replace("-", ""));
			}
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.saveOrUpdate(weekend);
		}
		// The success result is returned even when weekend is null and nothing was saved.
		result.set(true, "保存休息日成功！");
		res.setModel(result);
		return res;
	}
	
	/**
	 * 获取休息日
	 */
	@Service(value="getWeekend", memo="获取休息日")
	public ISwordResponse getWeekend(ISwordRequest req, List<String> dateList) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// The query reads every row with no filter or ordering.
		String sql = "select * from pd_wk_weekend";
		List<PdWkWeekend> list = dao.findAllBySql(PdWkWeekend.class, sql, new Object[] {});
		// Only the first row becomes the model. With no rows the response carries no model.
		if(list!=null && list.size()>0) {
			res.setModel(list.get(0));
		}
		return res;
	}
	
}
