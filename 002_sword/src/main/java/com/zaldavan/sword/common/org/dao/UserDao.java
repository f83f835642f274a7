/*
 * Reads users, their departments and a total user count, and rewrites the zw fields of every user
 * tied to a zw uuid. Single-user lookups go through a cache keyed by uuid, while the other queries
 * go to the database each time. clearUserZw and updateUserZw both load the affected users with
 * getUsersByZwUuid, change them in memory, then write them back in one updateBatch.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.entity.OrgUser;
import com.zaldavan.sword.common.org.vo.OrgDeptVo;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public class UserDao {

	/**
	 * 根据uuid获取用户
	 * 
	 * @param uuid
	 * @return
	 */
	public OrgUserVo getUserByUuid(String uuid) {
		// The cache is checked first. On a miss with a non-empty uuid the query runs, and its
		// result is stored even when it is null.
		OrgUserVo orgUservo = (OrgUserVo) SwordCacheUtils.get("/org/userDao/getUserByUuid",uuid, OrgUserVo.class);
		if (orgUservo == null && !SwordStringUtils.isEmpty(uuid)) {
			IPersistenceService dao = SwordPersistenceUtils
					.getPersistenceService();
			// The self-join on direct_leader fills directLeaderName, and the left join keeps users
			// who have no leader.
			String sql = "select u1.*,u2.user_name as directLeaderName from org_user u1 LEFT JOIN org_user u2 ON u1.direct_leader=u2.user_uuid  where u1.user_uuid=?";
			orgUservo = (OrgUserVo) dao.findOneBySql(OrgUserVo.class, sql,
					new Object[] { uuid });
			SwordCacheUtils.put("/org/userDao/getUserByUuid", uuid, orgUservo, 0);
		}

		return orgUservo;
	}

	/**
	 * 查询用户单位信息
	 * 
	 * @param uuid
	 * @return
	 */
	public List<OrgDeptVo> getDeptByUserUuid(String uuid) {
		IPersistenceService dao = SwordPersistenceUtils
				.getPersistenceService();
		// Returns one row per org_dept_user link, carrying that link's jz column next to the
		// department fields and the leader's name.
		String sql = "SELECT du.jz,u.user_name as leaderName,d.* from org_dept_user du LEFT JOIN org_dept d ON d.dept_uuid=du.dept_uuid LEFT JOIN org_user u ON u.user_uuid = d.leader_uuid WHERE du.user_uuid=?";
		List<OrgDeptVo> depts = dao.findAllBySql(OrgDeptVo.class, sql,
				new Object[] { uuid });
		return depts;
	}

	/**
	 * 获取用户人数
	 * 
	 * @return
	 */
	public Float getUserCount() {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// count(1) is aliased as "count", which is the key read below.
		Map<String, Object> map = dao
				.findOneBySql("select count(1) count from org_user");
		// The cast succeeds only if the driver returns the count as a BigInteger. The value is
		// then returned as a float.
		BigInteger count = (BigInteger) map.get("count");
		return count.floatValue();
	}
	
	/**
	 * 根据职位id获取用户
	 * @param zwUuid
	 * @return
	 */
	public List<OrgUser> getUsersByZwUuid(String zwUuid){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Plain lookup on zw_uuid, with no cache.
		return dao.findAllBySql(OrgUser.class, "select * from org_user where zw_uuid=?", zwUuid);
	}

	/**
	 * 清空职位数据
	 * @param zwUuid
	 * @throws SwordBaseCheckedException
	 */
	public void clearUserZw(String zwUuid) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<OrgUser> users = getUsersByZwUuid(zwUuid);
		// Both fields become empty strings, not null. If no users match, updateBatch receives an
		// empty list.
		for(OrgUser user:users){
			user.setZwName("");
			user.setZwUuid("");
		}
		dao.updateBatch(users);
	}
	
	
	/**
	 * 更新用户职位名称
	 * @param zwUuid
	 * @param zwName
	 * @throws SwordBaseCheckedException
	 */
	public void updateUserZw(String zwUuid,String zwName) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		List<OrgUser> users = getUsersByZwUuid(zwUuid);
		// Only zwName changes, so users keep their zwUuid link.
		for(OrgUser user:users){
			user.setZwName(zwName);
		}
		dao.updateBatch(users);
	}
}
