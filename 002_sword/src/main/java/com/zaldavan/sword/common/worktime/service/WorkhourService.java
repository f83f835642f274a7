/*
 * Maintains the list of working-hour periods in pd_wk_workhour. Records can be saved one at a
 * time, listed by start time, or deleted in bulk by id. Unlike designated workdays and holidays,
 * no child day rows are involved, so each operation touches only this one table.
 */
package com.zaldavan.sword.common.worktime.service;

import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.common.worktime.entity.PdWkWorkhour;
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
 * 工作时间
 */
@ServiceContainer(value = "/worktime", memo = "工作时间管理")
public class WorkhourService {

	/**
	 * 保存工作时间
	 */
	@Service(value="saveWorkhour", memo="保存工作时间")
	public ISwordResponse saveWorktime(ISwordRequest req, PdWkWorkhour workhour) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		ServiceResult result = new ServiceResult();
		if (workhour != null) {
			// A blank id gets a new 32-character hex id from a UUID without hyphens, which makes
			// the save an insert. An existing id leads to an update.
			if(SwordStringUtils.isEmpty(workhour.getId())) {
				workhour.setId(UUID.randomUUID().toString().replace("-", ""));
			}
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.saveOrUpdate(workhour);
		}
		// The success result is set whether or not workhour was null.
		result.set(true, "保存工作时间成功！");
		res.setModel(result);
		return res;
	}
	
	/**
	 * 获取工作时间
	 */
	@Service(value="getWorkhour", memo="获取工作时间")
	public ISwordResponse getWorkhour(ISwordRequest req) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Returns all periods sorted by begin_time in ascending order.
		String sql = "select * from pd_wk_workhour order by begin_time asc";
		List<PdWkWorkhour> list = dao.findAllBySql(PdWkWorkhour.class, sql, new Object[] {});
		res.setModel(list);
		return res;
	}
	
	/**
	 * 删除工作时间
	 */
	@Service(value="deleteWorkhour", memo="删除工作时间")
	public ISwordResponse deleteMenu(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// Only the first "ids" entry is read and split on commas, so ["a,b"] deletes the two
		// records a and b by primary key.
		String ids[] = (String[]) req.getDataMap().get("ids");
		if (ids != null && ids.length > 0) {
			ids = ids[0].split(",");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			dao.deleteBatchByPrimaryKey(PdWkWorkhour.class, ids);
			// A model is set only when ids were supplied; otherwise the response is returned
			// without one.
			res.setModel(new ServiceResult(true, "操作成功", null));
		}
		return res;
	}
}
