/*
 * Answers /auth/set/getResByUser. It asks the org service for the user's relation rows, whose
 * userUuid values cover the user, their departments and their roles. It then selects every acl_res
 * row that acl_res_auth grants to any of those ids, ordered by res_url, and puts the list in the
 * response model. No relations gives an empty list.
 */
package com.zaldavan.sword.common.auth.service;

import com.zaldavan.sword.common.auth.entity.AuthResource;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The container prefix "/auth/set/" combined with each service's value forms the path it is called
 * by, for example /auth/set/getResByUser.
 */
@ServiceContainer(value = "/auth/set/", memo = "功能资源授权")
public class AuthSetService {

	/**
	 * 获取授予用户(userUuid)本人及其所在部门、角色的资源(acl_res_auth)
	 */
	@SuppressWarnings("unchecked")
	@Service(value = "getResByUser", memo = "获取用户被授权的资源")
	public ISwordResponse getResByUser(ISwordRequest req) throws Exception {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// The incoming request is passed through unchanged, and the result is cast to
		// SwordDefaultResponse to read its model.
		SwordDefaultResponse relationRes = (SwordDefaultResponse) SwordServiceUtils.callService("/org/user/getUserRelation", new Object[]{req});
		List<Map<String, Object>> relationList = (List<Map<String, Object>>) relationRes.getModel();
		// Stays empty, not null, when the relation list is null or empty, so the model is always a
		// list.
		List<AuthResource> result = new ArrayList<AuthResource>();
		if (relationList != null && relationList.size() > 0) {
			List<Object> params = new ArrayList<Object>();
			// Outer query on acl_res filtered by a subquery on acl_res_auth; the IN list is opened
			// here and closed after the loop.
			StringBuilder sql = new StringBuilder("select * from acl_res r where r.res_id in (select a.res_id from acl_res_auth a where a.user_id in (");
			for (Map<String, Object> relation : relationList) {
				// One placeholder per relation, with a comma before all but the first: three
				// relations give "?,?,?", and the params list grows in step.
				sql.append(params.isEmpty() ? "?" : ",?");
				params.add(relation.get("userUuid"));
			}
			// Closes the IN list and the subquery, then orders by URL.
			sql.append(")) order by r.res_url");
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// The ids are bound positionally to the placeholders, not concatenated into the SQL.
			result = dao.findAllBySql(AuthResource.class, sql.toString(), params.toArray());
		}
		res.setModel(result);
		return res;
	}

}
