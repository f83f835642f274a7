/*
 * Reads a role with its dir_name, and the users that belong to a role. Member lists are cached per
 * role uuid, so repeated lookups for the same role skip the database.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.vo.OrgRoleVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.util.List;

public class RoleDao {
	/**
	 * 根据uuid获取角色
	 * @param uuid
	 * @return
	 */
	public OrgRoleVo getRoleByUuid(String uuid){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "select r.*,dir.dir_name from org_role r left join org_role_dir dir on r.dir_code=dir.dir_code where r.role_uuid=?"; 
		OrgRoleVo vo = (OrgRoleVo) dao.findOneBySql(OrgRoleVo.class, sql, new Object[]{uuid});
		return vo;
	}
	
	/**
	 * 根据角色uuid获取角色成员
	 * @return
	 */
	public List<OrgUserVo> getRoleMembersByUuid(String uuid){
		// The cache is checked first. Only on a miss with a non-empty uuid does the query run and
		// its result get stored. A null or empty uuid returns whatever the cache held. This method
		// never refreshes an entry once it is stored.
		List<OrgUserVo> vos = SwordCacheUtils.get("/org/roleDao/getRoleMembersByUuid", uuid, List.class);
		if ((vos == null) && (!SwordStringUtils.isEmpty(uuid))) {
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
			// The self-join on u.direct_leader fills directLeaderName for each member.
			String sql = "SELECT u1.user_name as directLeaderName,u.* FROM org_role_user ru LEFT JOIN org_user u ON u.user_uuid=ru.user_uuid LEFT JOIN org_user u1 ON u.direct_leader=u1.user_uuid WHERE ru.role_uuid=?";
			vos = dao.findAllBySql(OrgUserVo.class,sql,uuid);
			SwordCacheUtils.put("/org/roleDao/getRoleMembersByUuid", uuid, vos, 0);
		}
		return vos;
	}
	
}
