/*
 * Handles the organisation log: writing one entry through LogDao, listing entries a page at a
 * time, fetching one entry by uuid and deleting a batch of entries. The read queries left-join
 * org_user on user_uuid, so each row also carries user_name, or null when no user matches.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.dao.LogDao;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.components.grid.Page;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.List;

/**
 * 类描述:组织-日志
 */

@ServiceContainer(value = "org/log", memo = "组织-日志")
public class OrgLogService {


	/**
	 * 日志创建
	 * @param iReq
	 * @param log
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	@Service(value = "createOrgLog", memo = "日志创建")
	public ISwordResponse createOrgLog(ISwordRequest iReq, OrgLog log) throws SwordBaseCheckedException {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// A new LogDao is built on each call. The response carries no model, so the caller gets no
		// id or confirmation back.
		LogDao dao = new LogDao();
		dao.createLog(log);
		return dRes;
	}

	/**
	 * 查询日志列表（带分页）
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getAllLogForGrid", memo = "查询日志列表(带分页)")
	public ISwordResponse getAllLogForGrid (ISwordRequest iReq) throws Exception {
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// Page reads its paging settings from the request and runs this statement with no bind
		// parameters. The descending create_date order is written only on the inner select.
		String sql = "SELECT l.*,u.user_name FROM (select * from org_log order by create_date desc) l LEFT JOIN org_user u ON u.user_uuid=l.user_uuid";
		Page page = new Page(iReq);
		Object data = page.getData(sql, null);
		dRes.setModel(data);
		return dRes;
	}
	/**
	 * 通过职日志UUID查询出日志
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value = "getLogByUuid", memo = "通过职日志UUID查询出日志")
	public ISwordResponse getLogByUuid (ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String sql = "SELECT l.*,u.user_name FROM (select * from org_log where uuid=?) l LEFT JOIN org_user u ON u.user_uuid=l.user_uuid";

		// The uuid filter is applied inside the subquery, before the join. The model is whatever
		// findOneBySql yields, including when no row has that uuid.
		dRes.setModel(dao.findOneBySql(sql ,new Object[] { iReq.getData("uuid") }));
		return dRes;
	}

	/**
	 * 删除日志
	 * @param iReq
	 * @param orgLogList
	 * @return
	 * @throws Exception
	 */
	@Service(value = "delLog", memo = "日志删除")
	public ISwordResponse delZW (ISwordRequest iReq,List<OrgLog> orgLogList) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);

		JSONObject json = new JSONObject();
        json.put("status", false);

        // The whole list goes to deleteBatch in one call, and its boolean result alone picks the
        // status and message.
        if (dao.deleteBatch(orgLogList)) {
        	json.put("status", true);
        	json.put("message", "删除成功.");
		} else {
			json.put("message", "删除失败.");
		}

        dRes.setModel(json);

        return dRes;
	}
}
