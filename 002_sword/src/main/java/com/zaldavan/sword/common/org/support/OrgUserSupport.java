/*
 * Collapses rows that share a userUuid into one map per user, joining their department names,
 * uuids and codes with semicolons, so a user listed once per department comes back as a single
 * entry.
 */
package com.zaldavan.sword.common.org.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//集合去重复,融合组织机构,将多个相同人mapping一个,部门名称，部门编号，部门id都用分号相隔
public class OrgUserSupport {
	public List<Map<String,Object>> mergeUserDept(List<Map<String,Object>> users) {
		List<Map<String,Object>> newUsers = new ArrayList<Map<String,Object>>();
		Map<String,Map<String,Object>> tempMap = new HashMap<String,Map<String,Object>>();
		for(Map<String,Object> user: users) {
			// toString on this value means every row must carry a non-null userUuid.
			String userUuid = user.get("userUuid").toString();
			if (tempMap.containsKey(userUuid)){
				Map<String,Object> old = tempMap.get(userUuid);
				// The first row seen for a user is kept and edited in place, so rows with deptName
				// A and then B yield A;B.
				old.put("deptName", old.get("deptName")+";"+user.get("deptName"));
				old.put("deptUuid", old.get("deptUuid")+";"+user.get("deptUuid"));
				old.put("deptCode", old.get("deptCode")+";"+user.get("deptCode"));
				tempMap.put(userUuid, old);
			} else {
				tempMap.put(userUuid, user);
			}
		}
		// The output follows HashMap iteration order, not the input order.
		for (Map<String, Object> v : tempMap.values())
		{
			newUsers.add(v);
		}
		return newUsers;
	}
}
