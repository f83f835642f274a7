/*
 * Manages which menus each user may see, stored as rows of pd_web_menu_auth that pair a menu id
 * with a user id and type. Saving replaces a set of users' grants wholesale. The lookups first ask
 * the org user service for the users related to the request and gather their "userUuid" values
 * into a comma-joined string. They pass that string on as "userUuids" to the id-based queries,
 * which read distinct menu ids from the auth table and return the matching menus in menu_order.
 * The private inClause helper builds every parameterized IN filter used here.
 */
package com.zaldavan.sword.common.menu.service;

import com.alibaba.fastjson.JSONArray;
import com.zaldavan.sword.common.menu.entity.Menu;
import com.zaldavan.sword.common.menu.entity.MenuAuth;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@ServiceContainer(value="/menu/auth/", memo="菜单权限管理")
public class MenuAuthService {

	@Service(value="saveUserMenu",memo="保存用户菜单授权")
	public ISwordResponse saveMenuAuth(ISwordRequest req) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		IPersistenceService dao =  SwordPersistenceUtils.getPersistenceService();

		// menuId is a comma-separated list of menu ids, and user is a JSON array of MenuAuth
		// objects of which only userId and userType are read.
		String menuIdStr = (String)req.getData("menuId");
		String userStr = (String)req.getData("user");
		if(!SwordStringUtils.isEmpty(userStr)){
			List<MenuAuth>	authList = JSONArray.parseArray(userStr, MenuAuth.class);
			String[] menuIdArr = null;
			if(!SwordStringUtils.isEmpty(menuIdStr)){
				menuIdArr = menuIdStr.split(",");
			}
			List<String> userIdList = new ArrayList<String>();
			List<MenuAuth> addList = new ArrayList<MenuAuth>();
			MenuAuth menuAuth = null;
			// Builds one grant per user and non-blank menu id, each keyed by a fresh dash-free
			// UUID; 2 users with "m1,,m2" give 4 rows, the blank entry being skipped. Every user
			// is recorded for deletion even when no menu ids are given.
			for (MenuAuth auth : authList) {
				userIdList.add(auth.getUserId());
				if(menuIdArr != null){
					for (String menuId: menuIdArr) {
						if(!SwordStringUtils.isEmpty(menuId)){
							menuAuth = new MenuAuth();
							menuAuth.setUuid(UUID.randomUUID().toString().replace("-", ""));
							menuAuth.setMenuId(menuId);
							menuAuth.setUserId(auth.getUserId());
							menuAuth.setUserType(auth.getUserType());
							addList.add(menuAuth);
						}
					}
				}
			}
			// All old grants of the listed users are deleted before the new ones are inserted, so
			// the call replaces rather than adds; an empty menuId therefore revokes every menu of
			// those users.
			List<Object> delParams = new ArrayList<Object>();
			String sql_in_user = inClause("user_id", userIdList, delParams);
			String sql_del = "delete from pd_web_menu_auth where 1=1 "+sql_in_user;
			dao.deleteBySql(sql_del, delParams.toArray());

			if(addList != null && addList.size() > 0 ){
				dao.insertBatch(addList);
			}
		}
		// Success is reported whenever the method returns, including when user was empty and
		// nothing changed.
		res.setModel(new ServiceResult(true, "操作成功"));
		return res;
	}

	@Service(value="getMenuByUser",memo="获取某个用户菜单")
	public ISwordResponse getMenuByUser(ISwordRequest iReq) throws Exception{

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao =  SwordPersistenceUtils.getPersistenceService();

		// The related users come from the org service called with this same request; the request
		// is then reused, with userUuids added, for the id-based query.
		SwordDefaultResponse swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/org/user/getUserRelation", new Object[]{iReq});
		List<Map<String, Object>> userRelationList = (List<Map<String, Object>>)swordRes.getModel();

		String userIdStr = getUserIdStr(userRelationList);
		SwordDefaultRequest defaultRequest = (SwordDefaultRequest)iReq;
		defaultRequest.addData("userUuids", userIdStr);

		SwordDefaultResponse defaultResponse = (SwordDefaultResponse) SwordServiceUtils.callService("/menu/auth/getMenuByUserIds", new Object[] {
			defaultRequest
		});

		dRes.setModel(defaultResponse.getModel());
		return dRes;
	}

	@Service(value="getMenuIdByUser",memo="获取某个用户的菜单id集合")
	public ISwordResponse getMenuIdByUser(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao =  SwordPersistenceUtils.getPersistenceService();

		SwordDefaultResponse swordRes = (SwordDefaultResponse) SwordServiceUtils.callService("/org/user/getUserRelation", new Object[]{iReq});
		List<Map<String, Object>> userRelationList = (List<Map<String, Object>>)swordRes.getModel();

		String userIdStr = getUserIdStr(userRelationList);
		SwordDefaultRequest defaultRequest = (SwordDefaultRequest)iReq;
		defaultRequest.addData("userUuids", userIdStr);

		SwordDefaultResponse defaultResponse = (SwordDefaultResponse) SwordServiceUtils.callService("/menu/auth/getMenuIdByUserIds", new Object[] {
			defaultRequest
		});

		dRes.setModel(defaultResponse.getModel());
		return dRes;
	}

	/**
	 * Appends each map's "userUuid" followed by a comma, e.g. "u1,u2,"; the consumers' split(",")
	 * drops the trailing empty part.
	 */
	private String getUserIdStr(List<Map<String, Object>> mapList){
		List<String> idList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> map : mapList) {
			sb.append((String)map.get("userUuid"));
			sb.append(",");
		}

		return sb.toString();
	}

	/**
	 * Builds a placeholder-only filter and appends the bound values to params in order, opening a
	 * new "column in (...)" group every 500 values, with groups joined by or. Three values give "
	 * and (user_id in (?,?,?))"; 1200 give groups of 500, 500 and 200. An empty list yields " and
	 * 1=0", which matches no row, so callers delete or select nothing.
	 */
	private static String inClause(String column, List<String> values, List<Object> params) {
		if (values.isEmpty()) {
			return " and 1=0";
		}
		StringBuilder sb = new StringBuilder(" and (");
		for (int i = 0; i < values.size(); i++) {
			if (i % 500 == 0) {
				if (i > 0) {
					sb.append(") or ");
				}
				sb.append(column).append(" in (");
			} else {
				sb.append(",");
			}
			sb.append("?");
			params.add(values.get(i));
		}
		sb.append("))");
		return sb.toString();
	}

	@Service(value="getMenuByUserIds",memo="根据用户id集合获取菜单")
	public ISwordResponse getMenuByUserIds(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao =  SwordPersistenceUtils.getPersistenceService();

		String userIdStr = (String)iReq.getData("userUuids");
		// split drops trailing empty strings, so "u1,u2," becomes two ids.
		String[] userIdArr = userIdStr.split(",");

		// 根据用户id集合查询相关菜单id去重后的集合
		List<Object> params = new ArrayList<Object>();
		String sql_in = inClause("user_id", Arrays.asList(userIdArr), params);
		// The subquery removes duplicate menu ids granted through several related users, so each
		// menu appears once, ordered by menu_order.
		String sql = "select * from pd_web_menu m where m.menu_id in(select DISTINCT(a.menu_id) from pd_web_menu_auth a where 1=1 " + sql_in + ") order by m.menu_order asc";

		List<Menu> menuList = dao.findAllBySql(Menu.class, sql, params.toArray());
		dRes.setModel(menuList);
		return dRes;
	}

	@Service(value="getMenuIdByUserIds",memo="根据用户id集合获取菜单id集合")
	public ISwordResponse getMenuIdByUserIds(ISwordRequest iReq) throws Exception{
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao =  SwordPersistenceUtils.getPersistenceService();

		String userIdStr = (String)iReq.getData("userUuids");
		String[] userIdArr = userIdStr.split(",");

		// 根据用户id集合查询相关菜单id去重后的集合
		List<Object> params = new ArrayList<Object>();
		String sql_in = inClause("user_id", Arrays.asList(userIdArr), params);
		// Same filter as getMenuByUserIds, but only the menu_id column is selected and the rows
		// come back untyped.
		String sql = "select m.menu_id from pd_web_menu m where m.menu_id in(select DISTINCT(a.menu_id) from pd_web_menu_auth a where 1=1 " + sql_in + ") order by m.menu_order asc";

		@SuppressWarnings("rawtypes")
		List menuList = dao.findAllBySql(sql,params.toArray());
		dRes.setModel(menuList);
		return dRes;
	}
}
