/*
 * Service container under /shortcut that manages the current user's shortcut menus: getByUser
 * lists them joined with their menu rows, and edit replaces the whole set. Both take the user from
 * SwordOrgUtils rather than from the request, and they touch no data when that uuid is empty.
 */
package com.zaldavan.sword.common.shortcut.service;

import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.shortcut.entity.PdWebShortcut;
import com.zaldavan.sword.common.shortcut.vo.ShortcutMenuVo;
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

@ServiceContainer(value = "/shortcut", memo = "快捷菜单管理")
public class ShortcutService {
	
	
	@Service(value = "getByUser", memo = "根据用户id查询该用户的快捷菜单")
	public ISwordResponse getByUserId(ISwordRequest req) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		String userId = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
		if(!SwordStringUtils.isEmpty(userId)){
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// The left join keeps a shortcut even when its menu id has no matching menu row, and
			// rows come back sorted by shortcut_order.
			String sql = "select * from pd_web_shortcut as s "
					+ "left JOIN pd_web_menu as m  on s.shortcut_menu_id = m.menu_id  "
					+ "where s.shortcut_user_id = ?  "
					+ "order by s.shortcut_order";
			List<ShortcutMenuVo> list = dao.findAllBySql(ShortcutMenuVo.class, sql, new Object[]{userId});
			res.setModel(list);
		}
		return res;
	}
	
	@Service(value = "edit", memo = "编辑快捷菜单")
	public ISwordResponse edit(ISwordRequest req,List<PdWebShortcut> list) throws Exception{
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		ServiceResult result = new ServiceResult();
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql_del = "delete from pd_web_shortcut where shortcut_user_id = ?";
		
		String userId = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
		if(!SwordStringUtils.isEmpty(userId)){
			// Edit is a full replace: every existing shortcut of the user is deleted first, so an
			// empty or null list clears them all.
			dao.deleteBySql(sql_del, new Object[]{userId});
			if(list != null && list.size() > 0){
				for (PdWebShortcut shortcut : list) {
					// Each incoming row gets a new id and the current user's uuid, which overrides
					// any id or user id the caller sent.
					shortcut.setShortcutId(UUID.randomUUID().toString().replace("-", ""));
					shortcut.setShortcutUserId(userId);
				}
				dao.insertBatch(list);
			}
			// With an empty user uuid nothing is deleted and result is never set to success.
			result .set(true, "操作成功");
		}
		res.setModel(result);
		return res;
	}
}
