/*
 * Service container under /pageinfo/ that reads and writes the page customization record in
 * pd_web_pageinfo. getPageInfo returns the first row as the response model, and save updates or
 * inserts a PageInfo and replies with a success ServiceResult.
 */
package com.zaldavan.sword.common.pageInfo.service;

import com.zaldavan.sword.common.pageInfo.entity.PageInfo;
import com.zaldavan.sword.common.util.ServiceResult;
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

@ServiceContainer(value = "/pageinfo/", memo = "页面定制")
public class PageInfoService {

	/**获取信息**/
	@Service(value = "getPageInfo", memo = "获取信息")
	public ISwordResponse getPageInfo(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "select * from pd_web_pageinfo";
		List<PageInfo> list = dao.findAllBySql(PageInfo.class, sql, null);
		// Only the first row is used when the table holds several. With none, no model is set, and
		// callers such as PageInfoBean fall back to empty strings.
		PageInfo pageInfo = list.size() > 0 ? list.get(0) : null;
		if (pageInfo != null){
			res.setModel(pageInfo);
		}
		return res;
	}
	
	/**保存**/
	@Service(value = "save", memo = "保存")
	public ISwordResponse save(ISwordRequest req,PageInfo pageInfo) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// A non-empty uuid marks an existing record to update. Otherwise a fresh 32-character hex
		// id without hyphens is assigned before the insert.
		if (!SwordStringUtils.isEmpty(pageInfo.getUuid())){
			dao.update(pageInfo);
		}else{
			pageInfo.setUuid(UUID.randomUUID().toString().replace("-", ""));
			dao.insert(pageInfo);
		}
		res.setModel(new ServiceResult(true, "操作成功"));
		return res;
	}
}
